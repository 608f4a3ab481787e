/*
 * Installs an hourly inexact alarm that broadcasts to this receiver. Each broadcast checks the
 * title JSON on a background thread and compares its highest edition id with the one stored in the
 * "Pooling" preferences.
 */
package com.velverel.VTRENDSVicunha2.Pooling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Download.CloudFront;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.MiscUtils;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Polling for new editions when Google Play services (and so GCM) is missing: an hourly alarm
 * reads the title JSON and announces an edition whose id is above the highest one seen so far.
 * The first reading only records that id.
 */
public class PoolingUtils extends BroadcastReceiver {

    private static final String PREFS_NAME = "Pooling";
    private static final String KEY_ULTIMA = "ultima_edicao";
    /**
     * Kept by init for instalarAlarme; the application context is used when init was never called.
     */
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
        instalarAlarme();
    }

    public static void instalarAlarme() {
        Context ctx = context != null ? context : MyApplication.getAppContext();
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and no extras give the same PendingIntent each time, so a new call
        // replaces the existing alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, PoolingUtils.class), 0);
        // RTC does not wake the device; the first check comes an hour after installation.
        alarmMgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pendingIntent);
        LogTab.i(Constants.getLoggerName(), "Pooling: alarme instalado");
    }

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        // goAsync keeps the broadcast alive while the thread works; finish is in finally, so it
        // runs however the thread ends.
        final PendingResult resultado = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    verificarNovaEdicao(ctx.getApplicationContext());
                } finally {
                    resultado.finish();
                }
            }
        }).start();
    }

    private static void verificarNovaEdicao(Context ctx) {
        String caminho = Constants.getPublisherID() + "/" + Constants.getTitleID() + "/" + Constants.getTituloJsonFilename();
        try {
            // The timestamp keeps caches from serving an old JSON. On a network failure the cached
            // copy under this separate name is read, and null means there is none.
            String json = CloudFront.getJsonAmazon("cache_pooling_" + Constants.getTitleID(), caminho, String.valueOf(System.currentTimeMillis()));
            if (json == null)
                return;
            JSONArray edicoes = new JSONObject(json).getJSONArray("edicoes");
            JSONObject nova = null;
            // Keeps the edition with the highest id; e.g. ids 3, 7, 5 give 7.
            for (int i = 0; i < edicoes.length(); i++)
                if (nova == null || edicoes.getJSONObject(i).getInt("id") > nova.getInt("id"))
                    nova = edicoes.getJSONObject(i);
            if (nova == null)
                return;

            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            int ultima = prefs.getInt(KEY_ULTIMA, 0);
            if (nova.getInt("id") <= ultima)
                return;
            prefs.edit().putInt(KEY_ULTIMA, nova.getInt("id")).commit();
            // With 7 stored and 8 as the highest id, 8 is saved, and the notification goes out
            // only if the user was already asked about notifications; the default 0 marks the
            // first reading.
            if (ultima != 0 && BancaActivity.jaPergunteiNotificacoes(ctx))
                MiscUtils.sendNotification(ctx.getString(R.string.nova_edicao_disponivel, nova.getString("titulo")));
        } catch (Exception e) {
            LogTab.e(Constants.getLoggerName(), "Pooling: erro ao verificar novas edicoes", e);
        }
    }
}
