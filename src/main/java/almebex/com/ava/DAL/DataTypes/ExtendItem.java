/*
 * Plain public-field holder with no constructor logic, cursor mapping or index lookups.
 */
package almebex.com.ava.DAL.DataTypes;

public class ExtendItem {
    public int StudentClassID;
    public String Master;
    public String Date;
    public String Time;
    public String Class;
    public long Discount;
    public int Months;
    public int SessionCount;
    public long SessionCost;
}
