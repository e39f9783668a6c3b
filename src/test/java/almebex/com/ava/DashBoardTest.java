/*
 * Checks the DashBoard that a fresh login reaches: its title bar, the NotificationsService it
 * starts and its tiled background. It also checks each notice and where it leads, the banner
 * slider, the double-back exit, and the update dialog that AppUtils.checkVersionState selects.
 * NATIVE graphics mode makes decoded bitmaps hold real pixels, which the banner check samples. The
 * update test changes settings and then builds new DashBoards, so each dialog reflects the changed
 * state.
 */
package almebex.com.ava;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Services.NotificationsService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's title bar, notices, banners, update dialog and exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashBoardTest extends AppTest {

    static String started(DashBoard dash) {
        // Takes the next started activity off the queue, so each call consumes one start.
        return shadowOf(dash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void dashboardShowsItsNoticesAndBannersAndOpensThem() throws Exception {
        final DashBoard dash = (DashBoard) loggedIn();
        assertEquals("داشبورد", ((TextView) dash.findViewById(R.id.tvFMTTile)).getText().toString());
        // The back icon is hidden, since the dashboard has no screen to return to.
        assertEquals(View.INVISIBLE, dash.findViewById(R.id.tvBackIcon).getVisibility());
        assertEquals(NotificationsService.class.getName(), shadowOf(dash).getNextStartedService().getComponent().getClassName());
        assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) dash.findViewById(R.id.fragment_container).getBackground()).getTileModeX());
        // No update dialog is shown while the installed version matches the Version setting.
        assertNull(dash.findViewById(R.id.tvForceUpdate));

        // sessions still to come today (the stand-in's are at 17:00, 19:00 and 21:00), the class
        // waiting for extension, the debt, then the two unseen messages
        int sessions = 0;
        // 1020, 1140 and 1260 are 17:00, 19:00 and 21:00 in minutes. At 18:30, currentMinutes is
        // 1110, so two sessions remain and five notices show.
        for (int from : new int[]{1020, 1140, 1260}) if (from >= AppUtils.currentMinutes()) sessions++;
        LinearLayout notices = (LinearLayout) dash.findViewById(R.id.llNotifications);
        // Session notices come first, then the extension, debt and messages notices in a fixed
        // order; the indexes below rely on that order.
        assertEquals(sessions + 3, notices.getChildCount());
        for (int i = 0; i < sessions; i++) {
            notices.getChildAt(i).performClick();
            assertEquals(ASessionInfo.class.getName(), started(dash));
        }
        notices.getChildAt(sessions).performClick();
        Intent extend = shadowOf(dash).getNextStartedActivity();
        assertEquals(AExtend.class.getName(), extend.getComponent().getClassName());
        // Class 204 is the one waiting for extension.
        assertEquals(204, extend.getIntExtra("StudentClassID", 0));
        TextView debt = (TextView) notices.getChildAt(sessions + 1).findViewById(R.id.tvMessage);
        assertTrue(debt.getText().toString().contains("2,110,000"));
        notices.getChildAt(sessions + 1).performClick();
        assertEquals(ADocuments.class.getName(), started(dash));
        notices.getChildAt(sessions + 2).performClick();
        assertEquals(ASends.class.getName(), started(dash));

        // the banners' pictures come from the stand-in; only the one with a link opens it
        final ViewGroup pager = (ViewGroup) dash.findViewById(R.id.daimajia_slider_viewpager);
        final Set<Integer> colors = new HashSet<>();
        // The pictures are fetched in the background, so waitFor repeats until two distinct
        // top-left colours have loaded. The set is rebuilt on each turn.
        waitFor(() -> {
            colors.clear();
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.daimajia_slider_image);
                if (image.getDrawable() instanceof BitmapDrawable)
                    colors.add(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
            }
            return colors.size() == 2;
        });
        assertTrue(colors.contains(Color.parseColor("#1E88E5")) && colors.contains(Color.parseColor("#43A047")));
        Set<String> links = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent view;
            while ((view = shadowOf(dash).getNextStartedActivity()) != null) links.add(view.getDataString());
        }
        assertEquals(1, links.size());
        assertTrue(links.contains("https://ava.example.com/courses"));

        // back once shows the exit message; twice within 3 s finishes
        dash.onBackPressed();
        // Idling 3.1 s lets the exit window lapse. The next back then only starts a new window,
        // and the third, right after it, finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(AppConstants.UserMessage.Exit.toString(), lastToast());
        dash.onBackPressed();
        assertFalse(dash.isFinishing());
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void updateDialogFollowsTheVersionCheck() throws Exception {
        loggedIn();
        Context ctx = RuntimeEnvironment.getApplication();
        // the stand-in's Version is the installed 1.0
        assertEquals(1, AppUtils.checkVersionState(ctx));

        // Raising Version above the installed one makes the update optional, which
        // checkVersionState reports as 0.
        AppConstants.SettingKey.Version.setValue("1.1", ctx);
        assertEquals(0, AppUtils.checkVersionState(ctx));
        final DashBoard optional = Robolectric.buildActivity(DashBoard.class).setup().get();
        assertEquals(View.VISIBLE, optional.findViewById(R.id.tvCancel).getVisibility());
        optional.findViewById(R.id.tvForceUpdate).performClick();
        // The update button opens the market page for this package.
        assertEquals("market://details?id=almebex.com.ava", shadowOf(optional).getNextStartedActivity().getDataString());
        optional.findViewById(R.id.tvCancel).performClick();
        // Cancel dismisses the dialog; the wait runs until its views leave the hierarchy.
        waitFor(() -> optional.findViewById(R.id.tvCancel) == null);

        AppConstants.SettingKey.ForceUpdate.setValue("True", ctx);
        // ForceUpdate turns the same version gap into -1, a forced update.
        assertEquals(-1, AppUtils.checkVersionState(ctx));
        DashBoard forced = Robolectric.buildActivity(DashBoard.class).setup().get();
        View update = forced.findViewById(R.id.tvForceUpdate);
        // The forced dialog hides cancel so it cannot be dismissed, and shows dp_m_forceupdate as
        // its message.
        assertEquals(View.GONE, forced.findViewById(R.id.tvCancel).getVisibility());
        TextView message = (TextView) ((View) update.getParent().getParent()).findViewById(R.id.tvMessage);
        assertEquals(forced.getString(R.string.dp_m_forceupdate), message.getText().toString());
    }
}
