/*
 * Keeps the Tasks table, whose items are identified by MobileAppTaskID and carry a Status column
 * holding a SendState ordinal. insertTasks adds only tasks whose id is not stored yet.
 * getTasksByStatus lists the tasks in one state, and updateStatus moves a batch of ids to a new
 * state, logging each id.
 */
package almebex.com.ava.DAL.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.DAL.DataTypes.TaskItem;
import almebex.com.ava.Helper.AppConstants.SendState;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class TasksHelper extends SQLiteOpenHelper {

    String tableName = "Tasks";

    public TasksHelper(Context context) {
        super(context, context.getString(R.string.DBName), null, context.getResources().getInteger(R.integer.DBVersion));
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }


    private TaskItem readTask(Cursor s) {
        return new TaskItem(s);
    }

    /**
     * Status is matched against state.ordinal(), so reordering or inserting SendState constants
     * changes which stored rows map to which state.
     */
    public List<TaskItem> getTasksByStatus(SendState state) {
        List<TaskItem> tasks = new ArrayList(200);

        SQLiteDatabase database = this.getReadableDatabase();
        String sql = "select * from " + tableName + " where Status=?";

        Cursor s = database.rawQuery(sql, new String[]{state.ordinal() + ""});
        s.moveToFirst();

        while (!s.isAfterLast()) {
            TaskItem taskItem = readTask(s);
            tasks.add(taskItem);
            s.moveToNext();
        }
        s.close();

        return tasks;
    }

    public void insertTasks(List<TaskItem> tasks) {
        SQLiteDatabase database = this.getWritableDatabase();

        for (TaskItem x : tasks) {

            // An existence check runs for each task: if any row already has this MobileAppTaskID,
            // the task is skipped rather than updated. A repeated id later in the same list is
            // also skipped, because its first copy has already been inserted by then.
            Cursor s = database.rawQuery("select * from " + tableName + " where MobileAppTaskID=?", new String[]{x.MobileAppTaskID + ""});
            s.moveToFirst();

            if (s.getCount() == 0) {
                Log.i("Tasks", "Insert" + x.MobileAppTaskID);
                ContentValues values = new ContentValues();

                for (int i = 0; i < x.getPropertyCount(); i++) {
                    values.put(x.getName(i), AppUtils.toStringOrEmpty(x.getProperty(i)));
                }

                database.insert(tableName, null, values);
            }
            s.close();
        }
    }

    /**
     * One ContentValues is reused for every id since only Status changes. Ids with no row update
     * nothing, and an empty list makes no changes. Status is written as the ordinal, matching what
     * getTasksByStatus queries.
     */
    public void updateStatus(SendState state, List<Long> ids) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("Status", state.ordinal());
        for (long x : ids) {
            Log.i("Websocket", "Tasks Table : " + x);
            db.update(tableName, values, " MobileAppTaskID=? ", new String[]{x + ""});
        }
    }

}
