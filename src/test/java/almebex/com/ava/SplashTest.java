/*
 * Checks Splash's timed hand-off under Robolectric's paused main looper. splashFor creates a
 * Splash and moves the clock to 50 ms short of the wait, where nothing may have started yet. It
 * then moves the last 50 ms, after which the splash must be finishing with one activity started.
 * The test calls it for a logged-in student with the seeded settings, then with SplashTime "0" and
 * UpdateData "1", where the wait it expects is 1000 ms.
 */
package almebex.com.ava;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import almebex.com.ava.Helper.AppConstants;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash waits SplashTime, then opens the dashboard or the first download. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTest {

    /** Starts the splash and returns what it opens after waiting exactly splashTime ms. */
    static Intent splashFor(long splashTime) {
        // created only: showing the window moves the looper's clock on
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(splashTime - 50));
        // peekNextStartedActivity leaves the queue as it is, so the intent is still there for
        // getNextStartedActivity below.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        // isFinishing is true only after the activity called finish(), so the splash must close
        // itself when it hands off.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashWaitsThenOpensTheDashboardOrTheDownload() throws Exception {
        loggedIn();
        Context ctx = RuntimeEnvironment.getApplication();
        // the stand-in's SplashTime is 1500
        assertEquals(DashBoard.class.getName(), splashFor(1500).getComponent().getClassName());

        // Both settings are written before splashFor builds a new Splash, so that instance reads
        // the new values.
        AppConstants.SettingKey.SplashTime.setValue("0", ctx);
        AppConstants.SettingKey.UpdateData.setValue("1", ctx);
        Intent loading = splashFor(1000);
        assertEquals(ALoading.class.getName(), loading.getComponent().getClassName());
        // The defaults of -1 and false make these checks fail unless the splash really put both
        // extras on the intent.
        assertEquals(AppConstants.DataCategory.Data.getCode(), loading.getIntExtra("LoadingType", -1));
        assertTrue(loading.getBooleanExtra("FirstTime", false));
    }
}
