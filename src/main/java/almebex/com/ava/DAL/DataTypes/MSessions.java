/*
 * Session record in nested form; MDataTypes copies its flat fields into a Sessions row and
 * collects its SATranscripts list, which must be non-null, separately.
 */
package almebex.com.ava.DAL.DataTypes;

import java.util.Date;
import java.util.List;

public class MSessions {
    public long StudentAccountingID;
    public int StudentClassID;
    public String Master;
    public Date MainDate;
    public int TFrom;
    public int TTo;
    public String Status;
    public int AbsentType;
    public String Absent;
    public int SessionRemain ;
    public String DayName;
    public String  Room;
    public String ClassName;

    public String Grade;
    public String GradeDescriptions;

    public String TDescriptions;

    public List<SATranscript> SATranscripts;
}
