/*
 * Holds one line of a purchase, linked to its parent by ShoppingID, with a name, an amount and a
 * count, read from Cursor columns 0 to 4 or given directly. getProperty and getName expose the
 * five fields by that same index and return null or an empty string outside it.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

public class ShoppingDetailsItem {
    public long ShoppingDetailID;
    public long ShoppingID;
    public String Name;
    /**
     * Stored as given; nothing here multiplies it by Count or checks either value.
     */
    public long Amount;
    public int Count;

    public ShoppingDetailsItem(long shoppingDetailID, long shoppingID, String name, long amount, int count) {
        ShoppingDetailID = shoppingDetailID;
        ShoppingID = shoppingID;
        Name = name;
        Amount = amount;
        Count = count;
    }

    /**
     * Columns are taken by position, so the query must select them in field order.
     */
    public ShoppingDetailsItem(Cursor data) {
        ShoppingDetailID = data.getLong(0);
        ShoppingID = data.getLong(1);
        Name = data.getString(2);
        Amount = data.getLong(3);
        Count = data.getInt(4);
    }

    public int getPropertyCount() {
        return 5;
    }
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return ShoppingDetailID;
            case 1:
                return ShoppingID;
            case 2:
                return Name;
            case 3:
                return Amount;
            case 4:
                return Count;
        }
        return null;
    }
    public String getName(int index) {
        switch (index) {
            case 0:
                return "ShoppingDetailID";
            case 1:
                return "ShoppingID";
            case 2:
                return "Name";
            case 3:
                return "Amount";
            case 4:
                return "Count";
        }
        return "";
    }
}
