/*
 * Reacts to a broadcast by checking whether Wi-Fi or mobile data is available and, if either is,
 * starting EstatisticasAlarm unless it is already running. Each system lookup sits in its own try
 * block, so a failure only logs a warning and leaves that network counted as unavailable.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velverel.VTRENDSVicunha2.Constants;

public class EstatisticasListener extends BroadcastReceiver {

    public EstatisticasListener() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connMgr = null;
        NetworkInfo wifi = null;
        NetworkInfo mobile = null;

        try {
            connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            LogTab.w(Constants.getLoggerName(), "Erro gerando ConnectivityManager Listener");
        }
        try {
            // If connMgr stayed null, this call throws and the catch leaves wifi null, so the
            // broadcast is ignored instead of crashing the receiver.
            wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            LogTab.w(Constants.getLoggerName(), "Erro gerando ConnectivityManager - wifi -  Listener");
        }
        try {
            mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        } catch (Exception e) {
            LogTab.w(Constants.getLoggerName(), "Erro gerando ConnectivityManager - mobile - Listener");
        }


        boolean wifiAvailable = false;
        boolean mobileAvailable = false;

        if (wifi != null) {
            wifiAvailable = wifi.isAvailable();
        }
        if (mobile != null) {
            mobileAvailable = mobile.isAvailable();
        }

        // isAvailable means connectivity is possible, not that the network is connected; the
        // running check keeps repeated broadcasts from starting the alarm again.
        if (wifiAvailable || mobileAvailable) {
            if (!EstatisticasAlarm.isAlarmRunning()) {
                EstatisticasAlarm.initAlarm();
            }

            LogTab.d(Constants.getLoggerName(), "Iniciando estatistica por conexao");
        }


    }
}
