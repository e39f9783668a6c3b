/*
 * Shared helpers for the list screens' tests. They find the RecyclerView rcItems, lay it out so
 * that a row's view holder exists, read a view's text and colours, and click a view to get the
 * intent it started. They also build the payment address, pay through it, and start a sync and
 * wait for it. pull and awaitSync take a toast, or the screen finishing, as the end of a sync, and
 * waitFor from AppTest does the polling.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import almebex.com.ava.Helper.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the list screens' tests: rows of a list, clicks that open screens, syncs, payments. */
public abstract class ListTest extends AppTest {

    static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.rcItems);
    }

    static int count(Activity a) {
        // Counts the adapter's items, not the laid-out views, so rows scrolled off the screen
        // still count.
        return list(a).getAdapter().getItemCount();
    }

    /** The row, scrolled into the laid-out list. */
    static View row(Activity a, int position) {
        RecyclerView rv = list(a);
        // scrollToPosition only records the target. The measure and layout at a fixed 480 by 800
        // make the list bind that row, without which findViewHolderForAdapterPosition returns null
        // in a window that is never drawn.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    static int background(View v) {
        // Works only when the background is a ColorDrawable; any other kind of background fails
        // the cast.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** Clicks the view; the intent of the screen it started. */
    static Intent click(Activity a, View v) {
        v.performClick();
        // getNextStartedActivity returns and removes the latest start, or null when the click
        // started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    static void assertOpens(Intent intent, Class<?> screen, String extra, Object value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The extra is compared as an object, so its boxed type must match too: a Long extra is
        // not equal to an Integer value.
        assertEquals(value, intent.getExtras().get(extra));
    }

    /** The payment page's address the app opens for these documents. */
    static String payUrl(String documentIds) {
        // The document ids, joined by "|", come first, then the device id of this install.
        return "http://localhost:8765/pay/" + documentIds + "/" + AppUtils.deviceId;
    }

    /** Opens the payment page as the browser does: the stand-in takes the payment. */
    static void payInBrowser(Intent view) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        // Redirects are turned off so that the server's 302, which ends the payment, is seen
        // rather than followed.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
    }

    /** Pulls the list down: the refresh layout calls the app's listener. */
    static void pull(Activity a) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                a.findViewById(R.id.swipeContainer), "mListener")).onRefresh();
        // The refresh layout has no public way to fire its listener, so pull reads the private
        // field mListener by reflection and calls it.
        awaitSync(a);
    }

    /** Waits for the end of a sync: its result message, or leaving the screen. */
    static void awaitSync(final Activity a) throws Exception {
        // Clears earlier toasts first; otherwise a toast left from before would end the wait at
        // once.
        ShadowToast.reset();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null || a.isFinishing();
            }
        });
    }
}
