/*
 * Sets the local time by moving the default time zone, logs in, then drives
 * NotificationHelper.refresh and the NotificationsService and Alarm chain. The tests check the
 * notifications shown, the badge count broadcast, the next scheduled alarm and AlarmDatabase's
 * unseen alarms. They cover the NMerge, NTimeType, NTime, NSessionTimeType, NSessionTime,
 * NBeforeLastSession and NRefresh settings. Within a test, clear and raised reset the raised
 * alarms and notifications between settings, and realClock puts the real zone back after every
 * test.
 */
package almebex.com.ava;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import almebex.com.ava.DAL.DataTypes.Alarms;
import almebex.com.ava.DAL.database.AlarmDatabase;
import almebex.com.ava.DAL.database.DocumentDatabase;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.NotificationHelper;
import almebex.com.ava.Helper.SyncHelper;
import almebex.com.ava.Services.Alarm;
import almebex.com.ava.Services.NotificationsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm chain and the notifications it raises by the settings. NTime and the seed's
 * sessions (today 17:00, 19:00, 21:00) are minutes of the day, so the tests set the local time
 * through the default zone: 16:32, when the seed raises 9 alarms (the 17:00 session's reminder,
 * 5 debts, a class to extend, 2 messages).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTest {

    /**
     * Read once when the class loads, before any test moves the zone, so realClock can restore it.
     */
    static final TimeZone REAL = TimeZone.getDefault();
    final Context c = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

    public NotificationsTest() {
        // 16 * 60 + 32 = 992, the minute of the day for 16:32.
        clock(16 * 60 + 32); // before the stand-in starts, so that its "today" is the app's
    }

    @After
    public void realClock() {
        TimeZone.setDefault(REAL);
    }

    /** Sets the local time to the minute of the day (the seconds run on) by the default zone. */
    static void clock(int minute) {
        // Finds the offset that turns the current UTC minute into the wanted one, kept between
        // -720 and 719. Take wanted 992 at UTC minute 600: (992 - 600 + 2160) % 1440 - 720 = 392,
        // so GMT+06:32, and 10:00 + 6:32 = 16:32. At UTC minute 1400 the result is -408, so
        // GMT-06:48. The 2160 keeps the dividend positive.
        zone((minute - System.currentTimeMillis() / 60000 % 1440 + 2160) % 1440 - 720);
    }

    /** Moves the local time on by the minutes given, on the same day. */
    static void later(int minutes) {
        // Adds the minutes to the zone's current offset. From 16:32, later(65) gives 17:37. The
        // day stays the same only while the sum does not pass midnight.
        zone(TimeZone.getDefault().getRawOffset() / 60000 + minutes);
    }

    static void zone(long off) {
        // Builds a custom id such as GMT-06:48. The sign is written apart from the absolute value
        // because Java's % keeps the sign of a negative number.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
    }

    List<Notification> shown() {
        return shadowOf(nm).getAllNotifications();
    }

    static Intent tap(Notification n) {
        // The intent the notification's PendingIntent would start when the notification is tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The count ShortcutBadger last handed to the launcher. */
    int badge() {
        // Scans every broadcast sent so far and keeps the last badge_count, or returns -1 if none
        // was sent.
        int count = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (i.hasExtra("badge_count")) count = i.getIntExtra("badge_count", -1);
        return count;
    }

    /** Forgets the raised alarms and notifications, so that the next refresh raises them anew. */
    void clear() {
        // Deleting the unseen alarms and cancelling the notifications together lets the next
        // refresh treat every alarm as new.
        AlarmDatabase alarms = new AlarmDatabase(c);
        for (Alarms a : alarms.getUnseenAlarms()) alarms.deleteAlarm(a.AlarmID);
        nm.cancelAll();
    }

    @Test
    public void theDashboardsServiceRaisesNotificationsByTheSettingsAndTheAlarmRepeatsIt() throws Exception {
        // a launcher that takes ShortcutBadger's counts
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = launcher.activityInfo.name = "launcher";
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(new Intent("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"), launcher);
        loggedIn();
        // Login starts NotificationsService. The service is built with that same intent and given
        // a start command by hand, as a started service is not run in this test environment.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(NotificationsService.class, service).create().startCommand(0, 1);

        // the seed's NMerge "1": one notification a type, each opening its screen
        Set<String> screens = new HashSet<>();
        Notification messages = null;
        // With NMerge "1" each type gets one notification, giving four screens, and the messages'
        // notification is kept for the taps below.
        for (Notification n : shown()) {
            screens.add(tap(n).getComponent().getClassName());
            if (tap(n).getComponent().getClassName().equals(ASendInfo.class.getName())) messages = n;
        }
        assertEquals(new HashSet<>(Arrays.asList(ASessionInfo.class.getName(), ADocuments.class.getName(),
                AExtend.class.getName(), ASendInfo.class.getName())), screens);
        // The merged text counts the two messages.
        assertEquals(c.getString(R.string.n_merged_content_send, "2"), messages.extras.getString(Notification.EXTRA_TEXT));
        // The badge counts all nine alarms.
        assertEquals(9, badge());
        // the next run is set for the next 5-minute mark
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).peekNextScheduledAlarm();
        // 16:35 is the next five-minute mark after 16:32. The expected trigger time is built in
        // the zone the test set.
        Calendar mark = Calendar.getInstance();
        mark.set(Calendar.MINUTE, 35);
        mark.set(Calendar.SECOND, 0);
        mark.set(Calendar.MILLISECOND, 0);
        assertEquals(mark.getTimeInMillis(), next.getTriggerAtMs());
        assertEquals(Alarm.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());

        // tapping the messages opens the newest and clears its alarm; the other, opened from the list, clears its own
        Activity info = open(tap(messages));
        assertEquals("ثبت نام دوره های تابستانی آغاز شد.", ((TextView) info.findViewById(R.id.tvTContent)).getText().toString());
        // Opening the newest message marks its alarm seen, and the messages' notification goes,
        // leaving 3.
        assertEquals(3, shown().size());
        open(new Intent(c, ASendInfo.class).putExtra("SendID", 703L));

        // Firing the alarm runs a refresh. waitFor polls until the badge drops by the two messages
        // just opened, 9 - 2 = 7.
        shadowOf(am).fireAlarm(next); // as AlarmManager does at 16:35
        waitFor(() -> badge() == 7);
        assertNotSame(next, shadowOf(am).peekNextScheduledAlarm()); // and set the next run
        assertNotNull(shadowOf(am).peekNextScheduledAlarm());
    }

    @Test
    public void nMergeTwoShowsEachAloneAndZeroOneThatClearsThemAllWhenOpened() throws Exception {
        loggedIn();
        AppConstants.SettingKey.NMerge.setValue("2", c);
        NotificationHelper.refresh(c);
        Set<Integer> ids = new HashSet<>();
        for (Notification n : shown()) ids.add(tap(n).getIntExtra("AlarmID", 0));
        // With NMerge "2" every alarm has its own notification, each carrying a distinct AlarmID,
        // so nine ids are collected.
        assertEquals(9, ids.size());

        clear();
        AppConstants.SettingKey.NMerge.setValue("0", c);
        NotificationHelper.refresh(c);
        // With NMerge "0" one notification stands for all nine alarms, titled with that count. It
        // opens the dashboard, and opening it marks every alarm seen and cancels it.
        assertEquals(1, shown().size());
        Notification merged = shown().get(0);
        assertEquals(c.getString(R.string.n_merged_title, "9"), merged.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(DashBoard.class.getName(), tap(merged).getComponent().getClassName());
        open(tap(merged));
        assertEquals(0, new AlarmDatabase(c).getUnseenAlarms().size());
        assertEquals(0, shown().size());
    }

    @Test
    public void nMergeZeroOutlivesItsLastAlarmExpiring() throws Exception {
        loggedIn();
        // the 17:00 session's reminder alone, merged
        raised("NMerge", "0", "NTime", "1439");
        NotificationHelper.refresh(c);
        assertEquals(1, shown().size());
        // At 17:37 the 17:00 session has begun, so its reminder expires and no alarm is left
        // unseen.
        later(65); // 17:37: the session has begun, its reminder goes and nothing else is due
        NotificationHelper.refresh(c);
        assertEquals(0, new AlarmDatabase(c).getUnseenAlarms().size());
    }

    /** Refreshes with the settings given (name, value, ...); the number of alarms raised (forgotten again). */
    int raised(String... settings) {
        // Settings are set in name and value pairs, and they persist, so later calls name only the
        // settings they change. An unknown name makes valueOf throw.
        for (int i = 0; i < settings.length; i += 2)
            AppConstants.SettingKey.valueOf(settings[i]).setValue(settings[i + 1], c);
        NotificationHelper.refresh(c);
        int n = new AlarmDatabase(c).getUnseenAlarms().size();
        clear();
        return n;
    }

    @Test
    public void theTimeTypesDecideWhenAlarmsAreRaised() throws Exception {
        loggedIn();
        // NTimeType holds back debts, classes and messages (8 alarms), not the 17:00 session's reminder
        // 2: from the minute NTime on
        assertEquals(1, raised("NTimeType", "2", "NTime", "" + 17 * 60));
        assertEquals(9, raised("NTime", "" + 16 * 60));
        // 0: on a day with sessions, from the minute NTime on
        assertEquals(1, raised("NTimeType", "0", "NTime", "" + 17 * 60));
        assertEquals(9, raised("NTime", "" + 16 * 60));
        // 1: while a session today starts NTime minutes from now or later (the last at 21:00)
        assertEquals(1, raised("NTimeType", "1", "NTime", "" + 5 * 60));
        assertEquals(9, raised("NTime", "" + 4 * 60));

        // session reminders, due until the session starts: NSessionTimeType 0 from the minute NSessionTime on,
        // for the 17:00 session, the 19:00 one before its class's last and the 21:00 last one, each by its key
        assertEquals(3, raised("NTimeType", "2", "NTime", "1439", "NSessionTimeType", "0", "NSessionTime", "" + 16 * 60));
        assertEquals(2, raised("NBeforeLastSession", "False"));
        // 1: from NSessionTime minutes before the session
        assertEquals(1, raised("NSessionTimeType", "1", "NSessionTime", "" + 4 * 60));
        assertEquals(2, raised("NSessionTime", "" + 5 * 60));
    }

    @Test
    public void expiredAlarmsGoAndTheOthersRepeatAfterNRefresh() throws Exception {
        loggedIn();
        AppConstants.SettingKey.NMerge.setValue("2", c);
        NotificationHelper.refresh(c);
        assertEquals(9, shown().size());
        // document 1005 is paid on the server, and its task brings the new balance
        HttpURLConnection pay = (HttpURLConnection) new URL("http://localhost:8765/pay/1005/" + AppUtils.deviceId).openConnection();
        pay.setInstanceFollowRedirects(false);
        assertEquals(302, pay.getResponseCode());
        SyncHelper.syncTable(AppConstants.PageType.Tasks, c);
        waitFor(() -> new DocumentDatabase(c).getDocument(1005).Amount == 0);
        // The notifications are cancelled but the alarms are not marked seen, so they are still
        // unseen and can repeat.
        nm.cancelAll(); // swiped away, not seen

        later(65); // 17:37: 65 minutes on (NRefresh 60); the 17:00 session has begun
        NotificationHelper.refresh(c);
        // 65 minutes is past NRefresh's 60, so the unseen alarms are raised again. The paid debt
        // and the begun session are gone: 9 - 2 = 7.
        assertEquals(7, shown().size()); // 4 debts, the class and the 2 messages again
        assertEquals(7, new AlarmDatabase(c).getUnseenAlarms().size());
        assertNull(new AlarmDatabase(c).getAlarmByItem(1005, AppConstants.DataType.Account));

        nm.cancelAll();
        // Only one more minute has passed since that refresh, within NRefresh, so nothing is shown
        // again.
        later(1);
        NotificationHelper.refresh(c);
        assertEquals(0, shown().size());
    }
}
