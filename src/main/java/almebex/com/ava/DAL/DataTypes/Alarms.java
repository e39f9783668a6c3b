/*
 * Holds one alarm record, built empty, from explicit values, or from a cursor row, and exposes its
 * ten fields through matching getName and getProperty index lookups. The column order listed above
 * the cursor constructor is the order the index lookups use, so a new column has to be added in
 * all three places at the same position.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

import java.util.Date;

import almebex.com.ava.Helper.AppUtils;

public class Alarms {
    public int AlarmID;
    public String Title;
    public String Content;
    public Date SendDate;
    public Date SeenDate;
    public int Type;
    public int Status;
    public long ItemID;
    public int ParentID;
    public String Value;

    public Alarms() {
    }

    /**
     * ParentID is not a parameter here, so alarms built this way keep ParentID at 0 until it is
     * assigned.
     */
    public Alarms(int AlarmID, String Title, String Content,
                  Date SendDate, Date SeenDate,
                  int Type, int Status,
                  long ItemID,
                  String Value) {
        this.AlarmID = AlarmID;
        this.Title = Title;
        this.Content = Content;
        this.SendDate = SendDate;
        this.SeenDate = SeenDate;
        this.Type = Type;
        this.Status = Status;
        this.ItemID = ItemID;
        this.Value = Value;
    }

    //AlarmID,Title,Content,SendDate,SeenDate,Type,Status,ItemID,ParentID,Value
    public Alarms(Cursor cursor) {
        // Every read is positional, so the cursor must supply all ten columns in the listed order;
        // both date columns are read as text and converted with AppUtils.parseDate.
        this.AlarmID = cursor.getInt(0);
        this.Title = cursor.getString(1);
        this.Content = cursor.getString(2);
        this.SendDate = AppUtils.parseDate(cursor.getString(3));
        this.SeenDate = AppUtils.parseDate(cursor.getString(4));
        this.Type = cursor.getInt(5);
        this.Status = cursor.getInt(6);
        this.ItemID = cursor.getLong(7);
        this.ParentID = cursor.getInt(8);
        this.Value = cursor.getString(9);
    }

    /**
     * Must equal the number of cases in getName and getProperty, so callers looping from 0 up to
     * this count reach every field.
     */
    public int getPropertyCount() {
        return 10;
    }

    /**
     * Unknown indexes return an empty string, just as getProperty returns null for them.
     */
    public String getName(int propertyIndex) {
        String name = "";
        switch (propertyIndex) {
            case 0:
                name = "AlarmID";
                break;
            case 1:
                name = "Title";
                break;
            case 2:
                name = "Content";
                break;
            case 3:
                name = "SendDate";
                break;
            case 4:
                name = "SeenDate";
                break;
            case 5:
                name = "Type";
                break;
            case 6:
                name = "Status";
                break;
            case 7:
                name = "ItemID";
                break;
            case 8:
                name = "ParentID";
                break;
            case 9:
                name = "Value";
                break;
        }
        return name;
    }

    public Object getProperty(int propertyIndex) {
        Object object = null;
        switch (propertyIndex) {
            case 0:
                object = this.AlarmID;
                break;
            case 1:
                object = this.Title;
                break;
            case 2:
                object = this.Content;
                break;
            case 3:
                // Dates are not returned as Date objects but passed through
                // AppUtils.formatDateOnly, while the cursor constructor turns the text back into a
                // Date with parseDate.
                object = AppUtils.formatDateOnly(this.SendDate);
                break;
            case 4:
                object = AppUtils.formatDateOnly(this.SeenDate);
                break;
            case 5:
                object = this.Type;
                break;
            case 6:
                object = this.Status;
                break;
            case 7:
                object = this.ItemID;
                break;
            case 8:
                object = this.ParentID;
                break;
            case 9:
                object = this.Value;
                break;
        }
        return object;
    }
}
