/*
 * Reads and appends rows of the Sessions table, rebuilding each row as a Sessions object straight
 * from the cursor. Lookups filter by class or by accounting id. They can also filter by a Date
 * formatted with AppUtils.formatDateOnly to match the MainDate text, optionally narrowed to start
 * times at or after a given value. insertSessions stores every property of each object as text in
 * a column of the same name.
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

import almebex.com.ava.DAL.DataTypes.Sessions;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class SessionsHelper extends SQLiteOpenHelper {

    String tableName = "Sessions";

    public SessionsHelper(Context context) {
        super(context, context.getString(R.string.DBName), null, context.getResources().getInteger(R.integer.DBVersion));
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }


    private Sessions readSession(Cursor s) {
        return new Sessions(s);
    }

    public List<Sessions> getSessionsByClass(int classID) {
        // The 200 is only an initial capacity; the list grows as needed. Unlike the date lookups,
        // this method returns null instead of an empty list when the class has no sessions.
        List<Sessions> sessions = new ArrayList(200);
        SQLiteDatabase database = this.getReadableDatabase();

        String sql = "select * from " + tableName +
                " where StudentClassID=?";

        Cursor s = database.rawQuery(sql, new String[]{classID + ""});

        s.moveToFirst();

        while (!s.isAfterLast()) {
            Sessions session = readSession(s);
            sessions.add(session);
            s.moveToNext();
        }
        s.close();

        return sessions.size() <= 0 ? null : sessions;

    }

    public List<Sessions> getSessionsByDate(Date date) {
        List<Sessions> sessions = new ArrayList(200);
        SQLiteDatabase database = this.getReadableDatabase();
        // The match is plain string equality, so MainDate must be stored in exactly the format
        // formatDateOnly produces.
        String dateOnly = AppUtils.formatDateOnly(date);

        String sql = "select * from " + tableName
                + " Where  MainDate=? ";

        Cursor s = database.rawQuery(sql, new String[]{dateOnly});

        s.moveToFirst();

        while (!s.isAfterLast()) {
            Sessions session = new Sessions(s);
            sessions.add(session);
            s.moveToNext();
        }
        s.close();

        return sessions;

    }

    /**
     * Same date match as getSessionsByDate, narrowed to sessions whose TFrom is at least from, so
     * a session starting exactly at from is included; from is passed as text like every bound
     * argument here.
     */
    public List<Sessions> getSessionsByDateFrom(Date date, int from) {
        List<Sessions> sessions = new ArrayList(200);
        SQLiteDatabase database = this.getReadableDatabase();
        String dateOnly = AppUtils.formatDateOnly(date);

        String sql = "select * from " + tableName
                + " Where  MainDate=? and TFrom>=?";

        Cursor s = database.rawQuery(sql, new String[]{dateOnly, from + ""});

        s.moveToFirst();

        while (!s.isAfterLast()) {
            Sessions session = new Sessions(s);
            sessions.add(session);
            s.moveToNext();
        }
        s.close();

        return sessions;
    }

    /**
     * Returns the first matching row, or null when none matches; any further matches are ignored.
     */
    public Sessions getSessionByAccounting(long sAccountingID) {

        SQLiteDatabase database = this.getReadableDatabase();

        String sql = "select * from " + tableName +
                " where StudentAccountingID=?";

        Cursor s = database.rawQuery(sql, new String[]{sAccountingID + ""});

        s.moveToFirst();
        Sessions session = s.getCount() > 0 ? readSession(s) : null;
        s.close();
        return session;
    }

    /**
     * Plain inserts with no duplicate check, so inserting a session again adds another row unless
     * the table's own constraints make insert fail.
     */
    public void insertSessions(List<Sessions> sessions) {
        SQLiteDatabase database = this.getWritableDatabase();

        for (Sessions so : sessions) {

            ContentValues values = new ContentValues();

            for (int i = 0; i < so.getPropertyCount(); i++) {
                values.put(so.getName(i), AppUtils.toStringOrEmpty(so.getProperty(i)));
            }

            database.insert(tableName, null, values);

        }
    }
}
