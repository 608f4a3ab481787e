package com.velverel.VTRENDSVicunha2.Pooling;

import android.content.Context;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;

/**
 * Polling for new editions when Google Play services (and so GCM) is missing. Minimal form: the
 * alarm and the polling itself are a later change.
 */
public class PoolingUtils {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void instalarAlarme() {
        LogTab.i(Constants.getLoggerName(), "Pooling: alarme ainda nao instalado");
    }
}
