/*
 * Holds one purchase record with a date, amount, discount, total, document number, text and paid
 * flag, read from Cursor columns 0 to 7 or set directly. getProperty and getName expose the eight
 * fields by the same index. On the way out the date becomes text through AppUtils.formatDateOnly
 * and the flag becomes 1 or 0.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

import java.util.Date;

import almebex.com.ava.Helper.AppUtils;

public class ShoppingItem {
    public long ShoppingID;
    public Date MainDate;
    public long Amount;
    public long Discount;
    /**
     * Kept as its own column; nothing here derives it from Amount and Discount or checks that the
     * three agree.
     */
    public long Total;
    public long DocumentID;
    public String Descriptions = "";
    public Boolean Payed;

    public ShoppingItem(long shoppingID, Date mainDate, long amount, long discount, long total, long documentID, String descriptions, boolean payed) {
        ShoppingID = shoppingID;
        MainDate = mainDate;
        Amount = amount;
        Discount = discount;
        Total = total;
        DocumentID = documentID;
        Descriptions = descriptions;
        Payed = payed;
    }

    public ShoppingItem(Cursor data) {
        ShoppingID = data.getLong(0);
        MainDate = AppUtils.parseDate(data.getString(1));
        Amount = data.getLong(2);
        Discount = data.getLong(3);
        Total = data.getLong(4);
        DocumentID = data.getLong(5);
        Descriptions = data.getString(6);
        // Any positive integer reads as true, so a stored 3 becomes true and getProperty(7)
        // returns it as 1; zero or a negative value gives false.
        Payed = (data.getInt(7) > 0);
    }

    public int getPropertyCount() {
        return 8;
    }
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return ShoppingID;
            case 1:
                return AppUtils.formatDateOnly(MainDate);
            case 2:
                return Amount;
            case 3:
                return Discount;
            case 4:
                return Total;
            case 5:
                return DocumentID;
            case 6:
                return Descriptions;
            case 7:
                return (Payed ? 1:0);
        }
        return null;
    }
    public String getName(int index) {
        switch (index) {
            case 0:
                return "ShoppingID";
            case 1:
                return "MainDate";
            case 2:
                return "Amount";
            case 3:
                return "Discount";
            case 4:
                return "Total";
            case 5:
                return "DocumentID";
            case 6:
                return "Descriptions";
            case 7:
                return "Payed";
        }
        return "";
    }
}
