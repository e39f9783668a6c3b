/*
 * Runs one Alarm refresh on every start request and returns START_STICKY so the system restarts
 * the service if it is killed; binding is not offered.
 */
package almebex.com.ava.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by DashBoard. Sets the alarm chain going: Alarm.refresh syncs, raises the
 * notifications and schedules the next run, which Alarm.onReceive repeats.
 */
public class NotificationsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Alarm().refresh(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
