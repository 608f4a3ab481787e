package com.velverel.VTRENDSVicunha2.Utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ticks every two minutes while online and sends the queued statistics on each tick, off the
 * main thread.
 */
public class EstatisticasAlarm extends BroadcastReceiver {

    /**
     * Running while its PendingIntent exists; cancelAlarm cancels both the alarm and the
     * PendingIntent.
     */
    public static boolean isAlarmRunning() {
        Context context = MyApplication.getAppContext();
        // FLAG_NO_CREATE returns null instead of creating the PendingIntent, so the check has no
        // side effect.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, EstatisticasAlarm.class), PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static void initAlarm() {
        ServiceEstatisticaAlarm.setup(MyApplication.getAppContext());
    }

    public static void cancelAlarm() {
        Context context = MyApplication.getAppContext();
        ServiceEstatisticaAlarm.CancelAlarm(context);
        // Cancelling the PendingIntent makes isAlarmRunning report false afterwards.
        PendingIntent.getBroadcast(context, 0, new Intent(context, EstatisticasAlarm.class), 0).cancel();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Offline, isConnected also cancels this alarm.
        if (!MiscUtils.isConnected())
            return;
        // goAsync keeps the broadcast alive while the send runs on its own thread; finish in
        // finally releases it even if sending throws.
        final PendingResult resultado = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Estatisticas.enviar();
                } finally {
                    resultado.finish();
                }
            }
        }).start();
    }
}
