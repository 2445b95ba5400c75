package pl.torvavik.base.android.utils.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.Nullable;

/**
 * Repeating alarms that send a broadcast intent.
 */
public class UtilsAlarms {

    /**
     * The alarm's id, kept in the intent, so the same intent cancels it.
     */
    private static final String ALARM_ID_KEY = "pl.torvavik.base.android.utils.alarms.ALARM_ID";

    /**
     * Sends the broadcast every interval milliseconds, the first time one interval from now. A
     * second call with the same id and intent changes the interval.
     */
    public static void scheduleAlarm(@Nullable Context context, @Nullable Intent intent, int id, long intervalMs) {
        if (context != null && intent != null) {
            intent.putExtra(ALARM_ID_KEY, id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + intervalMs, intervalMs, pendingIntent);
            }
        }
    }

    /**
     * Cancels the alarm scheduled with this intent, under the id it keeps, else (an intent made
     * again, as after a restart) under the given one.
     */
    public static void cancelAlarm(@Nullable Context context, @Nullable Intent intent, int id) {
        if (context != null && intent != null) {
            id = intent.getIntExtra(ALARM_ID_KEY, id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (pendingIntent != null && alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }
    }
}
