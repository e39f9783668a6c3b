/*
 * Drives the dashboard's title bar and side menu, starting each test from the logged-in dashboard
 * that AppTest.loggedIn returns. The helpers find a menu row by its MenuItem's position, open the
 * menu through the first child of the title's parent, read a TextView's text, and render a
 * drawable to read one pixel. The open helper clicks a view, then waits for the screen the click
 * starts after a delay. The tests check the student header and avatar, and each row's title, icon,
 * colour and counter. They also check the screen each row opens, the Update confirmation that
 * leads to a full download, and Exit back to the login form.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import academy.AcademyServer;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppConstants.MenuItem;
import almebex.com.ava.Helper.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The title bar and the side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FMenuTest extends AppTest {

    /**
     * Assumes llMenuContainer holds exactly one child per MenuItem, in the enum's declaration
     * order. A row added to or moved in the layout without the same change to the enum makes
     * getChildAt return another row, or null.
     */
    static View row(Activity activity, MenuItem item) {
        return ((ViewGroup) activity.findViewById(R.id.llMenuContainer)).getChildAt(item.ordinal());
    }

    /** The title bar's menu button. */
    static void showMenu(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.tvFMTTile).getParent()).getChildAt(0).performClick();
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView under the given view; any
     * other view fails with a ClassCastException, a missing one with a NullPointerException.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The colour a drawable paints at (x, y). */
    static int pixel(Drawable d, int size, int x, int y) {
        // Draws into a fresh size-by-size ARGB bitmap, so the sampled colour is what every layer
        // of the drawable actually paints. setBounds must come first, because a drawable with its
        // default empty bounds paints no pixels.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, size, size);
        d.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Clicks the view: the menu hides at once, and its screen opens after MenuDelay. */
    static Intent open(final DashBoard dash, View view) throws Exception {
        // The two asserts between the click and the wait check that the menu hides at once while
        // the start of the activity is put off. They need no started activity to be pending
        // beforehand. getNextStartedActivity then consumes the start that waitFor saw, so the next
        // call to open begins with nothing pending.
        view.performClick();
        assertEquals(View.INVISIBLE, dash.findViewById(R.id.MenuContainer).getVisibility());
        assertNull(shadowOf(dash).peekNextStartedActivity());
        waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null);
        return shadowOf(dash).getNextStartedActivity();
    }

    @Test
    public void menuShowsTheStudentAndOpensEveryScreen() throws Exception {
        // loggedIn leaves the app on the dashboard with the seeded student, whose data fills the
        // menu's header and counters.
        DashBoard dash = (DashBoard) loggedIn();
        Context ctx = RuntimeEnvironment.getApplication();
        View menu = dash.findViewById(R.id.MenuContainer);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        showMenu(dash);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The header shows the seeded student's full name.
        assertEquals("سارا محمدی", text(menu, R.id.tvMenuStudentName));
        Drawable avatar = ((ImageView) menu.findViewById(R.id.ivMember)).getDrawable();
        // With no image setting, the avatar is the female placeholder. The two drawables are
        // distinct objects, so only their fill colours are compared.
        assertEquals(((GradientDrawable) ctx.getDrawable(R.drawable.iv_profile_female_munu)).getColor().getDefaultColor(),
                ((GradientDrawable) avatar).getColor().getDefaultColor());

        // back and the menu's close button hide it; the dashboard stays
        dash.onBackPressed();
        // While the menu is open, back only hides it; the dashboard is still running when
        // isFinishing is checked below.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        showMenu(dash);
        menu.findViewById(R.id.tvMenuBack).performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertFalse(dash.isFinishing());

        // These three arrays are indexed by MenuItem.ordinal(), so each holds nine entries in the
        // enum's declaration order, one per row.
        int[] colors = {R.color.FMenuBGClasses, R.color.FMenuBGAccounts, R.color.FMenuBGMessages, R.color.FMenuBGShop,
                R.color.FMenuBGEdit, R.color.FMenuBGPassword, R.color.FMenuBGUpdate, R.color.FMenuBGAcademy, R.color.FMenuBGExit};
        int[] icons = {R.string.fi_Class, R.string.fi_Pay, R.string.fi_Ticket, R.string.fi_Shop, R.string.fi_edit,
                R.string.fi_password, R.string.fi_Update, R.string.fi_academy, R.string.fi_exit};
        // Only the first three rows carry a count from the seeded data; a null entry means the
        // counter view must be GONE, not just empty.
        String[] counters = {"1", "5", "2", null, null, null, null, null, null};
        for (MenuItem item : MenuItem.values()) {
            View row = row(dash, item);
            assertEquals(item.toString(), text(row, R.id.tvFMTitle));
            assertEquals(ctx.getString(icons[item.ordinal()]), text(row, R.id.tvFMIcon));
            // Samples pixel (20, 2) of a 40-pixel square, at the middle of the top edge, so the
            // colour checked is what the row's background really paints with all its layers drawn.
            assertEquals(ctx.getColor(colors[item.ordinal()]), pixel(row.findViewById(R.id.llFMBG).getBackground(), 40, 20, 2));
            // each row's own colour, kept when its state changes
            LayerDrawable bg = (LayerDrawable) row.findViewById(R.id.llFMBG).getBackground();
            // Reads the index of the colour layer from the same integer resource the app uses. The
            // test therefore follows the app if that layer moves within the LayerDrawable.
            assertEquals(ctx.getColor(colors[item.ordinal()]), ((GradientDrawable) bg.getDrawable(
                    ctx.getResources().getInteger(R.integer.MenuLayoutBGIndex))).getColor().getDefaultColor());
            View counter = row.findViewById(R.id.tvFMCounter);
            assertEquals(counters[item.ordinal()] == null ? View.GONE : View.VISIBLE, counter.getVisibility());
            if (counters[item.ordinal()] != null) assertEquals(counters[item.ordinal()], text(row, R.id.tvFMCounter));
        }

        // Update and Exit are left out: Update only shows a confirmation, and Exit finishes the
        // dashboard, so each has its own test below.
        for (MenuItem item : new MenuItem[]{MenuItem.Classes, MenuItem.Accounts, MenuItem.Messages, MenuItem.Shop,
                MenuItem.Edit, MenuItem.Password, MenuItem.Academy}) {
            // The item's name is the assert message, so a failure names the row. activityFor maps
            // the row's title to the screen class it is expected to start.
            assertEquals(item.toString(), MenuItem.activityFor(item.toString()).getName(),
                    open(dash, row(dash, item)).getComponent().getClassName());
        }
        // Tapping the student's name in the header opens the edit-info screen, and the dashboard
        // stays open after all these screens.
        assertEquals(AEditeInfo.class.getName(), open(dash, menu.findViewById(R.id.tvMenuStudentName)).getComponent().getClassName());
        assertFalse(dash.isFinishing());

        // another screen's title bar has the back button
        Activity academy = Robolectric.buildActivity(AAcademy.class).setup().get();
        // A screen built on its own, with no dashboard behind it, shows the back icon, and that
        // icon finishes the screen.
        assertEquals(View.VISIBLE, academy.findViewById(R.id.tvBackIcon).getVisibility());
        academy.findViewById(R.id.tvBackIcon).performClick();
        assertTrue(academy.isFinishing());
    }

    @Test
    public void avatarIsTheImageSettingInACircleElseTheGenderPlaceholder() throws Exception {
        // Only the login is needed here; the dashboards built below read the Image and Gender
        // settings when they are created.
        loggedIn();
        Context ctx = RuntimeEnvironment.getApplication();
        // Points the image setting at a picture on the local test server. The picture loads in the
        // background, so waitFor polls until the placeholder is replaced by a BitmapDrawable.
        AppConstants.SettingKey.Image.setValue("http://localhost:8765/img/banner1.png", ctx);
        final ImageView avatar = (ImageView) Robolectric.buildActivity(DashBoard.class).setup().get().findViewById(R.id.ivMember);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap picture = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The centre keeps the picture's colour while the corner (0, 0) is transparent, which
        // shows the picture was cut to a circle rather than shown square.
        assertEquals(Color.parseColor("#1E88E5"), picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, picture.getPixel(0, 0));

        // An empty image setting falls back to the placeholder for the gender, and "False" selects
        // the male one.
        AppConstants.SettingKey.Image.setValue("", ctx);
        AppConstants.SettingKey.Gender.setValue("False", ctx);
        ImageView male = (ImageView) Robolectric.buildActivity(DashBoard.class).setup().get().findViewById(R.id.ivMember);
        assertEquals(((GradientDrawable) ctx.getDrawable(R.drawable.iv_profile_male_munu)).getColor().getDefaultColor(),
                ((GradientDrawable) male.getDrawable()).getColor().getDefaultColor());
    }

    @Test
    public void updateAsksThenRunsTheFullDownload() throws Exception {
        DashBoard dash = (DashBoard) loggedIn();
        // Adds a new message on the server before the download, so finding it in the Sends table
        // afterwards proves that the full download ran.
        AcademyServer.addSend("demo", "پیام تازه");
        row(dash, MenuItem.Update).performClick();
        // A click on Update starts nothing by itself: it shows a confirmation, and tvDButton is
        // that confirmation's button.
        assertNull(shadowOf(dash).peekNextStartedActivity());
        dash.findViewById(R.id.tvDButton).performClick();
        // Confirming finishes the dashboard and starts ALoading, which next (from AppTest) opens.
        assertTrue(dash.isFinishing());
        ALoading loading = (ALoading) next(dash);
        // The LoadingType extra carries DataCategory.Data's code; the -1 default would mean the
        // extra was missing.
        assertEquals(AppConstants.DataCategory.Data.getCode(), loading.getIntent().getIntExtra("LoadingType", -1));
        ALoadingTest.assertMessage(loading, AppConstants.UserMessage.Succeed, R.string.fi_Succeed, R.color.M_Text_Succeed,
                R.color.M_Background_Succeed, R.color.M_Background_Succeed_Status);
        // Opens the app's database file directly, to check what the download stored rather than
        // what a screen shows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(loading.getDatabasePath("ava.db").getPath(), null, 0);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "Sends", "Content=?", new String[]{"پیام تازه"}));
        // not the first download: the student leaves by the back button, to the dashboard
        assertNull(shadowOf(loading).peekNextStartedActivity());
        // After the download the loading screen starts nothing by itself; its back button starts a
        // dashboard again.
        loading.findViewById(R.id.tvIBack).performClick();
        assertTrue(next(loading) instanceof DashBoard);
    }

    @Test
    public void exitResetsAndReturnsToTheLoginForm() throws Exception {
        DashBoard dash = (DashBoard) loggedIn();
        showMenu(dash);
        // The menu's open returns the intent that Exit starts, and AppTest.open starts that intent
        // to get the login activity.
        Activity login = AppTest.open(open(dash, row(dash, MenuItem.Exit)));
        assertTrue(dash.isFinishing());
        assertTrue(login instanceof ALogin);
        assertTrue(login.findViewById(R.id.etUsername) != null);
        // Exit clears the stored user code to an empty string and empties the Classes table, so
        // nothing of the old session is left.
        assertEquals("", AppUtils.getPref(login, AppConstants.SettingName.UserCode));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(login.getDatabasePath("ava.db").getPath(), null, 0);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Classes"));
        // and the form logs in again
        ((EditText) login.findViewById(R.id.etUsername)).setText("demo");
        ((EditText) login.findViewById(R.id.etPassword)).setText("1234");
        login.findViewById(R.id.bLogin).performClick();
        // After the login click, the dashboard is reached through two activity starts, hence next
        // is applied twice.
        assertTrue(next(next(login)) instanceof DashBoard);
    }
}
