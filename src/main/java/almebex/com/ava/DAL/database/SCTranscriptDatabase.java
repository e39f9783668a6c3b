/*
 * Reads and writes the "SCTranscripts" table of the shared SQLite database, whose rows belong to a
 * class through StudentClassID. insertTranscripts stores each record property by property as text,
 * and getTranscriptsByClass returns one class's rows in SCTranscriptID order. ClassDatabase
 * removes these rows when it deletes or replaces classes.
 */
package almebex.com.ava.DAL.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.DAL.DataTypes.SCTranscript;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class SCTranscriptDatabase extends SQLiteOpenHelper {

    String tableName = "SCTranscripts";
    public SCTranscriptDatabase(Context context) {
        super(context, context.getString(R.string.DBName), null, context.getResources().getInteger(R.integer.DBVersion));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    private SCTranscript cursorToTranscript(Cursor cursor) {
        return new SCTranscript(cursor);
    }

    /**
     * Returns rows in ascending SCTranscriptID order. When the class has no transcripts, the list
     * is empty, never null.
     */
    public List<SCTranscript> getTranscriptsByClass(int StudentClassID) {
        List<SCTranscript> l = new ArrayList<>(200);
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where StudentClassID=? Order BY SCTranscriptID",new String[]{StudentClassID+""});
        cursor.moveToFirst();

        if (cursor.getCount() > 0)
        {
            while (!cursor.isAfterLast()) {
                l.add(cursorToTranscript(cursor));
                cursor.moveToNext();

            }

        }
        cursor.close();
        return l;
    }
    /**
     * Inserts one row per transcript, turning each property into text under its property name.
     * Existing rows are kept, and after ClassDatabase.replaceClasses this is how a class's
     * transcripts come back. The inserts are not in one transaction, so an error midway keeps the
     * earlier rows.
     */
    public void insertTranscripts(List<SCTranscript> records){
        SQLiteDatabase database = this.getWritableDatabase();

        for (SCTranscript classTranscript : records) {
            ContentValues values = new ContentValues();
            for (int j = 0; j < classTranscript.getPropertyCount(); j++) {
                String name = classTranscript.getName(j);
                String value = AppUtils.toStringOrEmpty(classTranscript.getProperty(j));
                values.put(name, value);
            }
            database.insert(tableName, null, values);
        }
    }

};
