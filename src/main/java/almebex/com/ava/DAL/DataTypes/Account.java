/*
 * Holds one account row tied to a document and moves it between a database cursor and a flat,
 * index-based property view. The cursor constructor reads eight columns by position, and getName
 * and getProperty use that same 0 to 7 order, so all three must change together with the query's
 * column list.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

import java.util.Date;

import almebex.com.ava.Helper.AppUtils;

public class Account  {
    public long AccountID;
    public long DocumentID;
    public Date MainDate;
    public String Descriptions = "";
    public long Amount;
    public String PaymentType;
    public String Reciept = "";
    public boolean Discount;
    /**
     * Discount arrives as a boxed Boolean and is unboxed into the primitive field, so a null
     * argument throws a NullPointerException here.
     */
    public Account(long AccountID, long DocumentID, Date MainDate, String Descriptions,
                   long Amount, String PaymentType, String Reciept, Boolean Discount){
        this.AccountID = AccountID;
        this.DocumentID = DocumentID;
        this.MainDate = MainDate;
        this.Descriptions = Descriptions;
        this.Amount = Amount;
        this.PaymentType = PaymentType;
        this.Reciept = Reciept;
        this.Discount = Discount;
    }
    /**
     * Columns must come in the order AccountID, DocumentID, MainDate, Descriptions, Amount,
     * PaymentType, Reciept, Discount. MainDate is stored as text and parsed through
     * AppUtils.parseDate.
     */
    public Account(Cursor cursor){
        this.AccountID = cursor.getLong(0);
        this.DocumentID = cursor.getLong(1);
        this.MainDate = AppUtils.parseDate(cursor.getString(2));
        this.Descriptions = cursor.getString(3);
        this.Amount = cursor.getLong(4);
        this.PaymentType = cursor.getString(5);
        this.Reciept = cursor.getString(6);
        // Any positive integer counts as a discount, so 1 or 5 give true and 0 or a negative value
        // give false.
        this.Discount = cursor.getInt(7) > 0;
    }
    public int getPropertyCount()
    {
        return 8;
    }
    /**
     * Indexes outside 0 to 7 fall through the switch and return an empty string.
     */
    public String getName(int propertyIndex) {
        String name = "";
        switch (propertyIndex){
            case 0:
                name = "AccountID";
                break;
            case 1:
                name = "DocumentID";
                break;
            case 2:
                name = "MainDate";
                break;
            case 3:
                name = "Descriptions";
                break;
            case 4:
                name = "Amount";
                break;
            case 5:
                name = "PaymentType";
                break;
            case 6:
                name = "Reciept";
                break;
            case 7:
                name = "Discount";
                break;
        }
        return name;
    }

    public Object getProperty(int propertyIndex) {
        Object object = null;
        switch (propertyIndex){
            case 0:
                object = this.AccountID;
                break;
            case 1:
                object = this.DocumentID;
                break;
            case 2:
                object = AppUtils.formatDateOnly(this.MainDate);
                break;
            case 3:
                object = this.Descriptions;
                break;
            case 4:
                object = this.Amount;
                break;
            case 5:
                object = this.PaymentType;
                break;
            case 6:
                object = this.Reciept;
                break;
            case 7:
                // The flag goes out as 1 or 0 instead of a boolean, which is the integer form the
                // cursor constructor reads back with its greater-than-zero test.
                object = this.Discount ? 1 : 0;
                break;
        }
        return object;
    }
}
