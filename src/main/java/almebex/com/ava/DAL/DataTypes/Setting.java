/*
 * Holds a code and value pair, taken from Cursor columns 0 and 1 or given directly, and exposed by
 * index through getProperty and getName.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

public class Setting {
    public String Code = "";
    public String Value = "";

    public Setting() {}

    /**
     * Replaces the empty-string defaults with whatever the cursor holds in columns 0 and 1.
     */
    public Setting(Cursor data) {
        Code = data.getString(0);
        Value = data.getString(1);
    }

    public Setting(String code, String value) {
        Code = code;
        Value = value;
    }

    public int getPropertyCount() {
        return 2;
    }
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return Code;
            case 1:
                return Value;
        }
        return null;
    }
    public String getName(int index) {
        switch (index) {
            case 0:
                return "Code";
            case 1:
                return "Value";
        }
        return "";
    }
}
