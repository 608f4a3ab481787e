/*
 * Turns incoming cloud push messages into status-bar notifications, choosing one of three
 * notification shapes from the message text, the attached edition and the device's API level.
 * onHandleIntent runs on the IntentService worker thread, builds a Push from the intent extras
 * only if the message type is a regular message and the user has already been asked about
 * notifications, and then hands off to a sender. Errors while parsing or posting are logged and do
 * not stop the wake lock from being released at the end, which the broadcast receiver that started
 * this service relies on.
 */
package com.velverel.VTRENDSVicunha2.Push;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.Push;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.MiscUtils;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

public class GCMIntentService extends IntentService {
	public GCMIntentService() { super("YOUR_GCM_SENDER_ID"); }
	
	@Override
	protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type; any message types other
			 * than regular messages are ignored.
			 * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Log.i(Constants.getLoggerName(), "Completed work @ " + SystemClock.elapsedRealtime());
                if (BancaActivity.jaPergunteiNotificacoes(MyApplication.getAppContext())) {
                    try {
                        Push pushObject = new Push(extras);
                        // Branches are tried in order. With no edition, or on a device below Jelly
                        // Bean even when an edition is present, only the plain text notification
                        // is shown. For example, on API 15 a push carrying an edition still falls
                        // into this first branch, because the action-button builders below need
                        // API 16. A message whose text is the literal string "null" matches none
                        // of the branches and shows nothing.
                        if (!(pushObject.getMessage().equals("null")) && (pushObject.getEdicao() == null || Build.VERSION_CODES.JELLY_BEAN > Build.VERSION.SDK_INT))
                            sendNotification(pushObject.getMessage());
                        else if (!(pushObject.getMessage().equals("null")) && pushObject.getEdicao() != null && pushObject.getEdicao().getValor() == null && !pushObject.getEdicao().jaBaixado(MyApplication.getAppContext()))
                            sendNotification(pushObject.getMessage(), pushObject.getEdicao());
                        else if (!(pushObject.getMessage().equals("null")) && (pushObject.getEdicao() != null && pushObject.getEdicao().getValor() != null || pushObject.getEdicao().jaBaixado(MyApplication.getAppContext())))
                            sendNotificationPaidEdition(pushObject.getMessage(), pushObject.getEdicao());
                    } catch (Exception e) {
                        // Any exception from building the Push or posting a notification is logged
                        // here, so the wake lock is still released below.
                        LogTab.e(Constants.getLoggerName(), "Push recebido, mas com erro", e);
                    }
                    // Logged after the try block, so the raw extras appear even when handling
                    // failed.
                    Log.i(Constants.getLoggerName(), "Received: " + extras.toString());
                }
            }
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
    /**
     * Used when there is no edition or the API level is below Jelly Bean; tapping opens
     * BancaActivity.
     */
    private void sendNotification(String msg) {
        NotificationManager notificationMgr = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentText(msg);

        Intent notificationIntent = new Intent(this, BancaActivity.class);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent, so a repeat push
        // replaces its extras instead of creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        // Fixed id 0 means each plain push replaces the previous plain notification instead of
        // stacking.
        notificationMgr.notify(0, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotification(String msg, Edicao e) {
        NotificationManager notificationMgr = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        Intent downloadIntent = new Intent(this, SplashActivity.class).putExtra("downloadEdicao", e);

        // FLAG_ONE_SHOT lets the body tap fire only once, and it opens SplashActivity with no
        // edition extra.
        PendingIntent contentIntent =  PendingIntent.getActivity(MyApplication.getAppContext(), 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        PendingIntent download =  PendingIntent.getActivity(this, 0, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The edition cover is scaled to the platform's large-icon height so it fits the
        // notification.
        Bitmap icon = MiscUtils.getResizedBitmap(e.pegarCapa(), getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
        Notification n = new Notification.Builder(MyApplication.getAppContext())
                .setContentIntent(contentIntent)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(msg)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(icon)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND|
                        Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .addAction(R.drawable.ic_action_download,"Download", download)
                .build();
        notificationMgr.notify(Constants.getTitleID(), n);

    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotificationPaidEdition(String msg, Edicao e) {
        NotificationManager notificationMgr = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, SplashActivity.class);

        PendingIntent contentIntent =  PendingIntent.getActivity(MyApplication.getAppContext(), 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        Bitmap icon = MiscUtils.getResizedBitmap(e.pegarCapa(), getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
        Notification n = new Notification.Builder(MyApplication.getAppContext())
                .setStyle(new Notification.BigTextStyle()
                        .bigText(msg))
                .setContentIntent(contentIntent)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .build();
        // Uses the same id source as the download notification, so a newer edition notification
        // posted under that id replaces the earlier one.
        notificationMgr.notify(Constants.getTitleID(), n);
    }
}
