/*
 * Checks ALoading's first full download and its error paths by the final message's text, icon,
 * text colour, background and status bar colour. Success fills every table of the app database and
 * continues to the dashboard. One failed request, a missing network or a 401 each end the download
 * differently: an error message with the flag left unset, a no-connection message, or a return to
 * the login form with the stored user code cleared.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import academy.AcademyServer;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first full download, its message, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class ALoadingTest extends AppTest {

    static int color(int res) {
        // Resolves a colour resource through the application, independent of any activity.
        return RuntimeEnvironment.getApplication().getColor(res);
    }

    /** Waits for the message that ends the loading and checks its text, icon and colours. */
    static void assertMessage(final ALoading loading, AppConstants.UserMessage text, int icon, int textColor, int background,
                              int statusBar) throws Exception {
        // The message layout appears only once loading ends, so everything after the wait sees the
        // final state.
        waitFor(() -> loading.findViewById(R.id.llMessage).getVisibility() == View.VISIBLE);
        TextView message = (TextView) loading.findViewById(R.id.tvMessage);
        assertEquals(text.toString(), message.getText().toString());
        assertEquals(color(textColor), message.getCurrentTextColor());
        assertEquals(loading.getString(icon), ((TextView) loading.findViewById(R.id.tvIcon)).getText().toString());
        // The background is checked as a ColorDrawable, so another drawable type would fail the
        // cast.
        assertEquals(color(background), ((ColorDrawable) loading.findViewById(R.id.RLLoading).getBackground()).getColor());
        assertEquals(color(statusBar), loading.getWindow().getStatusBarColor());
    }

    static ALoading openLoading() throws Exception {
        // The same extras as a first data download: the Data category and FirstTime set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ALoading.class)
                .putExtra("LoadingType", AppConstants.DataCategory.Data.getCode()).putExtra("FirstTime", true);
        return (ALoading) open(intent);
    }

    @Test
    public void firstDownloadFillsTheDatabaseAndOpensTheDashboard() throws Exception {
        ALoading loading = (ALoading) next(typeLogin("demo", "1234"));
        assertMessage(loading, AppConstants.UserMessage.Succeed, R.string.fi_Succeed, R.color.M_Text_Succeed, R.color.M_Background_Succeed,
                R.color.M_Background_Succeed_Status);
        // On success the back icon stays hidden.
        assertEquals(View.INVISIBLE, loading.findViewById(R.id.tvIBack).getVisibility());
        assertTrue(next(loading) instanceof DashBoard);

        // Opens the app's ava.db file directly; each table name doubles as the assertion message.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("ava.db").getPath(), null, 0);
        for (String table : new String[]{"Classes", "Sessions", "SCTranscripts", "SATranscripts", "Documents", "Accounts",
                "Shoppings", "ShoppingDetails", "Sends", "Settings", "Banners"})
            assertTrue(table, DatabaseUtils.queryNumEntries(db, table) > 0);
        assertEquals("سارا", AppConstants.SettingKey.Name.getValue(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void oneFailedRequestShowsWSError() throws Exception {
        ALogin login = typeLogin("demo", "1234");
        HttpServer http = ReflectionHelpers.getStaticField(AcademyServer.class, "http");
        // A 500 on the banners request alone makes the whole download end in WSError.
        http.createContext("/api/ReturnBanners", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        ALoading loading = (ALoading) next(login);
        assertMessage(loading, AppConstants.UserMessage.WSError, R.string.fi_Error, R.color.M_Text_Error, R.color.M_Background_Error,
                R.color.M_Background_Error_Status);
        // the download is not complete: the message stays, and the next start downloads again
        assertNull(shadowOf(loading).getNextStartedActivity());
        // The download flag stays an empty string, which makes the next start download everything
        // again.
        assertEquals("", AppUtils.getPref(loading, AppConstants.SettingName.DownloadAllData));
    }

    @Test
    public void noNetworkShowsTheNoConnectionMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ALoading show NoConnection.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertMessage(openLoading(), AppConstants.UserMessage.NoConnection, R.string.fi_no_internet, R.color.M_Text_Error, R.color.M_Background_Error,
                R.color.M_Background_Error_Status);
    }

    @Test
    public void a401GoesToTheLoginForm() throws Exception {
        loggedIn();
        // the stand-in answers 401 to every request of an inactive student's device
        AcademyServer.setActive("demo", false);
        // The student is inactive, so AcademyServer answers 401 and the loading screen must finish
        // and open ALogin.
        ALoading loading = openLoading();
        Activity login = next(loading);
        assertTrue(login instanceof ALogin);
        assertTrue(loading.isFinishing());
        assertTrue(login.findViewById(R.id.etUsername) != null);
        // The stored user code is cleared to an empty string.
        assertEquals("", AppUtils.getPref(login, AppConstants.SettingName.UserCode));
    }
}
