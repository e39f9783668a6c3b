/*
 * Pays two documents through the real payment URL and follows its redirect back into the app as a
 * view intent. This checks the deep-link routing, ALoading's refresh and DashBoard's debt notice
 * end to end. The server marks the documents paid when the page is fetched, and the app learns of
 * it only by reloading, which is why the local database is read both before and after.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import academy.AcademyServer;
import almebex.com.ava.DAL.database.DocumentDatabase;
import almebex.com.ava.DAL.database.ShoppingHelper;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The payment page's return link refreshes the paid purchase, class and documents. */
@RunWith(RobolectricTestRunner.class)
public class APayedTest extends AppTest {

    @Test
    public void returnLinkRefreshesThePaidItems() throws Exception {
        Activity dash = loggedIn();
        DocumentDatabase documents = new DocumentDatabase(dash);
        // Document 1009 starts owing 420,000 and purchase 502 is unpaid; this is the baseline the
        // refresh must change.
        assertEquals(-420000, documents.getDocument(1009).Amount);
        assertFalse(new ShoppingHelper(dash).getShopping(502).Payed);

        // the browser pays the purchase's (1009) and the class's (1002) documents
        HttpURLConnection page = (HttpURLConnection) new URL(dash.getString(R.string.url_payment) + "1009%7C1002/" + AppUtils.deviceId).openConnection();
        // Redirects are not followed, so the Location header, which is the app's return link, can
        // be read.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        assertEquals("SH502|SC202", link.getData().getHost());
        // Resolving the link through the package manager proves an activity handles it, and the
        // resolved component makes the intent explicit for open.
        link.setComponent(dash.getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());

        final Activity loading = next(open(link));
        // ALoading reports the refresh's outcome by making llMessage visible when the refresh is
        // done.
        waitFor(() -> loading.findViewById(R.id.llMessage).getVisibility() == View.VISIBLE);
        assertEquals(AppConstants.UserMessage.Succeed.toString(), ((TextView) loading.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(0, AcademyServer.documentAmount(1009));
        assertEquals(0, documents.getDocument(1009).Amount);
        assertEquals(0, documents.getDocument(1002).Amount);
        assertTrue(new ShoppingHelper(dash).getShopping(502).Payed);

        loading.findViewById(R.id.tvIBack).performClick();
        Activity back = next(loading);
        assertEquals(DashBoard.class, back.getClass());
        // the debt notice no longer counts them
        ViewGroup notices = (ViewGroup) back.findViewById(R.id.tvMessage).getParent().getParent();
        String debt = "";
        for (int i = 0; i < notices.getChildCount(); i++)
            debt += ((TextView) notices.getChildAt(i).findViewById(R.id.tvMessage)).getText();
        // The total no longer counts document 1009's 420,000 or document 1002's balance.
        assertTrue(debt.contains("شما مبلغ 1,090,000 ريال بدهکار هستید"));
    }
}
