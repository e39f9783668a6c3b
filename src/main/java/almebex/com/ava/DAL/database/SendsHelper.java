/*
 * Reads and writes rows of the Sends table, where each row's DeliveryID holds a message's delivery
 * status. Rows come in through insertSendItems, which copies every property of a SendItem into a
 * column of the same name as text. The readers rebuild SendItem or SendStatus objects from
 * cursors. updateDelivery changes a row's status only under a DeliveryID<? guard, and markSeen
 * uses it to flag a row as seen and then return the stored row. The create, upgrade and downgrade
 * callbacks are empty, so the queries here rely on the Sends table already existing in the shared
 * database file.
 */
package almebex.com.ava.DAL.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.DAL.DataTypes.SendItem;
import almebex.com.ava.DAL.DataTypes.SendStatus;
import almebex.com.ava.Helper.AppConstants.MessageStatus;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class SendsHelper extends SQLiteOpenHelper {

    /**
     * The table name is concatenated into every SQL string in this class; only values go through ?
     * placeholders.
     */
    String tableName = "Sends";

    public SendsHelper(Context context) {
        // Database name and version come from resources, the same ones the other helpers in this
        // package use, so they all open one database file.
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


    private SendItem readItem(Cursor s) {
        return new SendItem(s);
    }

    /**
     * Selects only SendID and DeliveryID for rows whose DeliveryID equals status.toString(), so
     * each SendStatus is built from a two-column cursor. Returns an empty list when nothing
     * matches.
     */
    public List<SendStatus> getStatusesByDelivery(MessageStatus status) {
        List<SendStatus> sends = new ArrayList<>();

        SQLiteDatabase database = this.getReadableDatabase();
        String sql = "select SendID,DeliveryID from " + tableName

                + " where DeliveryID=?";

        Cursor s = database.rawQuery(sql, new String[]{status.toString()});

        s.moveToFirst();

        // The count check only guards the loop, because moveToFirst on an empty cursor already
        // leaves isAfterLast true.
        if (s.getCount() > 0) {
            while (!s.isAfterLast()) {
                SendStatus send = new SendStatus(s);
                sends.add(send);
                s.moveToNext();
            }
        }
        s.close();

        return sends;
    }

    /**
     * With all true, every row is returned; otherwise only rows whose DeliveryID equals
     * MessageStatus.Sent's string. Both sort by DeliveryID ascending, then newest MainDate first
     * within each status.
     */
    public List<SendItem> getSendItems(boolean all) {

        List<SendItem> sends = new ArrayList<>();

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor s;

        if (all) {

            s = database.rawQuery("select * from " + tableName + " Order BY DeliveryID, MainDate DESC ", null);
        } else {

            String sql = "select * from " + tableName

                    + " Where DeliveryID=?" +
                    " Order BY DeliveryID, MainDate DESC ";

            s = database.rawQuery(sql, new String[]{MessageStatus.Sent.toString()});
        }


        s.moveToFirst();

        if (s.getCount() > 0) {
            while (!s.isAfterLast()) {
                SendItem send = readItem(s);
                sends.add(send);
                s.moveToNext();
            }
        }
        s.close();

        return sends;
    }

    /**
     * Writes one row per item, taking column names from getName(i) and values from getProperty(i)
     * stored as text via AppUtils.toStringOrEmpty. Each insert runs on its own, with no enclosing
     * transaction.
     */
    public void insertSendItems(List<SendItem> sends) {

        SQLiteDatabase database = this.getWritableDatabase();

        for (SendItem so : sends) {

            ContentValues values = new ContentValues();

            for (int i = 0; i < so.getPropertyCount(); i++) {
                values.put(so.getName(i), AppUtils.toStringOrEmpty(so.getProperty(i)));
            }


            database.insert(tableName, null, values);


        }
    }

    /**
     * Returns true only if at least one row was removed, so an already empty table gives false.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(tableName, null, null) > 0;
    }

    public boolean deleteSend(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as its decimal string.
        return db.delete(tableName, " SendID=?", new String[]{id + ""}) > 0;

    }

    /**
     * Sets DeliveryID to status.getCode(), but the WHERE clause also requires the current
     * DeliveryID to be below status.toString(). A row already at or past that value is left
     * unchanged and false is returned, as for an unknown id.
     */
    public boolean updateDelivery(long id, MessageStatus status) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("DeliveryID", status.getCode());
        return database.update(tableName, values, " SendID=? And DeliveryID<?", new String[]{id + "", status.toString()}) > 0;
    }


    /**
     * Same filter as getSendItems(false), but ordered only by MainDate, newest first.
     */
    public List<SendItem> getSentItems() {
        List<SendItem> sends = new ArrayList<>();

        SQLiteDatabase database = this.getReadableDatabase();
        String sql = "select * from " + tableName

                + "  Where DeliveryID=?" +
                " Order BY MainDate DESC ";

        Cursor s = database.rawQuery(sql, new String[]{MessageStatus.Sent.toString()});


        s.moveToFirst();

        if (s.getCount() > 0) {
            while (!s.isAfterLast()) {
                SendItem send = readItem(s);
                sends.add(send);
                s.moveToNext();
            }
        }
        s.close();

        return sends;
    }


    /**
     * True when no row has this SendID with DeliveryID equal to Sent. That covers an id that is
     * not in the table at all as well as a row whose status is any other value.
     */
    public boolean isNotSent(long id) {
        SQLiteDatabase database = this.getReadableDatabase();
        String sql = "select * from " + tableName

                + "  Where DeliveryID=? and SendID=?";

        Cursor s = database.rawQuery(sql, new String[]{MessageStatus.Sent.toString(), "" + id});

        s.moveToFirst();

        boolean notSent = s.getCount() == 0;
        s.close();
        return notSent;


    }

    /**
     * Tries to advance the row to Seen and ignores whether the update matched, then rereads it.
     * The returned item reflects the stored state either way, or is null when no row has this
     * SendID.
     */
    public SendItem markSeen(long sendId) {
        updateDelivery(sendId, MessageStatus.Seen);

        SQLiteDatabase database = this.getReadableDatabase();
        String sql = "select * from " + tableName

                + " where SendID=?";

        Cursor s = database.rawQuery(sql, new String[]{"" + sendId});

        s.moveToFirst();

        SendItem item = s.getCount() > 0 ? readItem(s) : null;
        s.close();
        return item;
    }
}
