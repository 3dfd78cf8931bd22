/*
 * Locks the app after an idle delay by arming a one-shot alarm that broadcasts back to this
 * receiver. scheduleLock turns the stored time_lock option into a delay and arms the alarm,
 * onReceive writes the locked flag, and cancelLock disarms the alarm.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class LockManager extends BroadcastReceiver {

    /**
     * Static, so the delay picked by one call carries into the next; it starts at five minutes and
     * is kept when time_lock is -1 or outside 0 to 6.
     */
    private static long lockDelay = 5 * 60000L;

    public static void scheduleLock(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), LockManager.class);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        int timeLockOption;
        if ((timeLockOption = PreferenceStore.getInt("time_lock")) != -1) {
            switch (timeLockOption) {
                case 0:
                    // Option 0 is 600 milliseconds, not minutes; the others are minute multiples,
                    // e.g. option 2 gives 15 * 60000 = 900000 ms.
                    lockDelay = 600;

                    break;

                case 1:
                    lockDelay = 5 * 60000;

                    break;

                case 2:
                    lockDelay = 15 * 60000;

                    break;

                case 3:
                    lockDelay = 30 * 60000;

                    break;

                case 4:
                    lockDelay = 60 * 60000;

                    break;

                case 5:
                    lockDelay = 10 * 60 * 60000;

                    break;

                case 6:
                    lockDelay = 7 * 24 * 60 * 60000;

                    break;

            }
        }

        // For these two context classes the 600 ms delay becomes five minutes, and that value
        // stays in the static field until the next mapped option overwrites it.
        if (lockDelay == 600 && (context.getClass().equals(MasterPasswordActivity.class) || context.getClass().equals(DeviceSyncer.class))) {
            lockDelay = 5 * 60000;
        }

        // From KitKat on, plain set may be deferred and batched, so setExact is used; RTC alarms
        // do not wake a sleeping device.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + lockDelay, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + lockDelay, pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {

            // With rememberMe set the alarm leaves the app unlocked.
            if (!PreferenceStore.getBoolean("rememberMe")) {

                PreferenceStore.putString("locked", "1");
            }
        }

    }

    public static void cancelLock(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), LockManager.class);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // cancel matches alarms by Intent.filterEquals, so this freshly built intent for the
        // receiver finds the alarm armed by scheduleLock.
        alarmManager.cancel(pendingIntent);
    }
}
