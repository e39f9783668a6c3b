/*
 * Checks the documents list: its per-row and pay-all links, the filter that reveals paid
 * documents, and the intent that opens one document's accounts. It then opens AAccounts for a
 * document settled with a discount and for one still owed, and checks the header fields, the
 * status text and colour, the pay row and the list of payments.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The documents list and one document's accounts. */
@RunWith(RobolectricTestRunner.class)
public class ADocumentsTest extends ListTest {

    @Test
    public void documentsPayAndOpenTheirAccounts() throws Exception {
        Activity dash = loggedIn();
        Activity d = open(new Intent(dash, ADocuments.class));
        View level = row(d, 0);
        assertEquals("1011", text(level, R.id.tvDDocID));
        assertEquals("150,000 ریال", text(level, R.id.tvDNegative));
        assertEquals(payUrl("1011"), click(d, level.findViewById(R.id.llPay)).getDataString());
        // Pay-all joins the ids of all five owed documents with "|", in list order, latest first.
        assertEquals(payUrl("1011|1010|1009|1005|1002"), click(d, d.findViewById(R.id.llPayAll)).getDataString());
        assertOpens(click(d, row(d, 1).findViewById(R.id.llShowItems)), AAccounts.class, "DocumentID", 1010L);
        // With the filter on, paid documents are listed as well; paid document 1001 is row 10 and
        // cannot be paid.
        d.findViewById(R.id.sFilter).performClick();
        View paid = row(d, 10);
        assertEquals("1001", text(paid, R.id.tvDDocID));
        assertFalse(paid.findViewById(R.id.llPay).isEnabled());
        Intent accounts = click(d, paid.findViewById(R.id.llShowItems));
        assertOpens(accounts, AAccounts.class, "DocumentID", 1001L);

        // settled with a discount: the discount row and the payments without the discount
        Activity a = open(accounts);
        View root = a.getWindow().getDecorView();
        assertEquals("سند 1001", text(root, R.id.tvFMTTile));
        assertEquals(text(paid, R.id.tvDDate), text(root, R.id.tvIDate));
        // The discount is shown apart from the amount: 1,200,000 minus 100,000 leaves the
        // 1,100,000 paid in the single row below, and a balance of 0.
        assertEquals("1,200,000 \u0631\u064a\u0627\u0644", text(root, R.id.tvIAmount));
        assertEquals("100,000 \u0631\u064a\u0627\u0644", text(root, R.id.tvIDiscount));
        assertEquals("شهریه زبان انگلیسی - ترم ۱", text(root, R.id.tvIDesc));
        // The status reads the remaining balance, then " | ", then the state string.
        assertEquals("0 \u0631\u064a\u0627\u0644 | " + a.getString(R.string.ac_normal), text(root, R.id.tvDocStatus));
        // A settled document has no pay row.
        assertEquals(View.GONE, a.findViewById(R.id.llDocPay).getVisibility());
        assertEquals(1, count(a));
        assertEquals("پرداخت نقدی شهریه", text(row(a, 0), R.id.tvDDesc));
        assertEquals("1,100,000 ریال", text(row(a, 0), R.id.tvAmount));

        // owed without a discount: the pay row opens the payment of this document
        Activity owed = open(new Intent(dash, AAccounts.class).putExtra("DocumentID", 1010L));
        root = owed.getWindow().getDecorView();
        // Document 1010 still owes 90,000, so the status takes the debtor text and the debtor
        // colour.
        assertEquals("90,000 \u0631\u064a\u0627\u0644 | " + owed.getString(R.string.ac_deptor), text(root, R.id.tvDocStatus));
        assertEquals(owed.getColor(R.color.DeptorText), color(root, R.id.tvDocStatus));
        // The discount row is GONE when a document has no discount.
        assertEquals(View.GONE, owed.findViewById(R.id.trIDiscount).getVisibility());
        assertEquals(payUrl("1010"), click(owed, owed.findViewById(R.id.llDocPay)).getDataString());
        // With no payments the list is empty and the no-item view shows instead.
        assertEquals(0, count(owed));
        assertEquals(View.VISIBLE, owed.findViewById(R.id.llNoItem).getVisibility());
    }
}
