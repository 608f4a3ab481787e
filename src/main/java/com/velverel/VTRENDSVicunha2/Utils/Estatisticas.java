/*
 * Queues statistics and error messages as JSON strings in two preference entries, one per SQS
 * queue, and drains both through enviar. novaMensagem gives each message the same header: kind,
 * publisher, title, installation, version, platform, store and time. The queue helpers are
 * synchronized on the class, so their read-modify-write steps on an entry do not interleave.
 * enviar holds its own lock, so two sends never drain the queues at once.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.velverel.VTRENDSVicunha2.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage statistics and error reports. Each message is queued in the preferences and sent by
 * EstatisticasAlarm, while online, to the SQS queue of its kind: statistics to FilaSQS, errors to
 * FilaSQSLogs.
 */
public class Estatisticas {

    private static final String TAG = "Estatisticas";
    private static final String PREFS_NAME = "Estatisticas";
    private static final String KEY_TOKEN = "token";
    private static final String FILA = "fila";
    private static final String FILA_LOGS = "fila_logs";
    private static final Object enviando = new Object();

    // Called by LogTab.e, so nothing here may log through LogTab.e (that would loop).
    public static void saveMsgError(String tipo, String msg) {
        // With no Throwable, the message gets no "erro" field.
        saveMsgError(tipo, msg, null);
    }

    public static void saveMsgError(String tipo, String msg, Throwable e) {
        try {
            JSONObject mensagem = novaMensagem(tipo);
            mensagem.put("mensagem", msg);
            if (e != null)
                mensagem.put("erro", Log.getStackTraceString(e));
            // Only queued here; it goes out on a later send.
            enfileirar(FILA_LOGS, mensagem);
        } catch (Exception ex) {
            // If building or queuing fails, the message goes only to the system log and is not
            // queued.
            Log.e(TAG, tipo + ": " + msg, e);
        }
    }

    public static String getTokenStored() {
        // An empty string means no token has been stored yet.
        return prefs().getString(KEY_TOKEN, "");
    }

    public static void relataNovoToken(String gcmToken) {
        try {
            JSONObject mensagem = novaMensagem("TOKEN");
            mensagem.put("token", gcmToken);
            enfileirar(FILA, mensagem);
        } catch (JSONException e) {
            LogTab.w(Constants.getLoggerName(), "Erro ao relatar token", e);
            return;
        }
        // The token is stored only after its message was queued. A JSON failure returns first and
        // leaves the stored token unchanged.
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(KEY_TOKEN, gcmToken);
        editor.commit();
    }

    /**
     * Sends every queued message, oldest first; a message leaves the queue only once SQS took it,
     * and a failure keeps it and the ones after it for the next tick.
     */
    static void enviar() {
        synchronized (enviando) {
            // A new client is built for each run from the configured key pair.
            AmazonSQSClient sqs = new AmazonSQSClient(new BasicAWSCredentials(Constants.getAwsAccessID(), Constants.getAwsSecretKey()));
            enviar(sqs, FILA, Constants.getFilaSQS());
            enviar(sqs, FILA_LOGS, Constants.getFilaSQSLogs());
        }
    }

    private static void enviar(AmazonSQSClient sqs, String fila, String url) {
        // An empty queue URL turns sending off for that kind and leaves its messages queued.
        if (url.equals(""))
            return;
        String corpo;
        // primeira re-reads the preference on each turn, so messages queued during a run are sent
        // in that same run.
        while ((corpo = primeira(fila)) != null) {
            try {
                sqs.sendMessage(new SendMessageRequest(url, corpo));
            } catch (AmazonClientException e) {
                LogTab.w(Constants.getLoggerName(), "Estatisticas nao enviadas para " + url, e);
                return;
            }
            removerPrimeira(fila);
        }
    }

    private static JSONObject novaMensagem(String tipo) throws JSONException {
        Context ctx = MyApplication.getAppContext();
        JSONObject mensagem = new JSONObject();
        mensagem.put("tipo", tipo);
        mensagem.put("publisher_id", Constants.getPublisherID());
        mensagem.put("titulo_id", Constants.getTitleID());
        mensagem.put("instalacao", MiscUtils.getUniqueInstallationID(ctx));
        mensagem.put("versao", MiscUtils.getVersion(ctx));
        mensagem.put("plataforma", "android");
        mensagem.put("loja", Constants.getStore());
        mensagem.put("data", System.currentTimeMillis());
        return mensagem;
    }

    private static synchronized void enfileirar(String fila, JSONObject mensagem) {
        JSONArray mensagens = ler(fila);
        // Each entry is the message's own JSON text, kept as a string, and enviar sends that text
        // as the body.
        mensagens.put(mensagem.toString());
        prefs().edit().putString(fila, mensagens.toString()).commit();
    }

    private static synchronized String primeira(String fila) {
        JSONArray mensagens = ler(fila);
        return mensagens.length() == 0 ? null : mensagens.optString(0);
    }

    private static synchronized void removerPrimeira(String fila) {
        JSONArray mensagens = ler(fila), resto = new JSONArray();
        // Rebuilds the array without index 0. With one message left, the entry becomes an empty
        // array.
        for (int i = 1; i < mensagens.length(); i++)
            resto.put(mensagens.optString(i));
        prefs().edit().putString(fila, resto.toString()).commit();
    }

    private static JSONArray ler(String fila) {
        try {
            // A missing entry reads as an empty list. Unparsable content also reads as empty, so
            // the next write replaces it.
            return new JSONArray(prefs().getString(fila, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
