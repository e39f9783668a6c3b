/*
 * Opens the messages list from a logged-in DashBoard, reads one unread message in ASendInfo, and
 * feeds its result back so the list reloads. Dates and times are checked as local Tehran time. The
 * default zone is therefore switched in the constructor and restored after each test.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;
import java.util.TimeZone;

import academy.AcademyServer;
import almebex.com.ava.Helper.PersianDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages list and one message, which is marked seen and reported. */
@RunWith(RobolectricTestRunner.class)
public class ASendsTest extends ListTest {

    /**
     * Captured once when the class loads, before any constructor changes the default, so realZone
     * always restores the JVM's own zone.
     */
    static final TimeZone REAL = TimeZone.getDefault();

    /** The academy's zone, before the stand-in starts: the wire carries UTC, the screens local time. */
    public ASendsTest() {
        // JUnit builds the instance before it runs @Before methods, so AcademyServer starts, and
        // the app formats times, already in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
    }

    @After
    public void realZone() {
        TimeZone.setDefault(REAL);
    }

    static int holder(Activity a, int position) {
        // row is called only for its effect on the list. findViewHolderForAdapterPosition returns
        // null for a position that has no bound holder.
        row(a, position);
        return list(a).findViewHolderForAdapterPosition(position).getItemViewType();
    }

    @Test
    public void aMessageOpensSeenReportsAndTheListReloads() throws Exception {
        Activity dash = loggedIn();
        Activity s = open(new Intent(dash, ASends.class));
        // new messages only, then all: the unread ones first, in their own layout
        assertEquals(2, count(s));
        s.findViewById(R.id.tvSwitchLeft).performClick();
        assertEquals(4, count(s));
        assertEquals(R.layout.l_tickets, holder(s, 1));
        assertEquals(R.layout.l_tickets_read, holder(s, 2));

        row(s, 0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(s).getNextStartedActivityForResult();
        assertOpens(opened.intent, ASendInfo.class, "SendID", 704L);
        Activity info = Robolectric.buildActivity(ASendInfo.class, opened.intent).setup().get();
        View root = info.getWindow().getDecorView();
        assertEquals("ثبت نام دوره های تابستانی آغاز شد.", text(root, R.id.tvTContent));
        assertEquals(new PersianDate(new Date()).toString(), text(root, R.id.tvDate));
        assertEquals("08:00", text(root, R.id.tvTime));
        // the stand-in hears that the message was seen
        waitFor(() -> AcademyServer.sendStatus(704) == 3);

        info.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals(1, shadowOf(info).getResultIntent().getIntExtra("DeliveryID", -1));
        // Robolectric does not deliver results by itself; receiveResult hands ASendInfo's result
        // intent to the list, as onActivityResult would.
        shadowOf(s).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        // reloaded: the message just read moved among the read ones
        assertTrue(text(row(s, 0), R.id.tvTTitle).startsWith("کارنامه ترم ۱"));
        // Only one unread message is left, so position 1 now uses the read layout where it used
        // the unread one before.
        assertEquals(R.layout.l_tickets_read, holder(s, 1));
    }
}
