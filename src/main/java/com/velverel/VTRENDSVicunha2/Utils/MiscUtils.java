/*
 * Static helpers shared across the app: reading text from internal files or assets, a persistent
 * per-install UUID, screen-size labels, classifying network and clock exceptions, an error dialog,
 * a blocking HTTP POST, a connectivity check, the version name, Base64 decoding, bitmap loading
 * and scaling, and a notification and toast for the user. The only state is the cached
 * installation UUID and the ping fields. isConnected also cancels the statistics alarm whenever it
 * finds the device offline.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.amazonaws.AmazonClientException;
import com.velverel.VTRENDSVicunha2.Billing.Base64;
import com.velverel.VTRENDSVicunha2.Billing.Base64DecoderException;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MiscUtils {
		/**
		 * Name of the private preferences file that holds the installation UUID.
		 */
		private static final String NOME_PREFERENCE_UUID = "uuid_instalacao";
		private static boolean ping = false;
		/**
		 * Five flags, only the last of which starts true.
		 */
		private static ArrayList<Boolean> pings = new ArrayList<>(Arrays.asList(new Boolean[]{false, false, false,
				false, true}));
    /**
     * Reads a file from app-internal storage line by line, concatenating lines with the line
     * breaks dropped. Returns null on any failure, including a missing file, so callers must check
     * for null.
     */
    public static String getJsonCache(Context context,String nomeCache) {

		StringBuilder builder = new StringBuilder();

		try (FileInputStream content = context.openFileInput(nomeCache);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					content))) {

			String line;

			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Falha ao abrir arquivo");
			return null;
		}
		return builder.toString();
	}

    /**
     * Same as getJsonCache but reads from the APK assets; null on any failure.
     */
    public static String getJsonAsset(Context context,String nomeArquivo) {

		StringBuilder builder = new StringBuilder();

		try (InputStream content = context.getResources().getAssets().open(nomeArquivo);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					content))) {

			String line;

			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Falha ao abrir arquivo");
			return null;
		}
		return builder.toString();
	}
	/**
	 * In-memory cache, so preferences are read at most once per process.
	 */
	private static String uuid = null;
	/**
	 * The first call loads the stored id or, when none exists, generates a random UUID and commits
	 * it synchronously. Every later call, including after a restart, returns the same value until
	 * the app data is cleared.
	 */
	public static String getUniqueInstallationID(Context ctx){
		if (uuid == null) {
			SharedPreferences prefs = ctx.getSharedPreferences(NOME_PREFERENCE_UUID, Context.MODE_PRIVATE);
			uuid = prefs.getString("uuid",null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("uuid", uuid);
				editor.commit();
			}
		}
		return uuid;
	}
	/*
	 * Retorna a categoria de tamanho da tela
	 *
	 */
	public static String getScreenCategory(Context ctx){
		// Masks screenLayout with SCREENLAYOUT_SIZE_MASK; small and undefined sizes both give
		// "desconhecido".
		return (ctx.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_LARGE ? "Large" :
				(ctx.getResources().getConfiguration().screenLayout &
						Configuration.SCREENLAYOUT_SIZE_MASK) ==
						Configuration.SCREENLAYOUT_SIZE_NORMAL ? "Normal" :
						(ctx.getResources().getConfiguration().screenLayout &
								Configuration.SCREENLAYOUT_SIZE_MASK) ==
								Configuration.SCREENLAYOUT_SIZE_XLARGE ? "XLarge" : "desconhecido";
	}
	public static String getScreenCategoryAdmag(Context ctx){
		// Two-way variant: large and xlarge give "grande"; normal, small and undefined give
		// "pequeno".
		return (ctx.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_LARGE ? "grande" :
				(ctx.getResources().getConfiguration().screenLayout &
						Configuration.SCREENLAYOUT_SIZE_MASK) ==
						Configuration.SCREENLAYOUT_SIZE_NORMAL ? "pequeno" :
						(ctx.getResources().getConfiguration().screenLayout &
								Configuration.SCREENLAYOUT_SIZE_MASK) ==
								Configuration.SCREENLAYOUT_SIZE_XLARGE ? "grande" : "pequeno";
	}
	public static  boolean exceptionIsDateProblema(AmazonClientException e){
		// Matches substrings of toString; both clock skew and "No peer certificate" are treated as
		// date/time problems.
		return e.toString().indexOf("RequestTimeTooSkewed") != -1 || e.toString().indexOf("No peer certificate") != -1;
	}
	public static boolean exceptionIsTimeOutProblem(Exception e){
		// True only when the message is exactly "Read timed out", ignoring case; a null message
		// throws inside the try, and the method returns false.
		boolean result = false;
		try{
		 result =  e.getMessage().equalsIgnoreCase("Read timed out");
		} catch(Exception ex){}
		return result;
	}
	public static Dialog internetErrorDialog(final boolean skewed_error,final Context ctx){
		// skewed_error picks the clock-error texts, and OK then opens the system date settings.
		// Otherwise the download-error texts are shown and OK only closes the dialog. The caller
		// must show the returned dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (skewed_error){
			builder.setTitle(R.string.titulo_erro_data_hora);
			builder.setMessage(R.string.explicacao_erro_data_hora);
		}
		else{
			builder.setTitle(R.string.nao_baixou_json_title);
			builder.setMessage(R.string.nao_baixou_json_descricao);
		}
		builder.setNegativeButton(
				"OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						if (skewed_error)
							ctx.startActivity(new Intent(
									Settings.ACTION_DATE_SETTINGS));
					}
				});
		return builder.create();
		}
    
	public static boolean isToshibaAndMundoTri() {
		
		// True only for title ID 16 combined with one of three exact Build.MODEL strings.
		if ((Constants.getTitleID() == 16)
				&& (Build.MODEL.equals("TA1033G")||Build.MODEL.equals("CS35G")||Build.MODEL.equals("CS40G")))
			return true;
		
		return false;
	}
    public static String getHTTPString(String url, List<NameValuePair> nameValuePairs)
    {
        // Blocking POST with optional form parameters, so it must not run on the main thread. It
        // returns the body only on status 200, and "" for any other status or on a protocol or I/O
        // error. The connection manager is shut down in finally, so each call uses a fresh client.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
          try {

        	  if (nameValuePairs != null)
        		  post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = client.execute(post);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
              return EntityUtils.toString(response.getEntity());
            }

          } catch (ClientProtocolException e) {
              LogTab.e(Constants.getLoggerName(), "Erro Http", e);
          } catch (IOException e) {
              LogTab.e(Constants.getLoggerName(), "Erro Http", e);
          } finally {
              client.getConnectionManager().shutdown();
          }

          return "";
    }
    
	public static boolean isConnected() {

		ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication
				.getAppContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
        boolean conectado;
		try {
            // Online only when an active network exists and is both available and connected; any
            // exception counts as offline.
            conectado =( connectivityManager.getActiveNetworkInfo() != null
					&& connectivityManager.getActiveNetworkInfo().isAvailable()
					&& connectivityManager.getActiveNetworkInfo().isConnected());
		} catch (Exception e){
			conectado = false;
			LogTab.e(Constants.getLoggerName(), "Erro ao verificar se esta online", e);
		}
        // Going offline also stops the statistics alarm if it is running.
        if (!conectado){
            if (EstatisticasAlarm.isAlarmRunning())
                EstatisticasAlarm.cancelAlarm();
        }

        return conectado;
	}
	public static String getVersion(Context ctx){
		String versao = "";
		// Falls back to "" when the package lookup fails.
		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);

			versao = pinfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}
		return versao;
	}
    private static String decode(String text){
        String s = "";
        try {
            // Decodes the Base64 of the text's default-charset bytes; invalid input yields "".
            byte[] bytes = Base64.decode(text.getBytes());
            s = new String(bytes);
        } catch (Base64DecoderException e) {}
        return s;
    }
    public static String toS(String text){
        // Applies Base64 decoding twice, then strips newlines.
        return MiscUtils.decode(MiscUtils.decode(text)).replace("\n","");
    }
    public static String btos(String text){

        // Single Base64 decode with newlines stripped.
        return MiscUtils.decode(text).replace("\n","");
    }
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// One factor for both axes keeps the aspect ratio; for example, 400x200 with newHeight 100
		// gives 0.5 and a 200x100 result.
		float scaleHeight = (float) newHeight / height;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleHeight, scaleHeight);
		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		
		return resizedBitmap;
	}

	public static Bitmap getBitmapFromAsset(Context context, String strName) {
		AssetManager assetManager = context.getAssets();

		// Stays null when the asset cannot be opened or decoded.
		Bitmap bitmap = null;
		try (InputStream istr = assetManager.open(strName)) {
			bitmap = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {

		}
		return bitmap;
	}


    public static void sendNotification(String msg) {
        // Fixed notification id 0, so each call replaces the previous notification. Tapping it
        // opens BancaActivity, and auto-cancel removes it afterwards.
        NotificationManager notificationMgr = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder =new NotificationCompat.Builder(MyApplication.getAppContext())
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(MyApplication.getAppContext().getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentText(msg);

        // Creates an explicit intent for an Activity in your app
        Intent notificationIntent = new Intent(MyApplication.getAppContext(), BancaActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(MyApplication.getAppContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);


        Notification notification = builder.build();

        notificationMgr.notify(0, notification);
    }

    public static void sendToast(final int id){
        // Does nothing unless BancaActivity reports itself visible. It posts to the UI thread,
        // shows the toast once, then repeats it on each one-second tick and at the end of a
        // five-second timer, keeping the message up longer than one LENGTH_LONG toast.
        if (BancaActivity.isVisible()) {
            BancaActivity.runOnUI(new Runnable
            () {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getAppContext(), id, Toast.LENGTH_LONG).show();
                    new CountDownTimer(5000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            Toast.makeText(MyApplication.getAppContext(), id, Toast.LENGTH_LONG).show();
                        }

                        public void onFinish() {
                            Toast.makeText(MyApplication.getAppContext(), id, Toast.LENGTH_LONG).show();
                        }

                    }.start();
                }
            });
        }
    }



}
