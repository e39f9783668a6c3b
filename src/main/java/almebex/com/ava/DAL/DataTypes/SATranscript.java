/*
 * Holds a name-value pair tied to a session through StudentAccountingID, the same ID that
 * MDataTypes passes into each Sessions row. It is built from explicit values or from four
 * positional cursor columns, and the index lookups follow that same order.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

public class SATranscript  {
    public long SATranscriptID;
    public long StudentAccountingID;
    public String Name = "";
    public String Value = "";
    public SATranscript(long SATranscriptID, long StudentAccountingID, String Name, String Value){
        this.SATranscriptID = SATranscriptID;
        this.StudentAccountingID = StudentAccountingID;
        this.Name = Name;
        this.Value = Value;
    }
    /**
     * The query must select SATranscriptID, StudentAccountingID, Name and Value in that order;
     * Name and Value take whatever the cursor returns, replacing the empty-string defaults.
     */
    public SATranscript(Cursor cursor){
        this.SATranscriptID = cursor.getLong(0);
        this.StudentAccountingID = cursor.getLong(1);
        this.Name = cursor.getString(2);
        this.Value = cursor.getString(3);
    }
    public int getPropertyCount()
    {
        return 4;
    }
    public String getName(int propertyIndex) {
        String name = "";
        switch (propertyIndex){
            case 0:
                name = "SATranscriptID";
                break;
            case 1:
                name = "StudentAccountingID";
                break;
            case 2:
                name = "Name";
                break;
            case 3:
                name = "Value";
                break;
        }
        return name;
    }

    /**
     * Indexes outside 0 to 3 return null.
     */
    public Object getProperty(int propertyIndex) {
        Object object = null;
        switch (propertyIndex){
            case 0:
                object = this.SATranscriptID;
                break;
            case 1:
                object = this.StudentAccountingID;
                break;
            case 2:
                object = this.Name;
                break;
            case 3:
                object = this.Value;
                break;
        }
        return object;
    }
}
