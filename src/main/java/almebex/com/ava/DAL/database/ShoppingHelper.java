/*
 * Manages shopping header rows in the Shoppings table and, on deletion, the matching rows in
 * ShoppingDetails. Lists can hold all records or only unpaid ones (Payed=0), newest first.
 * replaceShoppings refreshes records: it deletes each one by ShoppingID, which also drops its
 * details, and then inserts the new header row.
 */
package almebex.com.ava.DAL.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.DAL.DataTypes.ShoppingItem;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

/**
 * onDowngrade is not overridden, so SQLiteOpenHelper's default, throwing on a version decrease,
 * applies to this helper.
 */
public class ShoppingHelper extends SQLiteOpenHelper {

    String tableName = "Shoppings";

    public ShoppingHelper(Context context) {
        super(context, context.getString(R.string.DBName), null, context.getResources().getInteger(R.integer.DBVersion));
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * With f true every record is returned; with f false only rows with Payed=0. Rows with equal
     * MainDate are ordered by the higher ShoppingID first.
     */
    public List<ShoppingItem> getShoppings(boolean f) {

        List<ShoppingItem> shoppings = new ArrayList(200);
        SQLiteDatabase database = this.getReadableDatabase();

        String sql = "select * from " + tableName +
                (f ? "" : " Where Payed=0") +
                " Order by MainDate DESC,ShoppingID DESC";

        Cursor s = database.rawQuery(sql, null);
        s.moveToFirst();

        while (!s.isAfterLast()) {

            ShoppingItem shopping = new ShoppingItem(s);
            shoppings.add(shopping);
            s.moveToNext();
        }
        s.close();

        return shoppings;
    }

    public void insertShoppings(List<ShoppingItem> shoppings) {

        SQLiteDatabase database = this.getWritableDatabase();

        for (ShoppingItem so : shoppings) {

            ContentValues values = new ContentValues();

            for (int i = 0; i < so.getPropertyCount(); i++) {
                values.put(so.getName(i), AppUtils.toStringOrEmpty(so.getProperty(i)));
            }


            database.insert(tableName, null, values);


        }
    }

    public boolean deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(tableName, null, null) > 0;
    }

    /**
     * Detail rows are deleted before the header, so a removed shopping leaves no details behind.
     * The result reports only whether a header row was deleted, so an id that has details but no
     * header returns false.
     */
    public boolean deleteShopping(long shoppingId) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("ShoppingDetails", " ShoppingID=?", new String[]{"" + shoppingId});

        return db.delete(tableName, " ShoppingID=?", new String[]{"" + shoppingId}) > 0;

    }

    /**
     * Precondition: a row with this ShoppingID exists, since the item is built from the cursor
     * right after moveToFirst.
     */
    public ShoppingItem getShopping(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + tableName + " where ShoppingID=?";

        Cursor s = db.rawQuery(sql, new String[]{id + ""});
        s.moveToFirst();
        ShoppingItem shopping = new ShoppingItem(s);
        s.close();
        return shopping;
    }

    /**
     * For each item, deleteShopping first removes its old header row and all its detail rows, then
     * the new header is inserted; details are not written back here. deleteShopping's
     * getWritableDatabase call returns the same open database that SQLiteOpenHelper has cached.
     */
    public void replaceShoppings(List<ShoppingItem> shoppings) {
        SQLiteDatabase database = this.getWritableDatabase();

        for (ShoppingItem so : shoppings) {
            deleteShopping(so.ShoppingID);

            ContentValues values = new ContentValues();

            for (int i = 0; i < so.getPropertyCount(); i++) {

                values.put(so.getName(i), AppUtils.toStringOrEmpty(so.getProperty(i)));
            }

            database.insert(tableName, null, values);
        }
    }
}
