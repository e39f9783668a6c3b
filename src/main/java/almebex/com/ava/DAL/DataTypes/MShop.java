/*
 * Purchase record with its detail lines nested in ShopDetails, split by MDataTypes into
 * ShoppingItem and detail rows.
 */
package almebex.com.ava.DAL.DataTypes;

import java.util.Date;
import java.util.List;

public class MShop {
    public long ShoppingID ;
    public Date MainDate;
    public long Amount;
    public long Discount;
    public long Total ;
    public long DocumentID ;
    public String Descriptions;
    public Boolean Payed;
    public List<ShoppingDetailsItem> ShopDetails;
}
