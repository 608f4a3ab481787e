package com.velverel.VTRENDSVicunha2.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Usage statistics and error reports. Minimal form: errors are only written to the system log;
 * the queue and the sending are a later change.
 */
public class Estatisticas {

    private static final String TAG = "Estatisticas";
    private static final String PREFS_NAME = "Estatisticas";
    private static final String KEY_TOKEN = "token";

    // Called by LogTab.e, so it must never log through LogTab (that would loop).
    public static void saveMsgError(String tipo, String msg) {
        Log.e(TAG, tipo + ": " + msg);
    }

    public static void saveMsgError(String tipo, String msg, Throwable e) {
        Log.e(TAG, tipo + ": " + msg, e);
    }

    public static String getTokenStored() {
        return prefs().getString(KEY_TOKEN, "");
    }

    public static void relataNovoToken(String gcmToken) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(KEY_TOKEN, gcmToken);
        editor.commit();
    }

    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
