/*
 * Holds a name and value pair tied to a student class and to its own long identifier, loaded from
 * Cursor columns 0 to 3 or from explicit values; getProperty and getName share that index order
 * and return null or an empty string outside it.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

public class SCTranscript {
    public long SCTranscriptID;
    public int StudentClassID;
    public String Name = "";
    public String Value = "";

    public SCTranscript(long SCTranscriptID, int StudentClassID, String Name, String Value) {
        this.SCTranscriptID = SCTranscriptID;
        this.StudentClassID = StudentClassID;
        this.Name = Name;
        this.Value = Value;
    }

    /**
     * The empty-string defaults of Name and Value are replaced here by whatever the cursor's
     * columns 2 and 3 hold.
     */
    public SCTranscript(Cursor data) {
        SCTranscriptID = data.getLong(0);
        StudentClassID = data.getInt(1);
        Name = data.getString(2);
        Value = data.getString(3);
    }

    public int getPropertyCount() {
        return 4;
    }
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return SCTranscriptID;
            case 1:
                return StudentClassID;
            case 2:
                return Name;
            case 3:
                return Value;
        }
        return null;
    }
    public String getName(int index) {
        switch (index) {
            case 0:
                return "SCTranscriptID";
            case 1:
                return "StudentClassID";
            case 2:
                return "Name";
            case 3:
                return "Value";
        }
        return "";
    }
}
