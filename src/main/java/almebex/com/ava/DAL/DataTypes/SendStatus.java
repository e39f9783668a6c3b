/*
 * Pairs a send identifier with a numeric status and, unlike the other types here, can also be
 * filled one field at a time through setProperty, using the same 0 and 1 indexes as getProperty
 * and getName.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

public class SendStatus {
    public long SendID;
    public int Status;

    public SendStatus(long SendID, int Status) {
        this.SendID = SendID;
        this.Status = Status;
    }

    public SendStatus(Cursor data) {
        SendID = data.getLong(0);
        Status = data.getInt(1);
    }

    public int getPropertyCount() {
        return 2;
    }
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return SendID;
            case 1:
                return Status;
        }
        return null;
    }
    public String getName(int index) {
        switch (index) {
            case 0:
                return "SendID";
            case 1:
                return "Status";
        }
        return "";
    }
    /**
     * Parses item.toString(), so a Long 7 or the string "7" both work. Non-numeric text throws
     * NumberFormatException, a null item throws NullPointerException, and any other index is
     * ignored.
     */
    public void setProperty(int index, Object item){
        switch (index){
            case 0:
                SendID = Long.parseLong(item.toString());
                break;
            case 1:
                Status = Integer.parseInt(item.toString());
                break;
        }
    }
}
