/*
 * Holds one class session row with sixteen fields, built from explicit values or from Cursor
 * columns 0 to 15 read in field-declaration order. getPropertyCount returns 16, and getProperty
 * and getName cover exactly indexes 0 to 15, so a caller can loop over every field and pair each
 * value with its name. The Cursor constructor and the two switch methods share one index order. A
 * field that is added or moved must be changed in all of them and in the count.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

import java.util.Date;

import almebex.com.ava.Helper.AppUtils;

public class Sessions {

    public long StudentAccountingID;
    public int StudentClassID;
    public String Master;
    public Date MainDate;
    public int TFrom;
    public int TTo;
    public int SessionRemain;
    public String Status;
    public String DayName;
    public String Room;
    public int AbsentType;
    public String Absent;
    public String ClassName;
    public String TDescriptions;
    public String Grade;
    public String GradeDescriptions;

    /**
     * Leaves MainDate and every string null and the numbers at 0.
     */
    public Sessions() {}

    public Sessions(long studentAccountingID, int studentClassID, String master, Date mainDate, int tFrom, int tTo, int sessionRemain, String status, String dayName, String room, int absentType, String absent, String className, String TDescriptions, String grade, String gradeDescriptions) {
        StudentAccountingID = studentAccountingID;
        StudentClassID = studentClassID;
        Master = master;
        MainDate = mainDate;
        TFrom = tFrom;
        TTo = tTo;
        SessionRemain = sessionRemain;
        Status = status;
        DayName = dayName;
        Room = room;
        AbsentType = absentType;
        Absent = absent;
        ClassName = className;
        this.TDescriptions = TDescriptions;
        Grade = grade;
        GradeDescriptions = gradeDescriptions;
    }

    /**
     * Columns are read by position, so the query must return them in exactly this order and the
     * cursor must already be on a row; MainDate arrives as text parsed by AppUtils.parseDate.
     */
    public Sessions(Cursor data) {
        StudentAccountingID = data.getLong(0);
        StudentClassID = data.getInt(1);
        Master = data.getString(2);
        MainDate = AppUtils.parseDate(data.getString(3));
        TFrom = data.getInt(4);
        TTo = data.getInt(5);
        SessionRemain = data.getInt(6);
        Status = data.getString(7);
        DayName = data.getString(8);
        Room = data.getString(9);
        AbsentType = data.getInt(10);
        Absent = data.getString(11);
        ClassName = data.getString(12);
        TDescriptions = data.getString(13);
        Grade = data.getString(14);
        GradeDescriptions = data.getString(15);
    }

    public int getPropertyCount() {
        return 16;
    }
    /**
     * MainDate goes back out as text through AppUtils.formatDateOnly, the reverse of how the
     * Cursor constructor reads it. Integers and strings are returned boxed as they are, and an
     * index outside 0 to 15 gives null.
     */
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return StudentAccountingID;
            case 1:
                return StudentClassID;
            case 2:
                return Master;
            case 3:
                return AppUtils.formatDateOnly(MainDate);
            case 4:
                return TFrom;
            case 5:
                return TTo;
            case 6:
                return SessionRemain;
            case 7:
                return Status;
            case 8:
                return DayName;
            case 9:
                return Room;
            case 10:
                return AbsentType;
            case 11:
                return Absent;
            case 12:
                return ClassName;
            case 13:
                return TDescriptions;
            case 14:
                return Grade;
            case 15:
                return GradeDescriptions;
        }
        return null;
    }
    /**
     * Names match getProperty index for index; an index outside 0 to 15 gives an empty string.
     */
    public String getName(int index) {
        switch (index) {
            case 0:
                return "StudentAccountingID";
            case 1:
                return "StudentClassID";
            case 2:
                return "Master";
            case 3:
                return "MainDate";
            case 4:
                return "TFrom";
            case 5:
                return "TTo";
            case 6:
                return "SessionRemain";
            case 7:
                return "Status";
            case 8:
                return "DayName";
            case 9:
                return "Room";
            case 10:
                return "AbsentType";
            case 11:
                return "Absent";
            case 12:
                return "ClassName";
            case 13:
                return "TDescriptions";
            case 14:
                return "Grade";
            case 15:
                return "GradeDescriptions";
        }
        return "";
    }
}
