/*
 * Schedules and cancels a repeating broadcast to EstatisticasAlarm; both methods use the same
 * intent and request code 0, so CancelAlarm matches the PendingIntent that setup registered.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

class ServiceEstatisticaAlarm {
    public static void setup(Context context){

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, EstatisticasAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        // A trigger time of 0 lies in the past, so the first alarm fires at once; after that the
        // interval is 120000 ms, two minutes, which the system may batch.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, 120000, pendingIntent); //alarme dara tick de 2 em 2 min

    }
    public static void CancelAlarm(Context context)
    {
        Intent intent = new Intent(context, EstatisticasAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(sender);
    }
}
