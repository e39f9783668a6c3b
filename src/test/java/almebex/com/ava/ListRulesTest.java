/*
 * Checks the class, document and purchase lists on the seeded data after login. The tests cover
 * the text and colour a balance gets by its sign, and which rows the sFilter switch shows. They
 * also check that a rebound RecyclerView row looks like a freshly bound one, and when the pay-all
 * bar appears. Rows, clicks, payments and syncs go through ListTest's helpers, and each screen is
 * opened by an intent from the dashboard.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules the list screens rest on: balance sign, filters, the pay-all bar. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest extends ListTest {

    /**
     * Collects one view's text from every row in adapter order. Each row is first scrolled to and
     * laid out by row(), so long lists work too.
     */
    static List<String> column(Activity a, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(a); i++)
            texts.add(text(row(a, i), id));
        return texts;
    }

    /**
     * The shown text is the amount part followed by the label for the balance's sign, and the text
     * colour must match that sign's colour resource.
     */
    void assertBalance(View row, int id, String text, int label, int color) {
        assertEquals(text + row.getResources().getString(label), text(row, id));
        assertEquals(row.getResources().getColor(color), color(row, id));
    }

    @Test
    public void theBalanceSignPicksTextAndColour() throws Exception {
        Activity dash = loggedIn();
        Activity c = open(new Intent(dash, AClasses.class));
        // Row 1 owes and row 2 is owed. After the filter, row 0 has a zero balance, which shows
        // only the normal label with no amount.
        assertBalance(row(c, 1), R.id.tvSCFinancial, "600,000 ریال | ", R.string.ac_deptor, R.color.DeptorText);
        assertBalance(row(c, 2), R.id.tvSCFinancial, "50,000 ریال | ", R.string.ac_creditor, R.color.CreditorText);
        c.findViewById(R.id.sFilter).performClick();
        assertBalance(row(c, 0), R.id.tvSCFinancial, "", R.string.ac_normal, R.color.NormalText);

        Activity d = open(new Intent(dash, ADocuments.class));
        d.findViewById(R.id.sFilter).performClick();
        // With the filter on, the document list holds all items, and rows 9, 8 and 10 give a debt,
        // a credit and a zero balance.
        assertBalance(row(d, 9), R.id.tvDStatus, "600,000 ریال | ", R.string.ac_deptor, R.color.DeptorText);
        assertBalance(row(d, 8), R.id.tvDStatus, "50,000 ریال | ", R.string.ac_creditor, R.color.CreditorText);
        assertBalance(row(d, 10), R.id.tvDStatus, "", R.string.ac_normal, R.color.NormalText);
    }

    @Test
    public void theFiltersSelectActiveOrAllClassesAndUnpaidOrAllItems() throws Exception {
        Activity dash = loggedIn();
        // Four classes are active, and the class that ends today still counts as active.
        Activity c = open(new Intent(dash, AClasses.class));
        // active: not archived and not ended (one ends today), latest end first
        assertEquals(Arrays.asList("زبان فرانسه - مقدماتی", "زبان انگلیسی - ترم ۲", "ریاضی پایه نهم", "نقاشی"),
                column(c, R.id.tvSCName));
        // all: the chains' first classes, archived last
        c.findViewById(R.id.sFilter).performClick();
        // Six classes show with the filter on; the archived one sorts last, at index 5.
        assertEquals(6, count(c));
        assertEquals("زبان انگلیسی - ترم ۱", text(row(c, 5), R.id.tvSCName));

        Activity d = open(new Intent(dash, ADocuments.class));
        // The unpaid documents come newest id first, and the filter shows all 11 items.
        assertEquals(Arrays.asList("1011", "1010", "1009", "1005", "1002"), column(d, R.id.tvDDocID));
        d.findViewById(R.id.sFilter).performClick();
        assertEquals(11, count(d));

        Activity s = open(new Intent(dash, AShoppings.class));
        // Two of the three purchases are unpaid; the filter shows all three.
        assertEquals(Arrays.asList("خرید شماره 503", "خرید شماره 502"), column(s, R.id.tvSCName));
        s.findViewById(R.id.sFilter).performClick();
        assertEquals(3, count(s));
    }

    /** The visibility and enabled state of the view and all under it, in tree order. */
    static String states(View v) {
        // Encodes each view as its visibility constant and e or d for enabled, in depth-first
        // order, joined by commas. Two rows match only if every view in them agrees.
        StringBuilder s = new StringBuilder(v.getVisibility() + (v.isEnabled() ? "e" : "d"));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(',').append(states(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** A row bound to one item, then reused for another of its view type, looks as a row bound to that item alone. */
    static void assertReusedRowsLookFresh(Activity a) {
        // For each pair of rows of one view type, row j is bound to a fresh holder, and rows i
        // then j to a second holder. Bind code that sets a visibility or enabled state for some
        // items but leaves it unset for others makes the two differ. Pairs of different types are
        // skipped, since such a holder never takes an item of another type. The message "i then j"
        // names the failing pair, and count squared holders are made.
        RecyclerView.Adapter adapter = list(a).getAdapter();
        for (int i = 0; i < count(a); i++)
            for (int j = 0; j < count(a); j++) {
                if (adapter.getItemViewType(i) != adapter.getItemViewType(j)) continue;
                RecyclerView.ViewHolder fresh = adapter.createViewHolder(list(a), adapter.getItemViewType(j));
                adapter.bindViewHolder(fresh, j);
                RecyclerView.ViewHolder reused = adapter.createViewHolder(list(a), adapter.getItemViewType(i));
                adapter.bindViewHolder(reused, i);
                adapter.bindViewHolder(reused, j);
                assertEquals(i + " then " + j, states(fresh.itemView), states(reused.itemView));
            }
    }

    @Test
    public void reusedClassRowsShowTheirOwnClass() throws Exception {
        Activity dash = loggedIn();
        Activity c = open(new Intent(dash, AClasses.class));
        // The check runs on the active list, on the full list after the filter, and on the list
        // opened with a StudentClassID extra, since each binds different rows.
        assertReusedRowsLookFresh(c);
        c.findViewById(R.id.sFilter).performClick();
        assertReusedRowsLookFresh(c);
        assertReusedRowsLookFresh(open(new Intent(dash, AClasses.class).putExtra("StudentClassID", 201)));
    }

    @Test
    public void payAllShowsFromTwoUnpaidItemsOnly() throws Exception {
        Activity dash = loggedIn();
        Activity c = open(new Intent(dash, AClasses.class));
        // Two unpaid classes show the bar, and its payment address joins their document ids with
        // "|".
        assertEquals(View.VISIBLE, c.findViewById(R.id.llPayAll).getVisibility());
        assertEquals(payUrl("1005|1002"), click(c, c.findViewById(R.id.llPayAll)).getDataString());
        c.findViewById(R.id.sFilter).performClick();
        // With the filter on, the bar is hidden.
        assertEquals(View.GONE, c.findViewById(R.id.llPayAll).getVisibility());

        Activity s = open(new Intent(dash, AShoppings.class));
        assertEquals(payUrl("1010|1009"), click(s, s.findViewById(R.id.llPayAll)).getDataString());
        // Pays row 1's purchase on the server, then syncs. One unpaid item is left, which is below
        // two, so the bar hides.
        payInBrowser(click(s, row(s, 1).findViewById(R.id.llPay)));
        pull(s);
        assertEquals(1, count(s));
        assertEquals(View.GONE, s.findViewById(R.id.llPayAll).getVisibility());
    }
}
