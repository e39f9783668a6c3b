/*
 * Holds one document header row and moves it between a cursor, whose first five columns are read
 * by position, and an index-based property view in the same order. MDataTypes builds these from
 * MDocument objects and stores the document's account rows separately as Account records.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

import java.util.Date;

import almebex.com.ava.Helper.AppUtils;

public class Document  {
    public long DocumentID;
    public Date MainDate;
    public String Descriptions = "";
    public long Amount;
    public long  Negative;

    public Document(long DocumentID, Date MainDate, String Descriptions,
                    long Amount, long Negative){
        this.DocumentID = DocumentID;
        this.MainDate = MainDate;
        this.Descriptions = Descriptions;
        this.Amount = Amount;
        this.Negative = Negative;
    }
    /**
     * Column order must be DocumentID, MainDate, Descriptions, Amount, Negative; the date is read
     * as text and turned into a Date by AppUtils.parseDate.
     */
    public Document(Cursor cursor){
        this.DocumentID = cursor.getLong(0);
        this.MainDate = AppUtils.parseDate(cursor.getString(1));
        this.Descriptions = cursor.getString(2);
        this.Amount = cursor.getLong(3);
        this.Negative = cursor.getLong(4);
    }
    public int getPropertyCount()
    {
        return 5;
    }
    public String getName(int propertyIndex) {
        String name = "";
        switch (propertyIndex){
            case 0:
                name = "DocumentID";
                break;
            case 1:
                name = "MainDate";
                break;
            case 2:
                name = "Descriptions";
                break;
            case 3:
                name = "Amount";
                break;
            case 4:
                name = "Negative";
                break;
        }
        return name;
    }

    public Object getProperty(int propertyIndex) {
        Object object = null;
        switch (propertyIndex){
            case 0:
                object = this.DocumentID;
                break;
            case 1:
                // Only the date is converted on the way out, through AppUtils.formatDateOnly;
                // Negative is returned as the raw long.
                object = AppUtils.formatDateOnly(this.MainDate);
                break;
            case 2:
                object = this.Descriptions;
                break;
            case 3:
                object = this.Amount;
                break;
            case 4:
                object = this.Negative;
                break;
        }
        return object;
    }
}
