/*
 * Builds and shows the app's status-bar notifications for today's sessions, negative documents,
 * classes with pending sessions and send items. Each notification is stored as an alarm row, so it
 * can be refreshed, grouped, dismissed and counted. refresh is the main entry: it stamps the time,
 * rounds up the next notify time, reads settings, decides notificationsEnabled, removes stale
 * alarms, runs each generator to fill the static pendingNotifications list, then publishes that
 * list by the merge setting and updates the launcher badge. All state is static and shared between
 * calls, and dismissing an alarm sets reloadAll so the next publish re-shows the due alarms.
 */
package almebex.com.ava.Helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;
import almebex.com.ava.AAccounts;
import almebex.com.ava.ADocuments;
import almebex.com.ava.AExtend;
import almebex.com.ava.ASendInfo;
import almebex.com.ava.ASessionInfo;
import almebex.com.ava.DAL.DataTypes.Alarms;
import almebex.com.ava.DAL.DataTypes.Document;
import almebex.com.ava.DAL.DataTypes.SCItem;
import almebex.com.ava.DAL.DataTypes.SendItem;
import almebex.com.ava.DAL.DataTypes.Sessions;
import almebex.com.ava.DAL.database.AlarmDatabase;
import almebex.com.ava.DAL.database.ClassDatabase;
import almebex.com.ava.DAL.database.DocumentDatabase;
import almebex.com.ava.DAL.database.SendsHelper;
import almebex.com.ava.DAL.database.SessionsHelper;
import almebex.com.ava.DashBoard;
import almebex.com.ava.R;

/**
 * Stateless apart from its static fields; every method works on the shared pending list, dates and
 * settings that refresh fills in, so calls from different entry points see each other's values.
 */
public class NotificationHelper {

    static boolean notificationsEnabled; // this is set as a result of comparison with NTime
    static boolean reloadAll; //set when an alarm is dismissed; merging then also takes the previous due alarms

    //Settings.
    static int intervalMinutes = 5;
    /**
     * Copy of the NTimeType setting, read by refresh to pick which of the three enabling rules
     * applies.
     */
    static int timeType;
    /**
     * Copy of the NTime setting; a minute value for rules 0 and 2, and an offset added to
     * nowMinutes for rule 1.
     */
    static int timeWindow;
    /**
     * Current time from AppUtils.currentMinutes, compared with session start minutes stored in
     * alarm values and session TFrom.
     */
    static int nowMinutes;
    /**
     * Copy of NRefresh: the minimum minutes between re-showing an existing alarm; 0 turns
     * refreshing off in refreshAlarm.
     */
    static int refreshInterval;

    /**
     * Null until refresh or generateSendNotifications with a non-null list creates it, so one of
     * those must run before anything adds to it. It is rebuilt on each such call and drained by
     * publishNotifications.
     */
    private static List<NotificationItem> pendingNotifications;

        /**
         * One notification waiting to be shown. id is the alarm row id and also the
         * NotificationManager id, so reusing an id replaces a shown notification.
         */
        private static class NotificationItem {
        private int id;
        private String title;
        private String content;
        private String summary;
        private int iconRes;
        private String tag;
        private AppConstants.DataType type;

        /**
         * tag carries the per-type value: class name for Extend, amount for Account, session start
         * minutes for sessions. summarize and mergeAlarmIds read it back from there.
         */
        private NotificationItem(int AlarmID, String title,String content,String summary, int iconRes, AppConstants.DataType type, String tag){
            this.tag = "";
            this.id = AlarmID;
            this.title= title;
            this.content = content;
            this.summary = summary;
            this.iconRes = iconRes;
            this.type = type;
            this.tag = tag;
        }
    }

    private static Date currentDate; //current datetime to compare sessions too
    private static Date nextNotifyTime; //next time we will show notifications

    /**
     * Dismisses without parent marking because the null type matches none of the grouped types.
     */
    public static long cancelFromIntent(Context c, Intent intent){
        return cancelFromIntent(c, intent, null, false);
    }

    public static long cancelFromIntent(Context c, Intent intent, AppConstants.DataType type){
        return cancelFromIntent(c, intent, type, false);
    }

    /**
     * Called by the activity a notification opens. It reads the AlarmID extra that
     * showNotification put on the intent, and 0 means the activity was not opened from one. Merged
     * notifications are given type All, Classes or Document in publishNotifications, so only those
     * also mark the grouped child alarms seen through their parent. Returns the alarm's ItemID
     * when asked, otherwise 0. The alarm is looked up after being marked seen, so the row still
     * exists.
     */
    public static long cancelFromIntent(Context c, Intent intent, AppConstants.DataType type, boolean returnItemID){
        //get alarm id from the intent
        int alarm_id = intent.getIntExtra("AlarmID",0);
        if(alarm_id != 0){
            AlarmDatabase alarmDatabase = new AlarmDatabase(c);
            if(type ==  AppConstants.DataType.All || type == AppConstants.DataType.Classes || type == AppConstants.DataType.Document){
                //mark it as seen for the parent
                alarmDatabase.markParentSeen(alarm_id);
            }
            //dismiss the alarm and mark it as seen
            dismissAlarm(c, alarm_id,true);
            long itemId = 0;
            if(returnItemID){
                Alarms al = new AlarmDatabase(c).getAlarm(alarm_id);
                if(al != null)
                    itemId = al.ItemID;
            }
            return itemId;
        }else{
            return 0;
        }
    }

    /**
     * Minutes from targetDate to the next notify time, positive when targetDate lies before it.
     */
    private static long timeUntil(Date targetDate){
        return timeUntil(targetDate, false);
    }

    /**
     * Measures against nextNotifyTime, not the current time, so computeNextTime must have run
     * first. With returnDays, only the next notify time is cut to midnight and the difference is
     * truncated to whole days. For a next time of 10:15 today and a target of 08:00 yesterday, the
     * gap is 16 hours and the result is 0. A target more than a day before today's midnight gives
     * 1 or more.
     */
    private static long timeUntil(Date targetDate, boolean returnDays){
        Date newD = nextNotifyTime; //next time until computed
        if(returnDays){
            newD = AppUtils.parseDate(AppUtils.formatDateOnly(newD));
        }
        Log.i("Notification", "Repeat Now Time | " + new PersianDate(newD, true));
        long diff = newD.getTime() - targetDate.getTime();
        if(returnDays){
            return TimeUnit.MILLISECONDS.toDays(diff);
        }else{
            return TimeUnit.MILLISECONDS.toMinutes(diff);
        }
    }

    /**
     * Builds the value inserted into a merged notification's text. Extend joins the class names
     * from the tags with a separator. Account parses each tag as a long and sums it, so tags
     * "-200" and "-300" give -500, formatted. Send gives the item count. Other types give an empty
     * string.
     */
    private  static String summarize(List<NotificationItem> notifications, AppConstants.DataType dataType){
        String str = "";
        switch (dataType){
            case Extend:
                List<String> strings = new ArrayList<>();
                for (NotificationItem notif:notifications) {
                    strings.add(notif.tag);
                }
                str = TextUtils.join("، ", strings);
                break;
            case Account:
                long accountService = 0;
                for (NotificationItem notif:notifications) {
                    accountService += Long.parseLong(notif.tag);
                }
                str = AppUtils.formatNumber(accountService);
                break;
            case Send:
                str += "" + notifications.size();
                break;
        }
        return str;
    }

    /**
     * Types of the pending items in first-seen order, each once; publishNotifications groups by
     * these in merge mode 1.
     */
    private static List<AppConstants.DataType> distinctTypes(){
        List<AppConstants.DataType> types = new ArrayList<>();
        for (NotificationItem notif:pendingNotifications) {
            if(!types.contains(notif.type)){
                types.add(notif.type);
            }
        }
        return types;
    }

    /**
     * Returns the distinct AlarmIDs of the given items plus the due alarms, sorted ascending, so
     * index 0 is always the smallest id. When reloadAll is set, the due alarms not already pending
     * are re-queued on the static pending list, so they are shown again, instead of going straight
     * into the id list.
     */
    private static List<Integer> mergeAlarmIds(List<NotificationItem> pendingNotifications, List<Alarms> dueAlarms, Context context){
        // Each due alarm appears at most once, since the loop stops at the first id match before
        // the list is changed further.
        List<Integer> ids = new ArrayList<>();
        if(reloadAll){
            List<Alarms> remainingAlarms = new ArrayList<>(dueAlarms);
            for (NotificationItem newAlarm:pendingNotifications) {
                for (Alarms dueAlarm:remainingAlarms) {
                    if(newAlarm.id == dueAlarm.AlarmID){
                        remainingAlarms.remove(dueAlarm);
                        break;
                    }
                }
            }
            //Add the old alarms that are not pending yet to the pending notifications
            for (Alarms alarm:remainingAlarms) {
                // The stored Type is used as an index into DataType.values(), while inserts store
                // getCode(), so codes must match the enum ordinals.
                NotificationHelper.pendingNotifications.add(new NotificationItem(alarm.AlarmID, alarm.Title, alarm.Content, "", R.drawable.ic_notification_logo, AppConstants.DataType.values()[alarm.Type], alarm.Value));
            }
        }else{
            for (Alarms alarm:dueAlarms) {
                if(!ids.contains(alarm.AlarmID)){
                    ids.add(alarm.AlarmID);
                }
            }
        }
        //NotificationItem is the new; Alarms is the former alarms

        for (NotificationItem notif: pendingNotifications) {
            if(!ids.contains(notif.id))
                ids.add(notif.id);
        }
        // Sorting puts the lowest alarm id first, which publishNotifications takes as the default
        // group parent. Example: pending 7 and 3 with due 3 and 5, not reloading, gives [3, 5, 7].
        Collections.sort(ids);
        return ids;
    }

    /**
     * Returns a new list, so later changes to the static list do not affect the caller's copy.
     */
    private static List<NotificationItem> filterByType(AppConstants.DataType type) {
        List<NotificationItem> list = new ArrayList<>();
        for (NotificationItem notif:pendingNotifications) {
            if(notif.type == type){
                list.add(notif);
            }
        }
        return list;
    }

    /**
     * Clears every notification the app has posted, whatever its tag, without touching the alarm
     * rows.
     */
    public static void cancelAll(Context c) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Removes the alarm row rather than marking it seen, so the alarm drops out of the badge count
     * and of later lookups by item.
     */
    private static void cancelAlarm(Context c, int alarm_id){
        dismissAlarm(c,alarm_id,false);
    }

    /**
     *
     * @param c
     * @param alarm_id
     * @param markAsSeen set seen so we can count on it when counting notifications (badge);
     *                   otherwise the alarm is deleted
     */
    private static void dismissAlarm(Context c, int alarm_id, boolean markAsSeen) {
        // Makes the next publish re-queue due alarms, so the group notification shown for the
        // remaining ones is rebuilt.
        reloadAll = true;
        if(markAsSeen){
            new AlarmDatabase(c).markSeen(alarm_id);
        }else{
            new AlarmDatabase(c).deleteAlarm(alarm_id);
        }
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag "MA" matches the tag showNotification posts with; a different tag would leave the
        // notification on screen.
        notificationManager.cancel("MA", alarm_id);
    }

    /**
     * Used when the user opens an item directly. markSeenByItem reports whether an alarm existed,
     * and only then is the alarm fetched and its notification cancelled.
     */
    public static void dismissByItem(Context c, long item_id, AppConstants.DataType dataType) {
        AlarmDatabase alarmDatabase = new AlarmDatabase(c);
        boolean exists = alarmDatabase.markSeenByItem(item_id, dataType);
        if(exists){
            Alarms a = alarmDatabase.getAlarmByItem(item_id, dataType);
            dismissAlarm(c, a.AlarmID, true);
        }
    }

    /**
     * Two paths. With null (from generateAll during refresh), it runs only when
     * notificationsEnabled is set and loads all send items. New items are queued and existing
     * alarms refreshed, and showPending publishes them later. With a list, it resets the shared
     * state itself, so it can run outside refresh. Only items without an alarm are queued, and
     * they are published at once, one notification each. The NSend setting gates both paths.
     */
    public static void generateSendNotifications(Context c, List<SendItem> newSend) {
        if(AppConstants.SettingKey.NSend.getBooleanValue(c)) {
            boolean filtered = true;
            if (notificationsEnabled || newSend != null) {
                if(newSend == null){
                    filtered = false;
                    newSend = new SendsHelper(c).getSentItems();
                }else{
                    // Clears any reload left by an earlier dismissal, so publishing here shows
                    // only these new items.
                    reloadAll = false;
                    pendingNotifications = new ArrayList<>();
                    currentDate = new Date();
                    // Needs currentDate set first; the resulting nextNotifyTime becomes the
                    // SendDate of the inserted alarms.
                    computeNextTime();
                }

                AppConstants.DataType dataType = AppConstants.DataType.Send;
                AlarmDatabase alarmDatabase = new AlarmDatabase(c);
                for (SendItem send : newSend) {
                    Alarms a = alarmDatabase.getAlarmByItem(send.SendID, dataType);
                    if (a == null) {
                        String content = c.getResources().getString(R.string.n_send_content, AppUtils.truncate(send.Content, 80));
                        String subExtra = new PersianDate(send.MainDate, true).toString();
                        String title = c.getResources().getString(R.string.n_send_title);

                        int newID = 0;
                        if (a == null) { //if alarm does not exist
                            // An id of 0 or less is treated as a failed insert, and nothing is
                            // queued for it.
                            newID = alarmDatabase.insertAlarm(title, content, dataType.getCode(), send.SendID, nextNotifyTime, "");
                        } else{
                            newID = a.AlarmID;
                        }

                        if (newID > 0) {
                            try {
                                pendingNotifications.add(new NotificationItem(newID, title, content, subExtra, R.drawable.ic_notification_logo, dataType, ""));
                            } catch (Exception ex) {
                                Log.i("Websocket", ex.getMessage());
                            }
                        }
                    } else if (!filtered) {
                        // Only on the full reload path; in the list path an item that already has
                        // an alarm is skipped.
                        refreshAlarm(a, alarmDatabase);
                    }
                }
                if (filtered) {
                    //if filtered, the new notifications are published right away
                    publishNotifications(c, true);
                }
            }
        }
    }

    /**
     * Posts one notification that opens the activity for the item's type with its AlarmID as an
     * extra. The AlarmID is also the PendingIntent request code, so each alarm keeps a separate
     * intent instead of overwriting one shared intent's extras. Auto-cancel removes it when
     * tapped, while the alarm row is only marked seen by cancelFromIntent.
     */
    private static void showNotification(Context c, NotificationItem notif){

        String content = notif.content;
        String title = notif.title;
        String subExtra = notif.summary;
        int logoDesign = notif.iconRes;
        final int AlarmID = notif.id;
        Intent intent = new Intent(c, activityFor(notif.type));
        intent.putExtra("AlarmID", AlarmID);
        PendingIntent pendingIntent = PendingIntent.getActivity(c, AlarmID, intent, 0);

        // Build a notification
        Notification notification = null;
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(content);
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.setSummaryText(subExtra);
        notification = new Notification.Builder(c)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setStyle(bigTextStyle)
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(logoDesign).build();
        // Get notification manager and send notification
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify("MA", AlarmID, notification);

    }

    /**
     * Chooses the display mode: forced to "2" (one per item) for direct send pushes, otherwise the
     * NMerge setting. "1" gives one notification per type, "0" one for everything, and any other
     * value shows nothing. It also runs with an empty list when reloadAll is set, so due alarms
     * are rebuilt after a dismissal. The badge is always updated at the end.
     */
    private static void publishNotifications(Context c, boolean insertedWS){
        if(pendingNotifications.size() > 0 || reloadAll){
            String mode = "";
            if(insertedWS){
                mode = "2";
            }else{
                mode = AppConstants.SettingKey.NMerge.getValue(c);
            }

            switch (mode){
                case "2":
                    for (NotificationItem notif:pendingNotifications) {
                        showNotification(c, notif);
                    }
                    break;
                case "1":
                    // Each type comes from the pending list, so every filtered list below has at
                    // least one item and get(0) has an element.
                    List<AppConstants.DataType> types = distinctTypes();
                    AlarmDatabase alarmDatabase_ins = new AlarmDatabase(c);
                    for (AppConstants.DataType type:types) {
                        List<NotificationItem> notifs = filterByType(type);
                        long financialService = 0;

                        List<Alarms> dueAlarms = alarmDatabase_ins.getDueAlarmsByType(type);
                        List<Integer> inIDs  = mergeAlarmIds(notifs, dueAlarms, c); //always sorted
                        int parentID = inIDs.size() > 0 ? inIDs.get(0) : 0; //id of the first AlarmID which NEW one should point to
                        // Keeps an existing group's parent when the first due alarm already has
                        // one; otherwise the lowest id becomes the parent.
                        int oldParentID = dueAlarms.size() > 0 ? dueAlarms.get(0).ParentID : 0; //parent of the existing alarms
                        if(oldParentID > 0) parentID = oldParentID;
                        alarmDatabase_ins.updateParentIds(inIDs, parentID); //point all ids to the parent
                        // Changes to first alter the shared pending item itself, not a copy.
                        NotificationItem first = notifs.get(0);
                        if(notifs.size() > 1){ //if there are more than 1 notifications in group

                            // Showing under the parent id replaces the notification posted earlier
                            // for the same group.
                            first.id = parentID;
                            String summary = summarize(notifs, type);

                            //update current notification's properties
                            switch (type){
                                case Extend:
                                    first.title = c.getResources().getString(R.string.n_merged_title_extend);
                                    first.content = c.getResources().getString(R.string.n_merged_content_extend,summary);
                                    // Classes opens DashBoard through activityFor, and
                                    // cancelFromIntent then marks the whole group seen through the
                                    // parent.
                                    first.type = AppConstants.DataType.Classes; //we want dashboard
                                    break;
                                case Send:
                                    first.title = c.getResources().getString(R.string.n_merged_title_send);
                                    first.content = c.getResources().getString(R.string.n_merged_content_send,summary);
                                    break;
                                case Account:
                                    try{
                                        // If the total cannot be read, the error is printed and
                                        // financialService stays 0, so no financial notification
                                        // is shown.
                                        financialService = new DocumentDatabase(c).getTotalAmount();
                                    } catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                    //merge it only if account is negative
                                    if(financialService < 0){
                                        first.title = c.getResources().getString(R.string.n_merged_title_financial);
                                        first.content = c.getResources().getString(R.string.n_merged_content_financial,AppUtils.formatNumber(financialService));
                                        // Document opens the documents screen and also triggers
                                        // the parent marking in cancelFromIntent.
                                        first.type = AppConstants.DataType.Document;
                                        showNotification(c,first);
                                    }
                            }

                            // A negative Account balance was shown above.
                            if(type != AppConstants.DataType.Account){
                                showNotification(c,first);
                            }
                        }else{ //if it wasn't grouped

                            // A single Account item is never shown as it is; it is rewritten to
                            // the overall balance and shown only when that balance is negative.
                            if(type == AppConstants.DataType.Account){
                                try{
                                    financialService = new DocumentDatabase(c).getTotalAmount();
                                } catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            //merge it only if account is negative
                            if(financialService < 0){
                                first.title = c.getResources().getString(R.string.n_merged_title_financial);
                                first.content = c.getResources().getString(R.string.n_merged_content_financial,AppUtils.formatNumber(financialService));
                                first.type = AppConstants.DataType.Document;
                                showNotification(c,first);
                                }
                            }

                            if(type != AppConstants.DataType.Account){
                                showNotification(c,first);
                            }
                        }
                    }
                    break;

                case "0":
                        // Everything due plus everything pending is folded into one notification
                        // under the lowest id, with the item count in its title. For pending ids 4
                        // and 9 and due id 2, the title gets 3 and the notification uses id 2.
                        AlarmDatabase alarmDatabase_ins_new = new AlarmDatabase(c);
                        List<Alarms> oldAlarms = alarmDatabase_ins_new.getDueAlarms();
                        List<Integer> alarmIds = mergeAlarmIds(pendingNotifications, oldAlarms, c);
                        // Nothing pending and nothing due, e.g. after the last alarm was removed
                        if (alarmIds.isEmpty())
                            break;
                        int parentID = alarmIds.get(0);
                        alarmDatabase_ins_new.updateParentIds(alarmIds, parentID);
                        NotificationItem first = pendingNotifications.get(0);
                        first.id = alarmIds.get(0); //the first of the sorted AlarmIDs

                        // All opens DashBoard and makes cancelFromIntent mark every child of this
                        // parent seen.
                        first.type = AppConstants.DataType.All;
                        first.title = c.getResources().getString(R.string.n_merged_title, String.valueOf(alarmIds.size()));
                        first.content = c.getResources().getString(R.string.n_merged_content);
                        showNotification(c, first);
                    break;
                default:
                    break;
            }
        }
        Log.i("Badge", "GenerateNotifications");
        updateBadge(c);

    }

    /**
     * Uses the general refresh interval; session alarms pass their own rate instead.
     */
    private static void refreshAlarm(Alarms a, AlarmDatabase alarmDatabase) {
        refreshAlarm(a, alarmDatabase, refreshInterval);
    }

    /**
     * Re-queues an existing alarm and moves its SendDate to the next notify time once at least
     * limit minutes separate them. Example: sent 10:00, next time 10:30, limit 30 gives 30 and it
     * refreshes. It is skipped for a null alarm, a limit of 0, or a status of 1 with a send date
     * today. Session alarms keep their start minutes in Value and are not refreshed once that
     * start has passed.
     */
    private static void refreshAlarm(Alarms a, AlarmDatabase alarmDatabase, int limit) {
        boolean sendToday = a != null ? a.Status == 1 && DateUtils.isToday(a.SendDate.getTime()) : false;
        if (a != null && limit != 0 && ! sendToday) { //if alarm exists and not sent today
            boolean refresh = true;
            if(a.Type == AppConstants.DataType.Session.code || a.Type == AppConstants.DataType.LastSession.code || a.Type == AppConstants.DataType.BeforeLastSession.code){
                if(Integer.parseInt(a.Value) < nowMinutes){ //just in case the session has passed
                    refresh = false;
                }
            }
            if (refresh && timeUntil(a.SendDate) >= limit) { //check if enough time has passed
                int newID = a.AlarmID;
                alarmDatabase.updateAlarm(newID, nextNotifyTime, a.Title, a.Content, a.Value);
                pendingNotifications.add(new NotificationItem(newID, a.Title, a.Content, "", R.drawable.ic_notification_logo, AppConstants.DataType.values()[a.Type], a.Value));
            }
        }
    }

    /**
     * Screens opened per type; any type not listed falls back to the session screen.
     */
    private static Class activityFor(AppConstants.DataType t){
        switch (t){
            case Session:
            case LastSession:
            case BeforeLastSession:
                return ASessionInfo.class;
            case Account:
                return AAccounts.class;
            case Extend:
                return AExtend.class;
            case Send:
                return ASendInfo.class;
            case Document:
                return ADocuments.class;
            case Classes:
                return DashBoard.class;
            case All:
                return DashBoard.class;
            default:
                return ASessionInfo.class;
        }
    }

    /**
     * Rounds currentDate up to the next multiple of intervalMinutes and zeroes seconds. At
     * 12:12:37 with 5 minutes, 12 % 5 is 2, so 3 is added and the result is 12:15:00. At 12:15:40,
     * 5 minus 0 equals the interval, so nothing is added and the result is 12:15:00.
     */
    private static void computeNextTime(){
        Calendar ourCal = Calendar.getInstance();
        ourCal.setTime(currentDate);
        int minutesToAdd = intervalMinutes - ourCal.get(Calendar.MINUTE)%intervalMinutes;
        ourCal.add(Calendar.MINUTE, minutesToAdd == intervalMinutes ? 0 : minutesToAdd);
        ourCal.set(Calendar.SECOND, 0);
        ourCal.set(Calendar.MILLISECOND, 0);
        nextNotifyTime = ourCal.getTime();
    }

    /**
     * Order matters: times are set before generators insert alarms with nextNotifyTime, and
     * reloadAll is cleared before removeExpiredAlarms. Any alarm it deletes sets reloadAll again,
     * which forces a rebuild on publish. The list is recreated so earlier items are not shown
     * twice.
     */
    public static void refresh(Context c){
        currentDate = new Date();
        computeNextTime();
        nowMinutes = AppUtils.currentMinutes();
        reloadAll = false;

        pendingNotifications = new ArrayList<>();

        timeType = AppConstants.SettingKey.NTimeType.getIntValue(c);
        timeWindow = AppConstants.SettingKey.NTime.getIntValue(c);
        refreshInterval = AppConstants.SettingKey.NRefresh.getIntValue(c);

        SessionsHelper sessionsHelper = new SessionsHelper(c);
        // Any other timeType leaves notificationsEnabled at its previous value. Session
        // notifications do not read this flag.
        switch (timeType){
            case 0:
                // Rule 0: only on days with a session, and only once the set minute has been
                // reached.
                notificationsEnabled = sessionsHelper.getSessionsByDate(currentDate).size() > 0 && timeWindow <= nowMinutes;
                break;
            case 1:
                // Rule 1: enabled when a session today starts at or after the offset from now, as
                // the sessions query defines it.
                notificationsEnabled = sessionsHelper.getSessionsByDateFrom(currentDate, nowMinutes + timeWindow).size() > 0;
                break;
            case 2:
                notificationsEnabled = nowMinutes >= timeWindow; //if current time >= fixed time
                break;
        }
        removeExpiredAlarms(c);
        generateSessionNotifications(c);
        generateDeptorNotifications(c);
        generateExtendNotifications(c);
        generateAll(c);
        showPending(c);
    }

    /**
     * Runs on the full reload path, so it needs refresh's state and a notificationsEnabled value
     * from an earlier refresh.
     */
    public static void generateAll(Context c) {
        generateSendNotifications(c, null);
    }

    /**
     * Publishes by the user's merge setting rather than the forced one-per-item mode.
     */
    private static void showPending(Context c) {
        publishNotifications(c, false);
    }

    /**
     * Deletes unseen alarms whose reason no longer holds, going through cancelAlarm so their
     * notifications are also removed and reloadAll is set. Types not listed here, such as the
     * merged Classes and All, are left alone.
     */
    private static void removeExpiredAlarms(Context c){
        AlarmDatabase alarmDatabase = new AlarmDatabase(c);
        List<Alarms> alarms = alarmDatabase.getUnseenAlarms();
        if(alarms.size() != 0) {
            for (Alarms alarm : alarms) {
                boolean shouldDelete = false;
                switch (AppConstants.DataType.values()[alarm.Type]){
                    case Extend:
                        if(new ClassDatabase(c).hasNoPendingSessions((int)alarm.ItemID)){
                            cancelAlarm(c, alarm.AlarmID);
                        }
                        break;
                    case Send:
                        if(new SendsHelper(c).isNotSent(alarm.ItemID)){
                            cancelAlarm(c, alarm.AlarmID);
                        }
                        break;
                    case Document:
                    case Account:
                        if(new DocumentDatabase(c).hasNoNegativeAmount(alarm.ItemID)){
                            cancelAlarm(c, alarm.AlarmID);
                        }
                        break;
                    case Session:
                    case LastSession:
                    case BeforeLastSession:
                        // A session alarm expires when its stored start minute is already past, or
                        // when it was sent on an earlier day than the next notify date.
                        if(Integer.parseInt(alarm.Value) < nowMinutes || timeUntil(alarm.SendDate, true) > 0){
                            shouldDelete = true;
                        }
                        if(shouldDelete || new SessionsHelper(c).getSessionByAccounting(alarm.ItemID) == null){
                            cancelAlarm(c, alarm.AlarmID);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Runs when any of the three session settings is on, whatever notificationsEnabled says. Each
     * of today's sessions is classed by remaining count: 0 is the last session, 1 the one before
     * last, anything else an ordinary session. Each class is then checked against its own setting.
     * Errors anywhere are logged and end the whole pass.
     */
    private static void generateSessionNotifications(Context c){
        boolean anyEnabled =
                AppConstants.SettingKey.NSession.getBooleanValue(c) ||
                AppConstants.SettingKey.NBeforeLastSession.getBooleanValue(c) ||
                AppConstants.SettingKey.NLastSession.getBooleanValue(c);
        if(anyEnabled){
            try{
                Log.i("Notification","Sessions");
                List<Sessions> sessions = new SessionsHelper(c).getSessionsByDate(new Date());
                if(sessions.size() > 0){
                    int rate = AppConstants.SettingKey.NSessionRefresh.getIntValue(c);
                    for (Sessions session: sessions) {
                        boolean on = false;
                        AppConstants.SettingKey key = AppConstants.SettingKey.NSession;
                        AppConstants.DataType type = AppConstants.DataType.Session;
                        if(session.SessionRemain == 0){
                            type = AppConstants.DataType.LastSession;
                            key = AppConstants.SettingKey.NLastSession;
                        }else if(session.SessionRemain == 1){
                            type = AppConstants.DataType.BeforeLastSession;
                            key = AppConstants.SettingKey.NBeforeLastSession;
                        }
                        // These locals hide the static fields of the same names, so the session
                        // rules do not change the general ones.
                        int timeType = AppConstants.SettingKey.NSessionTimeType.getIntValue(c);
                        int timeWindow = AppConstants.SettingKey.NSessionTime.getIntValue(c);
                        if(timeType == 1) //Before
                            timeWindow = session.TFrom - timeWindow;
                        // With start 600 and window 570, times from 570 to 600 inclusive qualify;
                        // after the start nothing is shown.
                        on = timeWindow <= nowMinutes && session.TFrom >= nowMinutes; //show if notification time has come and session is in future
                        if(key.getBooleanValue(c) && on) { //if notification type is enabled and it is in time range
                            AlarmDatabase alarmDatabase = new AlarmDatabase(c);
                            Alarms a = alarmDatabase.getAlarmByItem(session.StudentAccountingID, type);
                            if (a == null) {
                                String master = session.Master;
                                String className = session.ClassName.replace("کلاس", "");
                                String subExtra = AppUtils.formatMinutes(session.TFrom);
                                String content = c.getResources().getString(R.string.n_session_content, subExtra, className, master);
                                String title = c.getResources().getString(R.string.n_session_title, className);

                                // The start minute is stored as Value and checked later by
                                // refreshAlarm and removeExpiredAlarms.
                                int newID = alarmDatabase.insertAlarm(title, content, type.getCode(), session.StudentAccountingID, nextNotifyTime, session.TFrom + "");
                                if (newID > 0) {
                                    pendingNotifications.add(new NotificationItem(newID, title, content, "", R.drawable.ic_notification_logo, type, session.TFrom + ""));
                                }
                            } else {
                                refreshAlarm(a, alarmDatabase, rate);
                            }
                        }
                    }
                }
            }catch(Exception ex){
                Log.e("Error", ex.getMessage());
            }
        }
    }

    /**
     * One alarm per negative document, keyed by DocumentID. The amount goes into Value and tag, so
     * summarize can add the amounts for a merged Account notification. Errors are logged and stop
     * the rest of the list.
     */
    private static void generateDeptorNotifications(Context c) {
        if(AppConstants.SettingKey.NDeptor.getBooleanValue(c)) {
            if (notificationsEnabled) {
                DocumentDatabase documentDatabase = new DocumentDatabase(c);
                try {
                    List<Document> deptors = documentDatabase.getNegativeDocuments();
                    for (Document dep : deptors) {
                        AppConstants.DataType dataType = AppConstants.DataType.Account;
                        AlarmDatabase alarmDatabase = new AlarmDatabase(c);
                        Alarms a = alarmDatabase.getAlarmByItem(dep.DocumentID, dataType);
                        if (a == null) {
                            String content = c.getResources().getString(R.string.n_deptor_content, AppUtils.formatNumber(dep.Amount), dep.Descriptions);
                            String title = c.getResources().getString(R.string.n_deptor_title);
                            int newID = alarmDatabase.insertAlarm(title, content, dataType.getCode(), dep.DocumentID, nextNotifyTime, dep.Amount + "");
                            if (newID > 0)
                                pendingNotifications.add(new NotificationItem(newID, title, content, "", R.drawable.ic_notification_logo, dataType, dep.Amount + ""));
                        } else {
                            refreshAlarm(a, alarmDatabase);
                        }
                    }
                } catch (Exception ex) {
                    Log.e("Error", ex.getMessage());
                }
            }
        }
    }

    /**
     * One alarm per class with pending sessions. The class name is stored as Value and tag, so
     * merged Extend text can list the names.
     */
    private static void generateExtendNotifications(Context c){
        if(AppConstants.SettingKey.NExtend.getBooleanValue(c)){
            if(notificationsEnabled){
                ClassDatabase classDatabase = new ClassDatabase(c);
                List<SCItem> extendables = classDatabase.getClassesPendingSessions();
                AppConstants.DataType dataType = AppConstants.DataType.Extend;
                AlarmDatabase alarmDatabase = new AlarmDatabase(c);
                for (SCItem item:extendables) {
                    // Using the parent class id, when there is one, makes a class and its
                    // extensions share a single alarm.
                    int DataID = item.ParentID > 0 ? item.ParentID : item.StudentClassID;
                    Alarms a = alarmDatabase.getAlarmByItem(DataID, dataType);
                    if(a == null){
                        String master = item.Master;
                        String className = item.Name.replace("کلاس", "");
                        String content = c.getResources().getString(R.string.n_extend_content,className,master);
                        String title = c.getResources().getString(R.string.n_extend_title,className);

                        int newID = 0;
                        if (a == null){
                            newID = alarmDatabase.insertAlarm(title, content, dataType.getCode(), DataID, nextNotifyTime, className);
                        }
                        else{
                            newID = a.AlarmID;
                        }
                        if(newID > 0){
                            pendingNotifications.add(new NotificationItem(newID, title, content,"", R.drawable.ic_notification_logo, dataType, className));
                        }
                    }else{
                        refreshAlarm(a, alarmDatabase);
                    }
                }
            }
        }
    }

    /**
     * The badge shows unseen alarms, so seen or deleted ones leave the count. This is why
     * dismissals mark alarms seen before publishing.
     */
    private static void updateBadge(Context c){
        Log.i("Badge", "Start");
        AlarmDatabase alarmDatabase = new AlarmDatabase(c);
        List<Alarms> unseenAlarms = alarmDatabase.getUnseenAlarms();
        int unseenCount = unseenAlarms.size();
        ShortcutBadger.applyCount(c, unseenCount);
        Log.i("Badge", "" + unseenCount);
    }

}
