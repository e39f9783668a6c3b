/*
 * Gives key/value access to the Settings table, where Code is the key and Value holds the setting.
 * Settings are bulk-loaded by insertSettings and can be cleared with deleteAll. Individual values
 * are read as text or as an int, or overwritten by code.
 */
package almebex.com.ava.DAL.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import almebex.com.ava.DAL.DataTypes.Setting;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class SettingsHelper extends SQLiteOpenHelper {

    String tableName = "Settings";

    public SettingsHelper(Context context) {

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


    /**
     * Reads Value from the first row whose Code equals key. The cursor is closed in finally, so it
     * is released even when reading the column throws.
     */
    public String getValue(String key) throws Exception {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor s = database.rawQuery("select Value from " + tableName +
                " where Code=?", new String[]{key});

        s.moveToFirst();

        try {
            if (s != null)
                return s.getString(0);
            else
                return "";
        } finally {
            s.close();
        }
    }

    /**
     * Each Setting becomes one row whose columns are named by getName(i), with values stored as
     * text via AppUtils.toStringOrEmpty.
     */
    public void insertSettings(List<Setting> settings) {

        SQLiteDatabase database = this.getWritableDatabase();

        for (Setting so : settings) {

            ContentValues values = new ContentValues();

            for (int i = 0; i < so.getPropertyCount(); i++) {
                values.put(so.getName(i), AppUtils.toStringOrEmpty(so.getProperty(i)));
            }

            database.insert(tableName, null, values);

        }
    }

    /**
     * Returns true only when at least one setting was removed.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(tableName, null, null) > 0;
    }

    /**
     * Changes only existing rows: it returns false when no row has this code, and no new setting
     * is created.
     */
    public boolean updateValue(String code, String value) {

        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("Value", value);

        return database.update(tableName, values, " Code=? ", new String[]{code}) > 0;
    }

    /**
     * Returns 0 when no row has this code, so a stored 0 and a missing key look the same.
     * Otherwise getInt reads the Value column, and SQLite converts stored text to an integer.
     */
    public int getIntValue(String key) throws Exception {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor s = database.rawQuery("select Value from " + tableName +
                " where Code=?", new String[]{key});

        int value = s.moveToFirst() ? s.getInt(0) : 0;
        s.close();
        return value;
    }
}
