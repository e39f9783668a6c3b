/*
 * Reads and writes the "SATranscripts" table of the shared SQLite database, whose rows are tied to
 * a student accounting record through StudentAccountingID. insertTranscripts stores each record
 * property by property as text, and getTranscriptsByAccount returns one account's rows in
 * SATranscriptID order. ClassDatabase deletes these rows when it deletes classes.
 */
package almebex.com.ava.DAL.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.DAL.DataTypes.SATranscript;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class SATranscriptDatabase extends SQLiteOpenHelper {
    String tableName = "SATranscripts";
    public SATranscriptDatabase(Context context) {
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
    private SATranscript cursorToTranscript(Cursor cursor) {
        return new SATranscript(cursor);
    }

    /**
     * Returns rows in ascending SATranscriptID order. When the account has no transcripts, the
     * list is empty, never null.
     */
    public List<SATranscript> getTranscriptsByAccount(long StudentAccountingID) {
        List<SATranscript> l = new ArrayList<>(200);
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where StudentAccountingID=? Order BY SATranscriptID",new String[]{StudentAccountingID+""});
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
     * Existing rows are kept, so loading the same records twice stores them twice unless the
     * table's keys reject them. The inserts are not in one transaction, so an error midway keeps
     * the earlier rows.
     */
    public void insertTranscripts(List<SATranscript> records){
        SQLiteDatabase database = this.getWritableDatabase();
        for (SATranscript transcript : records) {
            ContentValues values = new ContentValues();
            for (int j = 0; j < transcript.getPropertyCount(); j++) {
                String name = transcript.getName(j);
                String value = AppUtils.toStringOrEmpty(transcript.getProperty(j));
                values.put(name, value);
            }

            database.insert(tableName, null, values);
        }
    }

};
