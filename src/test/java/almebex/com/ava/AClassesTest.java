/*
 * Opens the classes list as a logged-in member and checks each row's buttons by the screen and
 * extras of the intent each click starts. It then turns the filter to all classes, where the
 * adapter changes and the financial buttons lead to documents, and opens the tree of one class
 * from its archive button. The tree reuses AClasses with a StudentClassID extra, shows the chain
 * without the filter, and its rows keep the same links as the list.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import almebex.com.ava.DAL.adapters.AllStudentClassesAdapter;
import almebex.com.ava.DAL.adapters.StudentClassesAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The classes list, its filter, its rows' links and a class's tree. */
@RunWith(RobolectricTestRunner.class)
public class AClassesTest extends ListTest {

    @Test
    public void classRowsOpenTheirScreensAndTheFilterShowsAllClassesAndTrees() throws Exception {
        Activity dash = loggedIn();
        final Activity a = open(new Intent(dash, AClasses.class));

        // active classes: the second term of English (a chain's latest class), then maths
        View english2 = row(a, 1);
        assertEquals("زبان انگلیسی - ترم ۲", text(english2, R.id.tvSCName));
        // DocumentID travels as a long (1002L), while the class screens take StudentClassID as an
        // int.
        assertOpens(click(a, english2.findViewById(R.id.tvSCFinancial)), AAccounts.class, "DocumentID", 1002L);
        assertEquals(payUrl("1002"), click(a, english2.findViewById(R.id.llPay)).getDataString());
        // Extend carries 201, term 1's id in the same chain (see the tree below), while sessions
        // carries term 2's own 202.
        assertOpens(click(a, english2.findViewById(R.id.llExtend)), AExtend.class, "StudentClassID", 201);
        Intent sessions = click(a, english2.findViewById(R.id.llShowItems));
        assertOpens(sessions, ASessions.class, "StudentClassID", 202);
        assertEquals("زبان انگلیسی - ترم ۲", sessions.getStringExtra("Title"));
        // Transcripts are hidden on this English row but shown on the maths row.
        assertEquals(View.GONE, english2.findViewById(R.id.tvITranscripts).getVisibility());
        View maths = row(a, 2);
        assertOpens(click(a, maths.findViewById(R.id.tvITranscripts)), ATranscripts.class, "StudentClassID", 203);
        // a class waiting for approval can't be paid or extended
        View french = row(a, 0);
        assertFalse(french.findViewById(R.id.llPay).isEnabled());
        assertEquals(View.GONE, french.findViewById(R.id.llExtend).getVisibility());

        // a tap on the "all" label turns the switch and lights that label
        a.findViewById(R.id.tvSwitchRight).performClick();
        assertTrue(((com.rey.material.widget.Switch) a.findViewById(R.id.sFilter)).isChecked());
        assertTrue(list(a).getAdapter() instanceof AllStudentClassesAdapter);
        final View filter = a.findViewById(R.id.rlFilter);
        // The label colours change later than the switch, hence the wait.
        waitFor(() -> color(filter, R.id.tvSwitchRight) == a.getColor(R.color.TVSwitchColor)
                && color(filter, R.id.tvSwitchLeft) == a.getColor(R.color.TVSwitchColorDis));
        // In the all-classes list, term 1 of English sits at index 5.
        View english1 = row(a, 5);
        assertEquals("زبان انگلیسی - ترم ۱", text(english1, R.id.tvSCName));
        assertEquals(View.GONE, english1.findViewById(R.id.llExtend).getVisibility());
        // the whole chain's balance opens the documents of the class
        assertOpens(click(a, english1.findViewById(R.id.tvSCFinancial)), ADocuments.class, "StudentClassID", 201);
        assertOpens(click(a, english1.findViewById(R.id.llShowItems)), ADocuments.class, "StudentClassID", 201);
        Intent tree = click(a, english1.findViewById(R.id.llClassesArchive));
        assertOpens(tree, AClasses.class, "StudentClassID", 201);

        // the tree: the class and its extension, latest first, without the filter
        Activity t = open(tree);
        // The tree uses the plain StudentClassesAdapter and hides the filter with INVISIBLE.
        assertTrue(list(t).getAdapter() instanceof StudentClassesAdapter);
        assertEquals(2, count(t));
        assertEquals(View.INVISIBLE, t.findViewById(R.id.rlFilter).getVisibility());
        // Term 1, the older row, carries a discount of 100,000.
        assertEquals("100,000 ریال", text(row(t, 1), R.id.tvSCDiscount));
        assertOpens(click(t, row(t, 0).findViewById(R.id.llShowItems)), ASessions.class, "StudentClassID", 202);
        assertOpens(click(t, row(t, 1).findViewById(R.id.tvITranscripts)), ATranscripts.class, "StudentClassID", 201);
        // Paying from the tree's latest row uses document 1002, the same as from the list.
        assertEquals(payUrl("1002"), click(t, row(t, 0).findViewById(R.id.llPay)).getDataString());
    }
}
