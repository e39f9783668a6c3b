/*
 * Holds one class enrolment record with 21 fields. It is built from explicit values or from a
 * Cursor whose columns 0 to 20 are read in field-declaration order. getPropertyCount, getProperty
 * and getName expose the same fields by that same index, so a caller can loop from 0 to
 * getPropertyCount() - 1 and pair each value with its name. The Cursor constructor and both switch
 * methods share this one index order. Adding, removing or moving a field means changing all four
 * places together, or values land under the wrong names.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

import java.util.Date;

import almebex.com.ava.Helper.AppUtils;

public class SCItem {
    public int StudentClassID;
    public String Name;
    public String Master;
    public Date Start;
    public Date End;
    public String Time;
    /**
     * Boxed, so it is null after the no-argument constructor; getProperty(6) unboxes it, so it
     * must be set first.
     */
    public Boolean Archive;
    public String Status;
    public long Financial;
    public int ParentID;
    public long DocumentID;
    public int SessionCount;
    public String TotalStart;
    public String TotalEnd;
    /**
     * Also boxed, and the full constructor takes it as a Boolean, so a null passed there stays
     * null until index 14 is read and unboxed.
     */
    public Boolean Payed;
    public int StatusID;
    public long TotalFinancial;
    public String RequestDate;
    public int RequestRole;
    public String TDescriptions;
    public long Discount;

    /**
     * Leaves numbers at 0 and every reference null, including Start, End, Archive and Payed.
     */
    public SCItem() {}

    public SCItem(int studentClassID, String name, String master, Date start, Date end, String time, boolean archive, String status, long financial, int parentID, long documentID, int sessionCount, String totalStart, String totalEnd, Boolean payed, int statusID, long totalFinancial, String requestDate, int requestRole, String tDescriptions, long discount) {
        StudentClassID = studentClassID;
        Name = name;
        Master = master;
        Start = start;
        End = end;
        Time = time;
        Archive = archive;
        Status = status;
        Financial = financial;
        ParentID = parentID;
        DocumentID = documentID;
        SessionCount = sessionCount;
        TotalStart = totalStart;
        TotalEnd = totalEnd;
        Payed = payed;
        StatusID = statusID;
        TotalFinancial = totalFinancial;
        RequestDate = requestDate;
        RequestRole = requestRole;
        TDescriptions = tDescriptions;
        Discount = discount;
    }

    /**
     * Reads by column position, not by name, so the query must select exactly these columns in
     * this order, and the cursor must already sit on a row.
     */
    public SCItem(Cursor data) {
        StudentClassID = data.getInt(0);
        Name = data.getString(1);
        Master = data.getString(2);
        Start = AppUtils.parseDate(data.getString(3));
        End = AppUtils.parseDate(data.getString(4));
        Time = data.getString(5);
        // Any positive integer counts as true, so a stored 2 reads as true and getProperty later
        // gives it back as 1; zero or a negative value gives false.
        Archive = (data.getInt(6) > 0 ? true : false);
        Status = data.getString(7);
        Financial = data.getLong(8);
        ParentID = data.getInt(9);
        DocumentID = data.getLong(10);
        SessionCount = data.getInt(11);
        TotalStart = data.getString(12);
        TotalEnd = data.getString(13);
        Payed = (data.getInt(14) > 0? true : false);
        StatusID = data.getInt(15);
        TotalFinancial = data.getLong(16);
        RequestDate = data.getString(17);
        RequestRole = data.getInt(18);
        TDescriptions = data.getString(19);
        Discount = data.getLong(20);
    }

    public int getPropertyCount() {
        return 21;
    }
    /**
     * Returns boxed values by index. Dates go back out as text through AppUtils.formatDateOnly and
     * the two flags as 1 or 0, mirroring how the Cursor constructor reads them. Any index outside
     * 0 to 20 returns null.
     */
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return StudentClassID;
            case 1:
                return Name;
            case 2:
                return Master;
            case 3:
                return AppUtils.formatDateOnly(Start);
            case 4:
                return AppUtils.formatDateOnly(End);
            case 5:
                return Time;
            case 6:
                return Archive ? 1 : 0;
            case 7:
                return Status;
            case 8:
                return Financial;
            case 9:
                return ParentID;
            case 10:
                return DocumentID;
            case 11:
                return SessionCount;
            case 12:
                return TotalStart;
            case 13:
                return TotalEnd;
            case 14:
                return Payed ? 1 : 0;
            case 15:
                return StatusID;
            case 16:
                return TotalFinancial;
            case 17:
                return RequestDate;
            case 18:
                return RequestRole;
            case 19:
                return TDescriptions;
            case 20:
                return Discount;
        }
        return null;
    }
    /**
     * Gives the field name for the same index getProperty uses, and an empty string for any index
     * outside 0 to 20.
     */
    public String getName(int index) {
        switch (index) {
            case 0:
                return "StudentClassID";
            case 1:
                return "Name";
            case 2:
                return "Master";
            case 3:
                return "Start";
            case 4:
                return "End";
            case 5:
                return "Time";
            case 6:
                return "Archive";
            case 7:
                return "Status";
            case 8:
                return "Financial";
            case 9:
                return "ParentID";
            case 10:
                return "DocumentID";
            case 11:
                return "SessionCount";
            case 12:
                return "TotalStart";
            case 13:
                return "TotalEnd";
            case 14:
                return "Payed";
            case 15:
                return "StatusID";
            case 16:
                return "TotalFinancial";
            case 17:
                return "RequestDate";
            case 18:
                return "RequestRole";
            case 19:
                return "TDescriptions";
            case 20:
                return "Discount";
        }
        return "";
    }
}
