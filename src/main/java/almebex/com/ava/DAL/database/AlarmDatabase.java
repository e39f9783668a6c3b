/*
 * Stores and queries alarm records in the "Alarms" table of the app's shared SQLite database,
 * whose name and version come from string and integer resources. The schema callbacks are left
 * empty. insertAlarm creates each alarm as unseen (Status 0, no SeenDate, ParentID 0), and
 * updateParentIds can group alarms by giving them a common ParentID. Alarms leave the unseen set
 * through markSeen, markSeenByItem, markParentSeen or readAndMarkAlarm. Read methods walk a cursor
 * from the first row to the last, build an Alarms object from each row and close the cursor before
 * returning.
 */
package almebex.com.ava.DAL.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import almebex.com.ava.DAL.DataTypes.Alarms;
import almebex.com.ava.Helper.AppConstants.DataType;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class AlarmDatabase extends SQLiteOpenHelper {

    /**
     * Every query here targets this table. The name is concatenated into the SQL text, while row
     * values are passed as bound arguments.
     */
    String tableName = "Alarms";
    /**
     * Every database helper in this package passes the same resource name and version, so they all
     * open one shared file.
     */
    public AlarmDatabase(Context context) {
        super(context, context.getString(R.string.DBName), null, context.getResources().getInteger(R.integer.DBVersion));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }
    private Alarms cursorToAlarm(Cursor cursor) {
        return new Alarms(cursor);
    }

    /**
     * Sets Status to 1 for the given AlarmID but, unlike markSeen, leaves SeenDate untouched.
     * Returns true when at least one row changed. Only readAndMarkAlarm calls it.
     */
    private boolean markDone(long itemID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Status",1);
        int result = db.update(tableName, values, " AlarmID=? ", new String[]{itemID+""});
        return result> 0;
    }

    /**
     * Inserts a new unseen alarm with SendDate formatted by AppUtils.formatDateTime. Returns the
     * new row id narrowed to int, or -1 when SQLiteDatabase.insert fails.
     */
    public int insertAlarm(String title,String content,int type,long itemID, Date sendDate,String value){

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("Title",title);
        values.put("Content",content);
        values.put("SendDate", AppUtils.formatDateTime(sendDate));
        values.putNull("SeenDate");
        values.put("Type",type);
        values.put("Status",0);
        values.put("ItemID",itemID);
        values.put("ParentID",0);

        values.put("Value",value);


        long row = sqLiteDatabase.insert(tableName, null, values);
        return (int)row;
    }

    /**
     * Returns unseen alarms whose ParentID is not negative and whose SendDate is at or after
     * today. The stored formatDateTime text is compared as text with today's formatDateOnly
     * string, so the result depends on those two formats ordering the same way. On an empty result
     * the cursor is already after the last row, so the loop does not run and the list is empty.
     */
    public List<Alarms> getDueAlarms()
    {
        List<Alarms> l = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " Where ParentID >= 0 and Status=0 and SendDate>=?", new String[]{AppUtils.formatDateOnly(new Date())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            l.add(new Alarms(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return l;
    }
    /**
     * Applies the same filter as getDueAlarms, narrowed to the code of the given DataType, which
     * is bound as a string.
     */
    public List<Alarms> getDueAlarmsByType(DataType type)
    {
        List<Alarms> l = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " Where Type=? and ParentID >= 0 and Status=0 and SendDate>=?", new String[]{type.getCode()+"",AppUtils.formatDateOnly(new Date())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            l.add(new Alarms(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return l;
    }
    /**
     * Writes the same ParentID onto each listed alarm, one UPDATE per ID with shared
     * ContentValues. IDs without a row are skipped and an empty list changes nothing. The updates
     * are not in one transaction, so a failure midway keeps the earlier changes.
     */
    public void updateParentIds(List<Integer> childrenIds, int parentId) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ParentID", parentId);

        for (int ID : childrenIds) {
            database.update(tableName, values, " AlarmID=? ", new String[]{ID+""});
        }
    }
    /**
     * Deletes by AlarmID and returns true only when a row was actually removed.
     */
    public boolean deleteAlarm(int alarmId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        int res = db.delete(tableName,"AlarmID=?",new String[]{alarmId+""});
        return res>0;
    }
    /**
     * Rewrites title, content, send date and value, and resets the alarm to unseen, so an edited
     * alarm shows up again in the due and unseen queries. Type, ItemID and ParentID keep their
     * stored values.
     */
    public boolean updateAlarm(int alarmId,Date date,String title,String content,String value)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("Title",title);
        values.put("Content",content);
        values.put("SendDate",AppUtils.formatDateTime(date));
        values.put("Status",0);
        values.putNull("SeenDate");
        values.put("Value",value);

        int result = db.update(tableName, values," AlarmID=? ", new String[]{alarmId+""});

        return result>0;
    }
    /**
     * Marks every alarm tied to this item and type as seen at the current time, which may be
     * several rows. Returns true when any row changed.
     */
    public boolean markSeenByItem(long itemID,DataType dataType)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Status",1);
        values.put("SeenDate", AppUtils.formatDateTime(new Date()));
        int result = db.update(tableName, values, " ItemID=? and Type=?", new String[]{itemID+"",dataType.getCode()+""});

        return result> 0;
    }
    public List<Alarms> getUnseenAlarms ()
    {
        List<Alarms> l =new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Status appears in ORDER BY, but the WHERE clause fixes it at 0, so rows are in effect
        // ordered by SendDate text, newest first.
        Cursor cursor = db.rawQuery("select * from " + tableName + " Where Status=0 Order BY Status, SendDate DESC ", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                l.add(cursorToAlarm(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return l;
    }
    /**
     * Returns the first row matching type and item, or null when none match. If several alarms
     * share an item and type, SQLite decides which one comes first.
     */
    public Alarms getAlarmByItem(long itemID,DataType dataType)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + tableName + " Where Type=? and ItemID=?", new String[]{dataType.getCode()+"",itemID+""});
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        Alarms alarm = cursorToAlarm(cursor);
        cursor.close();
        return alarm;
    }

    /**
     * Marks one alarm as seen by setting Status 1 and SeenDate to now.
     */
    public boolean markSeen (int alarmID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Status",1);
        values.put("SeenDate", AppUtils.formatDateTime(new Date()));
        int result = db.update(tableName, values, " AlarmID=? ", new String[]{alarmID+""});

        return result>0;
    }
    /**
     * Marks as seen the alarms whose ParentID equals parentID, that is, the children grouped by
     * updateParentIds. The row whose AlarmID is parentID is changed only if its own ParentID also
     * holds that value.
     */
    public boolean markParentSeen (int parentID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Status",1);
        values.put("SeenDate", AppUtils.formatDateTime(new Date()));
        int result = db.update(tableName, values, " ParentID=? ", new String[]{parentID+""});

        return result>0;
    }
    public Alarms getAlarm (int alarmID)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + tableName + " Where AlarmID=?", new String[]{alarmID+""});
        cursor.moveToFirst();
        Alarms alarm;
        if (cursor.getCount() > 0)
            alarm = cursorToAlarm(cursor);
        else
            alarm = null;
        cursor.close();
        return alarm;
    }
    /**
     * Returns the long in column index 7 of the matching alarm and marks that alarm done. Returns
     * 0 when no row matches, and also when alarmID is 0, in which case no query runs at all.
     */
    public long readAndMarkAlarm (int alarmID)
    {
        long itemID = 0;

        if (alarmID != 0)
        {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " Where AlarmID=?", new String[]{alarmID + ""});
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                markDone(alarmID);
                // The value is read by position, so it relies on select * returning the columns in
                // their declared order. Adding or reordering columns would change which value
                // comes back.
                itemID = cursor.getLong(7);
            }
            cursor.close();
        }

        return itemID;
    }
}
