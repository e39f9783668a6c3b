/*
 * Stores the line items of a shopping record in the ShoppingDetails table, keyed by ShoppingID.
 * Callers insert details in bulk and read them back either as full ShoppingDetailsItem objects or
 * as just their Name values for one shopping id.
 */
package almebex.com.ava.DAL.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.DAL.DataTypes.ShoppingDetailsItem;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

/**
 * onDowngrade is not overridden here, so SQLiteOpenHelper's default applies, which throws when the
 * stored version is higher than the resource version.
 */
public class ShoppingDetailsHelper extends SQLiteOpenHelper {

    String tableName = "ShoppingDetails";


    public ShoppingDetailsHelper(Context context) {
        super(context, context.getString(R.string.DBName), null, context.getResources().getInteger(R.integer.DBVersion));
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }


    /**
     * Returns an empty list, never null, when the shopping id has no details.
     */
    public List<ShoppingDetailsItem> getDetailsByShopping(long shoppingID) {
        List<ShoppingDetailsItem> details = new ArrayList(200);
        SQLiteDatabase database = this.getReadableDatabase();
        String sql = "select * from " + tableName + " where ShoppingID=?";

        Cursor s = database.rawQuery(sql, new String[]{shoppingID + ""});

        s.moveToFirst();

        while (!s.isAfterLast()) {
            ShoppingDetailsItem detail = new ShoppingDetailsItem(s);
            details.add(detail);
            s.moveToNext();
        }
        s.close();

        return details;
    }

    /**
     * One row per item, with columns named by getName(i) and values stored as text; there is no
     * duplicate check and no transaction.
     */
    public void insertDetails(List<ShoppingDetailsItem> details) {
        SQLiteDatabase database = this.getWritableDatabase();

        for (ShoppingDetailsItem x : details) {

            ContentValues values = new ContentValues();

            for (int i = 0; i < x.getPropertyCount(); i++) {
                values.put(x.getName(i), AppUtils.toStringOrEmpty(x.getProperty(i)));
            }

            database.insert(tableName, null, values);
        }
    }

    /**
     * Only Name is selected, so column index 0 is the name. No ORDER BY is given, so the order is
     * whatever SQLite returns.
     */
    public List<String> getNamesByShopping(long shoppingID) {
        List<String> names = new ArrayList(200);

        SQLiteDatabase database = this.getReadableDatabase();

        String sql = "select Name from " + tableName + " where ShoppingID=?";

        Cursor s = database.rawQuery(sql, new String[]{shoppingID + ""});

        s.moveToFirst();

        while (!s.isAfterLast()) {
            names.add(s.getString(0));
            s.moveToNext();
        }
        s.close();

        return names;
    }
}
