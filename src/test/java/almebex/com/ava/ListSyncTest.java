/*
 * Runs syncs against the local academy server. Each test changes data on the server through
 * AcademyServer, starts the screen's refresh with ListTest.pull or a tap on the empty view, then
 * checks the result toast and the rebuilt list. The first test covers messages, classes, one
 * class's sessions, one document's accounts and one purchase's details. The second covers a
 * stopped server, which keeps the stored rows, and a 401 answer, which sends the student to the
 * login screen.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import academy.AcademyServer;
import almebex.com.ava.Helper.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A list fetched again from the server by pull-to-refresh or a tap on the empty view. */
@RunWith(RobolectricTestRunner.class)
public class ListSyncTest extends ListTest {

    @Test
    public void aSyncStoresTheServersChangesAndRebuildsTheList() throws Exception {
        Activity dash = loggedIn();
        Activity s = open(new Intent(dash, ASends.class));
        // The new message is added on the server before the pull, so it can come only from the
        // sync; it shows first, and the count rises to 3.
        AcademyServer.addSend("demo", "کلاس فردا تشکیل نمی شود");
        pull(s);
        assertEquals(AppConstants.UserMessage.Succeed.toString(), lastToast());
        assertEquals(3, count(s));
        assertEquals("کلاس فردا تشکیل نمی شود", text(row(s, 0), R.id.tvTTitle));

        Activity c = open(new Intent(dash, AClasses.class));
        assertEquals(4, count(c));
        // Archiving class 203 on the server takes it off the active list on the next sync, from 4
        // rows to 3.
        AcademyServer.setArchive(203, true);
        pull(c);
        assertEquals(3, count(c));
        assertEquals("نقاشی", text(row(c, 2), R.id.tvSCName));

        // one class: its sessions are stored again with it
        Activity sessions = open(new Intent(dash, ASessions.class).putExtra("StudentClassID", 202).putExtra("Title", "زبان انگلیسی - ترم ۲"));
        // For one class, the sync brings back its sessions, nine in the seed.
        pull(sessions);
        assertEquals(AppConstants.UserMessage.Succeed.toString(), lastToast());
        assertEquals(9, count(sessions));

        // one document, paid in the browser, fetched by a tap on the empty list of its accounts
        Activity a = open(new Intent(dash, AAccounts.class).putExtra("DocumentID", 1010L));
        // This screen's refresh layout is disabled, so the sync starts from a tap on llNoItem. The
        // tap does not wait for the sync, hence the explicit awaitSync.
        assertFalse(a.findViewById(R.id.swipeContainer).isEnabled());
        payInBrowser(click(a, a.findViewById(R.id.llDocPay)));
        a.findViewById(R.id.llNoItem).performClick();
        awaitSync(a);
        assertEquals(1, count(a));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.llNoItem).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llDocPay).getVisibility());
        // tvDocStatus sits outside the list rows, so it is looked up from the window's decor view.
        // Once paid, it ends with the normal-balance label.
        assertTrue(text(a.getWindow().getDecorView(), R.id.tvDocStatus).endsWith(a.getString(R.string.ac_normal)));

        // one purchase: its details are stored again with it
        Activity p = open(new Intent(dash, AShoppingDetails.class).putExtra("ShoppingID", 502L));
        pull(p);
        assertEquals(AppConstants.UserMessage.Succeed.toString(), lastToast());
        assertEquals(2, count(p));
    }

    @Test
    public void aFailedSyncKeepsTheStoredListAndA401GoesToLogin() throws Exception {
        Activity dash = loggedIn();
        Activity d = open(new Intent(dash, ADocuments.class));
        // With the server stopped, the sync ends in the WSError toast. The five stored rows stay,
        // and the refresh spinner stops.
        AcademyServer.stop();
        pull(d);
        assertEquals(AppConstants.UserMessage.WSError.toString(), lastToast());
        assertEquals(5, count(d));
        assertFalse(((com.baoyz.widget.PullRefreshLayout) d.findViewById(R.id.swipeContainer)).isRefreshing());

        // a restarted stand-in has forgotten the device, so it answers 401
        AcademyServer.start();
        // Here the sync ends without a toast: awaitSync returns because the screen is finishing,
        // and ALogin is the activity it started.
        pull(d);
        assertTrue(d.isFinishing());
        assertEquals(ALogin.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }
}
