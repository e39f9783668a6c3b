/*
 * Holds one task entry with its own identifier, a task identifier and three integer codes, read
 * from Cursor columns 0 to 4 or set directly. getPropertyCount returns 5 to match getProperty and
 * getName, which map indexes 0 to 4 to the field values and their names. Any other index gives
 * null or an empty string.
 */
package almebex.com.ava.DAL.DataTypes;

import android.database.Cursor;

public class TaskItem {
    public long MobileAppTaskID;
    public long TaskID;
    public int TaskTable;
    public int TaskType;
    public int Status;

    /**
     * Leaves all five fields at 0.
     */
    public TaskItem() {}

    public TaskItem(long mobileAppTaskID, long taskID, int taskTable, int taskType, int status) {
        MobileAppTaskID = mobileAppTaskID;
        TaskID = taskID;
        TaskTable = taskTable;
        TaskType = taskType;
        Status = status;
    }

    /**
     * Reads by position, so the query must return these five columns in field order.
     */
    public TaskItem(Cursor data) {
        MobileAppTaskID = data.getLong(0);
        TaskID = data.getLong(1);
        TaskTable = data.getInt(2);
        TaskType = data.getInt(3);
        Status = data.getInt(4);
    }

    public int getPropertyCount() {
        return 5;
    }
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return MobileAppTaskID;
            case 1:
                return TaskID;
            case 2:
                return TaskTable;
            case 3:
                return TaskType;
            case 4:
                return Status;
        }
        return null;
    }
    public String getName(int index) {
        switch (index) {
            case 0:
                return "MobileAppTaskID";
            case 1:
                return "TaskID";
            case 2:
                return "TaskTable";
            case 3:
                return "TaskType";
            case 4:
                return "Status";
        }
        return "";
    }
}
