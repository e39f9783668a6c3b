/*
 * Keeps the "Banners" table of the shared SQLite database. insertBanners writes a batch,
 * getBanners reads every row back and deleteAll empties the table. Each record is stored field by
 * field, with column names and text values taken from the record's property list, so the columns
 * must match those property names.
 */
package almebex.com.ava.DAL.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.DAL.DataTypes.Banner;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class BannerDatabase extends SQLiteOpenHelper {

    String tableName = "Banners";
    public BannerDatabase(Context context) {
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
    private Banner cursorToBanner(Cursor cursor) {
        return new Banner(cursor);
    }

    /**
     * Inserts one row per record, turning each property into text through
     * AppUtils.toStringOrEmpty. An empty list inserts nothing. The inserts are not in one
     * transaction, so an error midway keeps the rows already written.
     */
    public void insertBanners(List<Banner> records){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        for (Banner record : records) {
            ContentValues values = new ContentValues();
            for (int j = 0; j < record.getPropertyCount(); j++) {
                String name = record.getName(j);
                String value = AppUtils.toStringOrEmpty(record.getProperty(j));
                values.put(name, value);
            }
            sqLiteDatabase.insert(tableName, null, values);
        }
    }

    /**
     * Returns true only for a positive deleted-row count, so it is false when the table was
     * already empty.
     */
    public boolean deleteAll(){
        SQLiteDatabase database = this.getWritableDatabase();
        int count = database.delete(tableName, null, null);
        if (count > 0){
            return true;
        } else {
            return false;
        }
    }
    public List<Banner> getBanners() {
        // The 200 is only the starting capacity; every row is returned, however many there are.
        List<Banner> l = new ArrayList<>(200);
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName,null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
        {
            while (!cursor.isAfterLast()) {
                l.add(cursorToBanner(cursor));
                cursor.moveToNext();
            }

        }
        cursor.close();
        return l;
    }

}
