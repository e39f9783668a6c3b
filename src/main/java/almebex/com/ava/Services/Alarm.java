/*
 * Runs a background sync on wall-clock slots every intervalMinutes. When the scheduled broadcast
 * arrives, onReceive holds a partial wake lock and runs syncData and then scheduleNext.
 * scheduleNext arms a one-shot alarm for the next slot, so the chain continues only while each run
 * reaches scheduleNext; refresh performs the same two steps when called directly. syncData does
 * nothing while the Reset setting is true.
 */
package almebex.com.ava.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.NotificationHelper;
import almebex.com.ava.Helper.SyncHelper;

public class Alarm extends BroadcastReceiver {

    /**
     * Slot length in minutes. Slots are aligned to multiples of this value within the hour, so a
     * value that divides 60 keeps them evenly spaced across hour boundaries.
     */
    int intervalMinutes = 5;

    // Rounds the current time up to the next multiple of intervalMinutes.
    private long computeNextTriggerTime() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // At 10:07:42, 7 % 5 = 2, so 3 minutes are added to give 10:10:42. At 10:10:30 the
        // remainder is 0, so a full 5 minutes is added. The result is therefore always later than
        // now, and Calendar rolls 10:58 over to 11:00.
        calendar.add(Calendar.MINUTE, intervalMinutes - (calendar.get(Calendar.MINUTE) % intervalMinutes));
        // Clearing seconds and milliseconds after the add lands the alarm exactly on the slot
        // boundary.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    private void syncData(Context context) {

        // While Reset is true nothing is synced, but callers still reschedule the alarm
        // afterwards.
        if(!AppConstants.SettingKey.Reset.getBooleanValue(context)) {
            // Each step has its own try, so a failure in one still lets the later steps run.
            try {
                NotificationHelper.refresh(context);
            } catch (Exception ex) {
                Log.e("Alarm", ex.getMessage());
            }

            try {
                WebSocketManager.connect(context);
            } catch (Exception ex) {
                Log.e("Alarm", ex.getMessage());
            }

            try {
                SyncHelper.syncPendingTasks(context);
            } catch (Exception ex) {
                Log.e("Alarm", ex.getMessage());
            }

            try {
                SyncHelper.sendDoneTasks(context);
            } catch (Exception ex) {
                Log.e("Alarm", ex.getMessage());
            }
        }
    }

    /**
     * Holds no wake lock, unlike onReceive.
     */
    public void refresh(Context context) {
        syncData(context);
        scheduleNext(context);
    }

    public void scheduleNext(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm.class);
        // FLAG_ONE_SHOT makes this PendingIntent usable once, which is why every run must call
        // scheduleNext again.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        long nextTime = computeNextTriggerTime();

        // On API 21 and later, setAlarmClock registers a user-visible alarm that the system fires
        // at the exact time even in idle modes; the same PendingIntent also serves as the show
        // intent. Older devices use setExact with RTC_WAKEUP, a wall-clock time that wakes the
        // device.
        if (Build.VERSION.SDK_INT >= 21)
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(nextTime, pending), pending);
        else
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running until both steps finish; the finally block
        // releases it even if they throw.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wakeLock.acquire();

        try {
            // If anything escapes syncData, scheduleNext is skipped and no further alarm is set.
            syncData(context);
            scheduleNext(context);
        } finally {
            wakeLock.release();
        }
    }
}
