/*
 * Base class for the Robolectric tests that log in and browse against AcademyServer over real
 * HTTP. Each test starts the server in startAcademy and stops it in stopAcademy, so no server
 * state carries between tests. Network answers come back on other threads, so waitFor spins the
 * main looper until a condition holds. next, open, typeLogin, fromMenu and loggedIn build on it to
 * walk from screen to screen as a student would.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import academy.AcademyServer;
import almebex.com.ava.Helper.AppConstants;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the academy stand-in: starts it on the ports the app's url_*
 * strings name, and waits by idling the main looper while it answers over real HTTP.
 */
public abstract class AppTest {

    static {
        // Retrofit (and OkHttp) take the Android platform, and deliver callbacks on the main
        // looper, only where the VM calls itself Dalvik, as a device's does
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startAcademy() throws Exception {
        // Robolectric's default network has no type name, which a device's always has
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        AcademyServer.start();
    }

    @After
    public void stopAcademy() throws Exception {
        AcademyServer.stop();
    }

    /** Idles the main looper until the condition holds; fails after the time bound. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The wait is bounded at fifteen seconds. Each turn idles 20 ms of looper time, then
        // sleeps 20 ms of wall time so background threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // the looper's clock follows real time, so delayed posts and animations run too
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is tested before the deadline, so it can still pass on the turn that
            // reaches the bound. An exception it throws ends the wait at once.
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static String lastToast() {
        // Reads the text from the toast's own view, which must hold a tvToast field; calling this
        // before any toast has been shown fails.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    /** Waits until the activity starts another one, then creates, starts and resumes that one. */
    public static Activity next(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so a later call sees only
                // activities started after this one.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return open(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        // The intent must name its component explicitly; an implicit intent has none and fails
        // here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume, so its views exist when
        // it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types the credentials into ALogin's form and presses the button, as a student does. */
    public static ALogin typeLogin(String username, String password) {
        // Built with no intent extras, as a launcher start would be.
        ALogin login = Robolectric.buildActivity(ALogin.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.bLogin).performClick();
        return login;
    }

    /** Taps the side menu's row for the item, as a student does; returns the screen it opens. */
    public static Activity fromMenu(Activity activity, AppConstants.MenuItem item) throws Exception {
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.llMenuContainer);
        // Every row whose title matches the item's text is clicked; next then returns the first
        // activity that any of those clicks started.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tvFMTitle)).getText().toString().equals(item.toString()))
                rows.getChildAt(i).performClick();
        return next(activity);
    }

    /** Logs the demo student in and runs the first download to its end; returns the screen it opens. */
    public static Activity loggedIn() throws Exception {
        // Login hands over to ALoading, which hands over to DashBoard when the first download
        // ends.
        Activity loading = next(typeLogin("demo", "1234"));
        assertNotNull(loading);
        return next(loading);
    }
}
