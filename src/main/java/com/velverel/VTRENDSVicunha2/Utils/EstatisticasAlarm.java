package com.velverel.VTRENDSVicunha2.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ticks every two minutes while online to send the statistics. Minimal form: the sending on each
 * tick is a later change.
 */
public class EstatisticasAlarm extends BroadcastReceiver {

    private static boolean running = false;

    public static boolean isAlarmRunning() {
        return running;
    }

    public static void initAlarm() {
        ServiceEstatisticaAlarm.setup(MyApplication.getAppContext());
        running = true;
    }

    public static void cancelAlarm() {
        ServiceEstatisticaAlarm.CancelAlarm(MyApplication.getAppContext());
        running = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
