/*
 * Pulls pending server tasks and applies them locally: tasks in the Send state are either local
 * deletes or refetches of a whole table, and after a successful pass they are reported back to the
 * server, which marks the acknowledged ones Done. syncTable is the single dispatcher per PageType.
 * Plain table fetches run synchronously and report failure through their return value, while
 * UpdateSend, Tasks and TasksDone only enqueue Retrofit calls and finish in callbacks. A
 * successful Tasks response stores the new tasks and calls syncPendingTasks again, closing the
 * loop.
 */
package almebex.com.ava.Helper;

import android.content.Context;

import java.util.List;

import almebex.com.ava.DAL.DataTypes.MDataTypes;
import almebex.com.ava.DAL.DataTypes.SendStatus;
import almebex.com.ava.DAL.DataTypes.TaskItem;
import almebex.com.ava.DAL.database.DocumentDatabase;
import almebex.com.ava.DAL.database.ClassDatabase;
import almebex.com.ava.DAL.database.SendsHelper;
import almebex.com.ava.DAL.database.ShoppingHelper;
import almebex.com.ava.DAL.database.TasksHelper;
import almebex.com.ava.Helper.AppConstants.DbOperation;
import almebex.com.ava.Helper.AppConstants.MessageStatus;
import almebex.com.ava.Helper.AppConstants.PageType;
import almebex.com.ava.Helper.AppConstants.ResultCode;
import almebex.com.ava.Helper.AppConstants.SendState;
import almebex.com.ava.Services.DataCallback;
import almebex.com.ava.Services.WebApiClient;

import retrofit2.Call;
import retrofit2.Response;

public class SyncHelper {
    /**
     * Any exception, including an out-of-range TaskTable, abandons the pass silently and leaves
     * every task in Send for the next run.
     */
    public static void syncPendingTasks(Context context) {
        try {
            TasksHelper tasksHelper = new TasksHelper(context);
            List<TaskItem> doneItems = tasksHelper.getTasksByStatus(SendState.Send);
            if (doneItems.size() == 0) {
                return;
            }

            boolean resetRequired = false;
            // A Reset task overrides all others: the loop only looks for one before anything is
            // applied.
            for (TaskItem item : doneItems) {
                if (PageType.values()[item.TaskTable] == PageType.Reset) {
                    resetRequired = true;
                    break;
                }
            }

            if (resetRequired) {
                // Soft reset only; none of the other tasks are applied or reported, so they stay
                // in Send.
                AppUtils.resetAppData(context);
                return;
            }

            boolean applied = true;
            for (TaskItem item : doneItems) {
                // Delete results are not folded into applied; only table refetches can stop the
                // report.
                if (item.TaskType == DbOperation.Delete.ordinal()) {
                    deleteLocalItem(context, item.TaskTable, item.TaskID);
                } else {
                    // The non-short-circuit &= keeps applying later tasks after one refetch fails,
                    // while still remembering the failure.
                    applied &= syncTable(PageType.values()[item.TaskTable], context, item.TaskID);
                }
            }

            // Reporting happens after the local changes are applied. Only IDs the server
            // acknowledges move to Done. After a failed fetch nothing is reported, so the tasks
            // stay in Send and the next pass applies them again.
            if (applied)
                SyncHelper.sendDoneTasks(context);

        } catch (Exception ex) {
        }
    }

    /**
     * Sync and fetch all data of specific item type
     */
    public static void syncTable(PageType pageType, Context context) {
        syncTable(pageType, context, null);
    }

    /**
     * entity is read only by TasksDone, where it must be a List<TaskItem>. Other pages ignore it.
     * Returns false when the step fails, a fetch that gave nothing included.
     */
    public static boolean syncTable(PageType pageType, final Context context,
            Object entity) {
        // Kept final so the anonymous callbacks can assign it to their own context field.
        final Context ctx = context;
        try {
            WebApiClient ws = new WebApiClient(context);
            // Settings through Documents fetch synchronously and fail the step by throwing from
            // fetched; UpdateSend, Tasks and TasksDone return true as soon as their call is
            // enqueued, whatever the later outcome.
            switch (pageType) {
                case Settings:
                    MDataTypes md = new MDataTypes(context);
                    md.SettingsGenerator(fetched(ws.fetchSettings()));

                    break;
                case Banners:
                    md = new MDataTypes(context);
                    md.BannersGenerator(fetched(ws.fetchBanners()));
                    break;
                case Classes:
                    // sync Class
                    md = new MDataTypes(context, DbOperation.Update);
                    md.MSCItemGenerator(fetched(ws.fetchStudentClasses()));
                    break;
                case Sessions:
                    md = new MDataTypes(context, DbOperation.Update);
                    md.MSessionsGenerator(fetched(ws.fetchSessions()));
                    break;
                case Shop:
                    // sync Shop
                    md = new MDataTypes(context, DbOperation.Update);
                    md.MShopGenerator(fetched(ws.fetchShoppings()));
                    break;
                case Sends:
                    // sync Sends
                    md = new MDataTypes(context, DbOperation.Update);
                    md.SendsGenerator(fetched(ws.fetchSends()));
                    break;
                case Documents:
                    // sync Documents
                    md = new MDataTypes(context, DbOperation.Update);
                    md.MDocumentGenerator(fetched(ws.fetchDocuments()));
                    break;
                case UpdateSend:
                    // update sends status
                    SendsHelper sh = new SendsHelper(context);
                    List<SendStatus> items = sh
                            .getStatusesByDelivery(MessageStatus.Seen);
                    // Nothing is sent when no status is in the Seen state.
                    if (items.size() > 0) {
                        Call<List<SendStatus>> c = ws.updateSends(items);

                        c.enqueue(new DataCallback<List<SendStatus>>() {

                            @Override
                            public void onFailure(Call<List<SendStatus>> call,
                                    Throwable t) {
                            }

                            @Override
                            public void onResponse(
                                    Call<List<SendStatus>> call,
                                    Response<List<SendStatus>> response) {
                                // The callback's context is assigned before delegating to
                                // super.onResponse; resultState is read only after that call.
                                context = ctx;
                                super.onResponse(call, response);
                            }
                        });
                    }
                    break;
                case Tasks:
                    Call<List<TaskItem>> taskCall = ws.getTasks();
                    taskCall.enqueue(new DataCallback<List<TaskItem>>() {
                        @Override
                        public void onFailure(Call<List<TaskItem>> call,
                                Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<List<TaskItem>> call,
                                Response<List<TaskItem>> response) {
                            context = ctx;
                            super.onResponse(call, response);
                            if (resultState == ResultCode.Succeed
                                    && response.body().size() > 0) {
                                TasksHelper th = new TasksHelper(context);
                                th.insertTasks(response.body());
                                // New tasks are stored before syncPendingTasks reads the Send
                                // tasks back from the database.
                                syncPendingTasks(context);
                            }
                        }
                    });

                    break;
                case TasksDone:
                    // Unchecked cast: for TasksDone the caller must pass a List<TaskItem>, as
                    // sendDoneTasks does.
                    Call<List<Long>> c = ws.setTasksDone((List<TaskItem>) entity);
                    c.enqueue(new DataCallback<List<Long>>() {

                        @Override
                        public void onFailure(Call<List<Long>> call,
                                Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<List<Long>> call,
                                Response<List<Long>> response) {
                            context = ctx;
                            super.onResponse(call, response);
                            if (resultState == ResultCode.Succeed
                                    && response.body().size() > 0) {
                                TasksHelper th = new TasksHelper(context);
                                // The server answers with task IDs, and only those move to Done;
                                // tasks it does not list stay in Send.
                                th.updateStatus(SendState.Done, response.body());
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The fetches give null on a network error or an error answer; that fails the sync step.
     */
    private static <T> T fetched(T data) {
        // Turns a null fetch into an exception so the catch in syncTable returns false for that
        // step.
        if (data == null)
            throw new IllegalStateException("fetch failed");
        return data;
    }


    /**
     * Delete specific local item in database
     */

    private static boolean deleteLocalItem(Context context, int itemType, long id) {
        boolean result = false;
        try {
            // The ordinal maps to PageType the same way as in syncPendingTasks; types without a
            // case leave the result false.
            PageType page = PageType.values()[itemType];
            switch (page) {
                case Shop:
                    ShoppingHelper sh = new ShoppingHelper(context);
                    result = sh.deleteShopping(id);
                    break;
                case Documents:
                    DocumentDatabase documentDatabase = new DocumentDatabase(context);
                    result = documentDatabase.deleteDocument(id);
                    break;
                case Sends:
                    SendsHelper sdh = new SendsHelper(context);
                    result = sdh.deleteSend(id);
                    break;
                case Classes:
                    ClassDatabase cdb = new ClassDatabase(context);
                    // Class IDs are narrowed to int for ClassDatabase.
                    result = cdb.deleteClass((int) id);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    public static void sendDoneTasks(Context context) {
        TasksHelper tasksHelper = new TasksHelper(context);
        // Re-reads the Send tasks from the database instead of reusing a caller's list, and makes
        // no call when none are left.
        List<TaskItem> doneItems = tasksHelper.getTasksByStatus(SendState.Send);
        if (doneItems.size() > 0)
            syncTable(PageType.TasksDone, context, doneItems);
    }

}
