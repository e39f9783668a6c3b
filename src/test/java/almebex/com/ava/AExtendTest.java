/*
 * Opens AExtend directly for a class without a discount, then through the dashboard notice for
 * another class, and checks the shown figures. It then registers the extension, follows ALoading
 * to the pay page it opens by itself, and requests that page as a browser would, checking the
 * document AcademyServer records before and after.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import academy.AcademyServer;
import almebex.com.ava.Helper.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Extend a class from the dashboard's notice, then pay for it. */
@RunWith(RobolectricTestRunner.class)
public class AExtendTest extends AppTest {

    /**
     * Reads a TextView's text by id from the activity.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void extensionIsShownRegisteredAndPaid() throws Exception {
        Activity dash = loggedIn();
        // Class 203 shows no discount row and a total of 800,000.
        final Activity plain = open(new Intent(dash, AExtend.class).putExtra("StudentClassID", 203));
        waitFor(() -> plain.findViewById(R.id.llExtendClass).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, plain.findViewById(R.id.trDiscount).getVisibility());
        assertEquals("قابل پرداخت : 800,000 ريال", text(plain, R.id.tvTotal));

        // The first tvMessage found leads, two parents up, to the container of all notice rows;
        // the loop clicks the one whose text contains the class name.
        ViewGroup notices = (ViewGroup) dash.findViewById(R.id.tvMessage).getParent().getParent();
        for (int i = 0; i < notices.getChildCount(); i++)
            if (((TextView) notices.getChildAt(i).findViewById(R.id.tvMessage)).getText().toString().contains("پایتون"))
                notices.getChildAt(i).performClick();
        // The notice click starts AExtend for that class.
        final Activity extend = next(dash);
        waitFor(() -> extend.findViewById(R.id.llExtendClass).getVisibility() == View.VISIBLE);
        assertEquals("برنامه نویسی پایتون", text(extend, R.id.tvClass));
        assertEquals("مهندس کریمی", text(extend, R.id.tvMaster));
        assertTrue(text(extend, R.id.tvTime).endsWith(" 16:00 - 18:00"));
        assertEquals("1 ماه | 4 جلسه", text(extend, R.id.tvSessionCount));
        assertEquals("250,000 ريال", text(extend, R.id.tvSessionCost));
        assertEquals("25,000 ريال", text(extend, R.id.tvDiscount));
        // The figures agree with 4 × (250,000 − 25,000) = 900,000.
        assertEquals("قابل پرداخت : 900,000 ريال", text(extend, R.id.tvTotal));

        extend.findViewById(R.id.llExtendClass).performClick();
        final Activity loading = next(extend);
        waitFor(() -> loading.findViewById(R.id.llMessage).getVisibility() == View.VISIBLE);
        assertEquals("درخواست تمدید ثبت شد، برای پرداخت به درگاه منتقل می شوید", text(loading, R.id.tvMessage));
        assertEquals(loading.getString(R.string.c_tv_loading_pay), text(loading, R.id.tvNextAction));
        // Right after the message, nothing has been started yet.
        assertNull(shadowOf(loading).getNextStartedActivity());
        // the payment page opens by itself after 3 s
        final Intent[] pay = new Intent[1];
        // A one-element array lets the lambda store the intent it waits for; the delayed start is
        // polled until it arrives.
        waitFor(() -> (pay[0] = shadowOf(loading).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, pay[0].getAction());
        // The pay URL carries the new student class id 208 and the device id.
        assertEquals("http://localhost:8765/payextend/208/" + AppUtils.deviceId, pay[0].getDataString());
        // Registering created document 1012 owing 900,000, kept as a negative amount.
        assertEquals(-900000, AcademyServer.documentAmount(1012));
        // the pay button opens the same page and asks nothing again
        loading.findViewById(R.id.tvNextAction).performClick();
        assertEquals(pay[0].getDataString(), shadowOf(loading).getNextStartedActivity().getDataString());
        // The pay button restarts the same page without a new request, so the progress view stays
        // hidden.
        assertEquals(View.INVISIBLE, loading.findViewById(R.id.llLoadingProgress).getVisibility());
        // the browser pays there: the stand-in records the new class's document as paid
        HttpURLConnection page = (HttpURLConnection) new URL(pay[0].getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        // Redirects are not followed, so the 302 to the app's own pay scheme for SC208 can be
        // read; the request itself settles document 1012 to 0.
        assertEquals(302, page.getResponseCode());
        assertEquals("avapay://SC208", page.getHeaderField("Location"));
        assertEquals(0, AcademyServer.documentAmount(1012));
    }
}
