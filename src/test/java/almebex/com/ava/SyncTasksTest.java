/*
 * Runs the app's sync code against AcademyServer on localhost:8765. Server task states are read
 * with taskStatus, where 2 means handed out and 4 means reported done. The tests rely on the
 * seeded rows: document 1010 owing 90000 for purchase 503, class 203 not archived, and sends 701
 * and 702. Tests that need the socket first start NotificationsService. The socket's opens and
 * closes are counted from log lines under the tag "Websocket" that start with "Opened" or
 * "Closed". The other tests call SyncHelper directly, as the socket's notice or the alarm would.
 */
package almebex.com.ava;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

import academy.AcademyServer;
import almebex.com.ava.DAL.DataTypes.SendItem;
import almebex.com.ava.DAL.database.ClassDatabase;
import almebex.com.ava.DAL.database.DocumentDatabase;
import almebex.com.ava.DAL.database.SendsHelper;
import almebex.com.ava.DAL.database.ShoppingHelper;
import almebex.com.ava.DAL.database.TasksHelper;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.SyncHelper;
import almebex.com.ava.Services.NotificationsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The socket's push and the server's sync tasks (refetch or delete rows, report them done). */
@RunWith(RobolectricTestRunner.class)
public class SyncTasksTest extends AppTest {

    /**
     * These numbers must match the ordinals of DbOperation and PageType; reordering either enum
     * would send the server different tasks than these tests mean.
     */
    static final int DELETE = 0, SENDS = 4, RESET = 8; // DbOperation and PageType ordinals
    final Context c = RuntimeEnvironment.getApplication();

    /** Starts NotificationsService from the intent the dashboard sent; its alarm run opens the socket. */
    void startService() throws Exception {
        // getNextStartedService takes the intent off the queue, so this works once per test and
        // needs loggedIn to have queued the service first.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(NotificationsService.class, service).create().startCommand(0, 1);
        // The test waits for exactly one "Opened" line, the first connection of this test.
        waitFor(() -> socketLogs("Opened") == 1);
    }

    static int socketLogs(String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Websocket")) if (item.msg.startsWith(prefix)) n++;
        return n;
    }

    boolean hasSend(long sendId) {
        for (SendItem s : new SendsHelper(c).getSendItems(true)) if (s.SendID == sendId) return true;
        return false;
    }

    @Test
    public void aPaymentOnTheServerReachesTheAppOverTheSocketAndIsReportedDone() throws Exception {
        loggedIn();
        startService();
        // The seeded document starts 90000 in debt, shown as a negative amount.
        assertEquals(-90000, new DocumentDatabase(c).getDocument(1010).Amount);
        // the payment page pays document 1010 (purchase 503) and queues a Documents and a Shop task
        HttpURLConnection pay = (HttpURLConnection) new URL("http://localhost:8765/pay/1010/" + AppUtils.deviceId).openConnection();
        // Without following the redirect, the 3xx answer's Location header, the app's avapay deep
        // link, stays readable.
        pay.setInstanceFollowRedirects(false);
        assertEquals("avapay://SH503", pay.getHeaderField("Location"));
        // Tasks 1 and 2 are the Documents and Shop refreshes the payment queued, the first tasks
        // of this server run. Both must be reported done on the server and kept as Done in the
        // app's task table.
        waitFor(() -> AcademyServer.taskStatus(1) == 4 && AcademyServer.taskStatus(2) == 4
                && new TasksHelper(c).getTasksByStatus(AppConstants.SendState.Done).size() == 2);
        // The payment adds exactly the owed 90000, so the balance becomes 0.
        assertEquals(0, new DocumentDatabase(c).getDocument(1010).Amount);
        assertTrue(new ShoppingHelper(c).getShopping(503).Payed);

        // a new message comes down with its task and is announced at once
        final long sendId = AcademyServer.addSend("demo", "کلاس فردا ساعت ۹ برگزار می شود");
        final NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Announced means a posted notification whose EXTRA_TEXT is the message's content.
        waitFor(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications())
                if ("کلاس فردا ساعت ۹ برگزار می شود".equals(n.extras.getString(Notification.EXTRA_TEXT))) return true;
            return false;
        });
        assertTrue(hasSend(sendId));
        // Task 3 is the Sends refresh that addSend queued after the two payment tasks.
        waitFor(() -> AcademyServer.taskStatus(3) == 4);
    }

    @Test
    public void aDeleteTaskRemovesItsRowAndAnyOtherRefetchesItsTable() throws Exception {
        loggedIn();
        assertFalse(new ClassDatabase(c).getClassById(203).Archive);
        // The server numbers tasks in sequence, so the Classes task that setArchive queues next is
        // delete + 1.
        long delete = AcademyServer.queueTask(AppUtils.deviceId, SENDS, DELETE, 701);
        AcademyServer.setArchive(203, true); // queues a Classes refresh task
        // No service runs in this test, so the task fetch is started by hand.
        SyncHelper.syncTable(AppConstants.PageType.Tasks, c); // as the socket's notice does
        waitFor(() -> AcademyServer.taskStatus(delete) == 4 && AcademyServer.taskStatus(delete + 1) == 4);
        // Only the row named by the delete task goes; 702 of the same table stays.
        assertFalse(hasSend(701));
        assertTrue(hasSend(702));
        assertTrue(new ClassDatabase(c).getClassById(203).Archive);
    }

    @Test
    public void aTaskWhoseFetchFailsIsNotReportedAndIsAppliedOnTheNextPass() throws Exception {
        loggedIn();
        AcademyServer.setArchive(203, true); // queues a Classes refresh task
        // The server's HttpServer is read from its private static field "http". A context with
        // this exact path must not already exist, since createContext throws on a duplicate path.
        // Requests for this path then reach the new handler as the longest matching prefix.
        HttpServer http = ReflectionHelpers.getStaticField(AcademyServer.class, "http");
        HttpContext failing = http.createContext("/api/ReturnStudentClasses", ex -> {
            // A length of -1 sends the 500 with no body, so the class fetch fails.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        final TasksHelper tasks = new TasksHelper(c);
        SyncHelper.syncTable(AppConstants.PageType.Tasks, c);
        // The task the app could not apply stays in the state Send in its own table.
        waitFor(() -> tasks.getTasksByStatus(AppConstants.SendState.Send).size() == 1);
        final long task = tasks.getTasksByStatus(AppConstants.SendState.Send).get(0).MobileAppTaskID;
        // The sleep gives a background report time to happen, so the assertions below would catch
        // one.
        Thread.sleep(500); // time for a report that should not be made
        waitFor(() -> true);
        assertEquals(2, AcademyServer.taskStatus(task)); // handed out, not reported done
        assertFalse(new ClassDatabase(c).getClassById(203).Archive);

        // With the failing context gone, class requests reach the normal handler again.
        http.removeContext(failing);
        SyncHelper.syncPendingTasks(c); // as the alarm's next run does
        waitFor(() -> AcademyServer.taskStatus(task) == 4);
        assertTrue(new ClassDatabase(c).getClassById(203).Archive);
    }

    @Test
    public void aResetTaskOverridesTheOthers() throws Exception {
        loggedIn();
        long delete = AcademyServer.queueTask(AppUtils.deviceId, SENDS, DELETE, 701);
        // A task on table 8 (RESET) with type 2 and no row id.
        long reset = AcademyServer.queueTask(AppUtils.deviceId, RESET, 2, 0);
        SyncHelper.syncTable(AppConstants.PageType.Tasks, c);
        // The app records the reset in its Reset setting.
        waitFor(() -> AppConstants.SettingKey.Reset.getBooleanValue(c));
        Thread.sleep(500); // time for a report that should not be made
        waitFor(() -> true);
        // Row 701 is still there, so the delete queued beside the reset was not applied.
        assertTrue(hasSend(701)); // not applied
        assertEquals(2, AcademyServer.taskStatus(delete)); // handed out, never reported done
        assertEquals(2, AcademyServer.taskStatus(reset));
    }

    @Test
    public void socketResetSendsTheNextScreenToLoginAndAClosedSocketReconnectsAtMostThreeTimes() throws Exception {
        loggedIn();
        startService();
        // The server sends "close" to the device's open sockets; the app must then reconnect on
        // its own.
        AcademyServer.toDevice(AppUtils.deviceId, "close");
        waitFor(() -> socketLogs("Opened") == 2); // closed by the message, then opened again

        // Making the student inactive sends "Reset" to every socket of that student's devices.
        AcademyServer.setActive("demo", false); // the stand-in sends "Reset"
        waitFor(() -> AppConstants.SettingKey.Reset.getBooleanValue(c));
        // setup takes DashBoard through create, start and resume. With Reset set, it must send the
        // student to ALogin.
        Activity next = Robolectric.buildActivity(DashBoard.class).setup().get();
        assertEquals(ALogin.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());

        // A baseline, because the closes counted so far include the one the "close" message
        // caused.
        int closed = socketLogs("Closed");
        AcademyServer.stop();
        // The stop causes one close, and each of the three reconnects to the stopped server fails
        // with another.
        waitFor(() -> socketLogs("Closed") >= closed + 4); // the server's close, then three refused attempts
        // The extra second shows no fourth attempt: the count must stay exactly closed + 4.
        Thread.sleep(1000);
        assertEquals(closed + 4, socketLogs("Closed"));
    }
}
