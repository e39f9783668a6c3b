/*
 * Manages the "Classes" table of the shared SQLite database, plus the dependent rows in Sessions,
 * SCTranscripts and SATranscripts that are removed along with a class. Classes form a two-level
 * tree through ParentID, where 0 marks a top-level class. Queries pick top-level rows, a class
 * with its direct children, or active rows by End date and Archive flag. Pending-session checks
 * look in Sessions for entries with SessionRemain 0 dated before today. Inserts copy each SCItem
 * property as text, and replaceClasses deletes a class before inserting it again.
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

import almebex.com.ava.DAL.DataTypes.SCItem;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class ClassDatabase extends SQLiteOpenHelper {
    String tableName = "Classes";

    public ClassDatabase(Context context) {
        super(context, context.getString(R.string.DBName), null, context.getResources().getInteger(R.integer.DBVersion));
    }

    /**
     * isParent is unboxed, so passing null throws NullPointerException. True returns top-level
     * classes, archived ones included, ordered by Archive and then End ascending. False returns
     * any row with End on or after today's formatDateOnly text and Archive 0, latest End first.
     */
    public List<SCItem> getClasses(Boolean isParent) {
        List<SCItem> l = new ArrayList<>(200);
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor;

        String today = AppUtils.formatDateOnly(new Date());

        if (isParent)
            cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where parentID = 0 Order by Archive,End", null);
        else
            cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where End>=? and Archive=0 order by End DESC", new String[]{today});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            l.add(new SCItem(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return l;
    }
    /**
     * Writes one row per SCItem, with properties stored as text under their property names. No
     * existing rows are removed; replaceClasses is the variant that deletes first.
     */
    public void insertClasses(List<SCItem> records) {
        SQLiteDatabase database = this.getWritableDatabase();
        for (SCItem sc : records) {
            ContentValues values = new ContentValues();
            for (int j = 0; j < sc.getPropertyCount(); j++) {
                String name = sc.getName(j);
                String value = AppUtils.toStringOrEmpty(sc.getProperty(j));
                values.put(name, value);
            }

            database.insert(tableName, null, values);
        }
    }
    /**
     * Empties the three dependent tables before Classes. The result reflects only deleted class
     * rows, so it is false when Classes was already empty.
     */
    public boolean deleteAll() {
        SQLiteDatabase database = this.getWritableDatabase();

        database.delete("Sessions",null,null);
        database.delete("SCTranscripts",null,null);
        database.delete("SATranscripts",null,null);

        int count = database.delete(tableName, null, null);

        if (count > 0)
            return true;
        else
            return false;
    }
    /**
     * SATranscripts are found through this class's Sessions rows, so they must be deleted before
     * Sessions, or the subquery would match nothing and leave them behind. Only rows with this
     * exact StudentClassID go; child classes stay.
     */
    public boolean deleteClass(int studentClassID) {
        SQLiteDatabase database = this.getWritableDatabase();

        database.delete("SATranscripts"," StudentAccountingID in (select StudentAccountingID from Sessions where StudentClassID=?)",new String[]{studentClassID+""});
        database.delete("Sessions"," StudentClassID=?",new String[]{studentClassID+""});
        database.delete("SCTranscripts"," StudentClassID=?",new String[]{studentClassID+""});
        int count = database.delete(tableName, " StudentClassID=?",new String[]{studentClassID+""});

        if (count > 0)
            return true;
        else
            return false;
    }
    /**
     * Returns unarchived classes with at least one session whose SessionRemain is 0 and whose
     * MainDate text is before today's date string.
     */
    public List<SCItem> getClassesPendingSessions() {

        List<SCItem> l = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String today = AppUtils.formatDateOnly(new Date());

        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where StudentClassID in (select StudentClassID from Sessions where SessionRemain=0 and MainDate<?)and Archive=0", new String[]{today});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            l.add(new SCItem(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return l;
    }
    /**
     * Returns the class itself and its direct children, unarchived first, then by End and Start,
     * newest first. Returns null rather than an empty list when nothing matches.
     */
    public List<SCItem> getClassTree (int classId)
    {
        List<SCItem> l = new ArrayList<>(200);
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where ParentID=? or StudentClassID=? Order By Archive,End desc,Start desc", new String[]{classId + "", classId + ""});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            l.add(new SCItem(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        if (l.size() > 0)
        {
            return l;
        }
        else
        {
            return null;
        }
    }
    /**
     * For each record, deleteClass first removes any class with that StudentClassID together with
     * its sessions and transcripts, and then the new row is inserted. Those dependent rows are not
     * restored here.
     */
    public void replaceClasses(List<SCItem> records) {
        SQLiteDatabase database = this.getWritableDatabase();
        for (SCItem sc : records) {
            deleteClass(sc.StudentClassID);
            ContentValues values = new ContentValues();
            for (int j = 0; j < sc.getPropertyCount(); j++) {
                String name = sc.getName(j);
                String value = AppUtils.toStringOrEmpty(sc.getProperty(j));
                values.put(name, value);
            }

            database.insert(tableName, null, values);
        }
    }

    public SCItem getClassById(int classId) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where  StudentClassID=?", new String[]{classId + ""});
        cursor.moveToFirst();
        SCItem item;
        if (cursor.getCount() > 0)
            item = new SCItem(cursor);
        else
            item = null;
        cursor.close();
        return item;
    }
    /**
     * True when neither the class nor any direct child is an unarchived class with a past session
     * whose SessionRemain is 0. It uses the same condition as getClassesPendingSessions.
     */
    public boolean hasNoPendingSessions(int classId ) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String today = AppUtils.formatDateOnly(new Date());

        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where StudentClassID in (select StudentClassID from Sessions where SessionRemain=0 and MainDate<?)and Archive=0 and (StudentClassID=? or ParentID=?)", new String[]{today,classId+"",classId+""});

        cursor.moveToFirst();
        boolean noPending;
        if (cursor.getCount() == 0)
            noPending = true;
        else
            noPending = false;
        cursor.close();
        return noPending;
    }
    /**
     * Returns the TotalEnd text of the class, or an empty string when no class has this ID.
     */
    public String getTotalEnd(int ID)
    {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        Cursor cursor = sqLiteDatabase.rawQuery("select TotalEnd from " + tableName + " where StudentClassID=?", new String[]{ID+""});

        cursor.moveToFirst();
        String totalEnd;
        if (cursor.getCount() > 0)
            totalEnd = cursor.getString(0);
        else
            totalEnd = "";
        cursor.close();
        return totalEnd;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
