/*
 * Holds a banner's ID, image and link, filled from explicit values or from the first three cursor
 * columns, and exposes them through index lookups in the same 0 to 2 order.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

public class Banner {
    public int BannerID ;
    public String Image = "";
    public String Link = "";
    public Banner(int BannerID, String Image, String Link){
        this.BannerID = BannerID;
        this.Image = Image;
        this.Link = Link;
    }
    /**
     * Reads by position, so the query must select BannerID, Image and Link in that order.
     */
    public Banner(Cursor cursor){
        this.BannerID = cursor.getInt(0);
        this.Image = cursor.getString(1);
        this.Link = cursor.getString(2);
    }
    public int getPropertyCount()
    {
        return 3;
    }
    public String getName(int propertyIndex) {
        String name = "";
        switch (propertyIndex){
            case 0:
                name = "BannerID";
                break;
            case 1:
                name = "Image";
                break;
            case 2:
                name = "Link";
                break;
        }
        return name;
    }
    /**
     * Returns null for any index other than 0, 1 or 2.
     */
    public Object getProperty(int propertyIndex) {
        Object object = null;
        switch (propertyIndex){
            case 0:
                object = this.BannerID;
                break;
            case 1:
                object = this.Image;
                break;
            case 2:
                object = this.Link;
                break;
        }
        return object;
    }
}
