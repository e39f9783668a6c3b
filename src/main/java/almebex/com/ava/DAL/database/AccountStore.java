/*
 * Reads and writes rows of the Accounts table, splitting a document's rows by the Discount column:
 * sumDiscounts totals the discount rows and getAccounts returns the rest. It opens the same
 * database name and version as AppDatabaseHelper, and its lifecycle callbacks are empty, so the
 * table's schema comes from AppDatabaseHelper.onCreate.
 */
package almebex.com.ava.DAL.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.DAL.DataTypes.Account;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class AccountStore extends SQLiteOpenHelper
{
    String tableName = "Accounts";

    public AccountStore(Context context)
    {
        super(context, context.getString(R.string.DBName), null, context.getResources().getInteger(R.integer.DBVersion));
    }

    private Account toAccount(Cursor cursor)
    {
        return new Account(cursor);
    }

    public Long sumDiscounts(long documentId)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select Sum(Amount) from " + tableName + " where DocumentID=? and Discount=1", new String[]{documentId+""});
        cursor.moveToFirst();

        // An aggregate without GROUP BY always yields exactly one row, so getCount is 1 even when
        // no account matches and the value comes from the SUM column itself.
        long sum = cursor.getCount() > 0 ? cursor.getLong(0) : 0;
        cursor.close();
        return sum;
    }

    public void insertAll(List<Account> items)
    {
        SQLiteDatabase db = getWritableDatabase();

        for (Account item : items)
        {
            ContentValues values = new ContentValues();
            for (int i=0;i<item.getPropertyCount();i++)
            {
                values.put(item.getName(i), AppUtils.toStringOrEmpty(item.getProperty(i)));
            }

            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure such as
            // an AccountID already present, and the loop continues with the next item.
            db.insert(tableName, null, values);
        }
    }

    public List<Account> getAccounts(long documentId)
    {
        List<Account> items = new ArrayList<>(200);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + tableName + " where DocumentID=? and Discount=0", new String[]{documentId+""});
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            Account item = toAccount(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        cursor.close();

        return items;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
