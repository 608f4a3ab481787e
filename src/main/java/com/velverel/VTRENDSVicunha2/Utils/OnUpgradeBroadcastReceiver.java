/*
 * Broadcast receiver that, for any intent it receives, calls BancaActivity.initGCM with true when
 * the store is "google" or the build is a dev build.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;

public class OnUpgradeBroadcastReceiver extends BroadcastReceiver {
    public OnUpgradeBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Constants.getStore().equalsIgnoreCase("google") || Constants.getIsDev())
            BancaActivity.initGCM(context, true);

    }
}
