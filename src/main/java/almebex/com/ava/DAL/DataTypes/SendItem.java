/*
 * Holds one outgoing message with its content, date and delivery number, filled from explicit
 * values or from Cursor columns 0 to 3 in declaration order; getProperty and getName walk the same
 * four indexes.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

import java.util.Date;

import almebex.com.ava.Helper.AppUtils;

public class SendItem {
    public long SendID;
    public String Content = "";
    public Date MainDate;
    public int DeliveryID;

    /**
     * Leaves MainDate null, Content empty and both numbers at 0.
     */
    public SendItem() {}

    public SendItem(long SendID, String Content, Date MainDate, int DeliveryID) {
        this.SendID = SendID;
        this.Content = Content;
        this.MainDate = MainDate;
        this.DeliveryID = DeliveryID;
    }

    public SendItem(Cursor data) {
        SendID = data.getLong(0);
        Content = data.getString(1);
        MainDate = AppUtils.parseDate(data.getString(2));
        DeliveryID = data.getInt(3);
    }

    public int getPropertyCount() {
        return 4;
    }

    /**
     * The date goes out as text through AppUtils.formatDateTime, while the other date-holding
     * types here use formatDateOnly. Indexes outside 0 to 3 give null.
     */
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return SendID;
            case 1:
                return Content;
            case 2:
                return AppUtils.formatDateTime(MainDate);
            case 3:
                return DeliveryID;
        }
        return null;
    }
    public String getName(int index) {
        switch (index) {
            case 0:
                return "SendID";
            case 1:
                return "Content";
            case 2:
                return "MainDate";
            case 3:
                return "DeliveryID";
        }
        return "";
    }
}
