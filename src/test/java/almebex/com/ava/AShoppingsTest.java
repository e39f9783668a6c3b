/*
 * Opens AShoppings from a logged-in DashBoard and checks a purchase card's text and its two tap
 * targets. It then switches the list to show all purchases and opens AShoppingDetails for a paid
 * and an unpaid purchase. Each pay button must open the payment URL for the purchase's document,
 * which payUrl builds.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The purchases list and one purchase's details. */
@RunWith(RobolectricTestRunner.class)
public class AShoppingsTest extends ListTest {

    @Test
    public void purchasesPayAndOpenTheirDetails() throws Exception {
        Activity dash = loggedIn();
        Activity s = open(new Intent(dash, AShoppings.class));
        // Row 0 of the first view is purchase 503, still owed through document 1010.
        View cards = row(s, 0);
        assertEquals("خرید شماره 503", text(cards, R.id.tvSCName));
        assertEquals("فلش کارت لغات", text(cards, R.id.tvDescriptions));
        assertEquals(payUrl("1010"), click(s, cards.findViewById(R.id.llPay)).getDataString());
        // Tapping the amount opens that document in AAccounts instead of paying it.
        assertOpens(click(s, cards.findViewById(R.id.tvSAmount)), AAccounts.class, "DocumentID", 1010L);
        s.findViewById(R.id.tvSwitchLeft).performClick();
        // After switching to all, row 2 is purchase 501.
        View books = row(s, 2);
        assertEquals("کتاب Family and Friends 1، کتاب کار", text(books, R.id.tvDescriptions));
        Intent details = click(s, books.findViewById(R.id.llShowItems));
        assertOpens(details, AShoppingDetails.class, "ShoppingID", 501L);

        Activity d = open(details);
        View root = d.getWindow().getDecorView();
        assertEquals("350,000 \u0631\u064a\u0627\u0644", text(root, R.id.tvIAmount));
        assertEquals(text(books, R.id.tvSCDate), text(root, R.id.tvIDate));
        // Purchase 501 shows no pay button on its details, while 502 below still owes document
        // 1009 and shows one.
        assertEquals(View.GONE, d.findViewById(R.id.llDocPay).getVisibility());
        assertEquals(2, count(d));
        View workbook = row(d, 1);
        assertEquals("کتاب کار", text(workbook, R.id.tvSCName));
        assertEquals("2", text(workbook, R.id.tvSCCount));
        // The workbook line shows its count of 2 and a line total of 150,000.
        assertEquals("150,000 \u0631\u064a\u0627\u0644", text(workbook, R.id.tvSCTotalPrice));

        Activity owed = open(new Intent(dash, AShoppingDetails.class).putExtra("ShoppingID", 502L));
        assertEquals(payUrl("1009"), click(owed, owed.findViewById(R.id.llDocPay)).getDataString());
    }
}
