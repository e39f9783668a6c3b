/*
 * Drives the login screen ALogin through Robolectric against AcademyServer, which AppTest starts
 * before each test. The first test checks the launcher entry and the local checks that stop an
 * incomplete form before any request is made. The second follows a good login through ALoading to
 * DashBoard, then checks where a fresh ALogin sends the student depending on the DownloadAllData
 * preference. The third checks the toast for each kind of server answer, including an injected
 * failing handler and a stopped server.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Scanner;

import academy.AcademyServer;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The login form, the server's answers, and where a later start goes. */
@RunWith(RobolectricTestRunner.class)
public class ALoginTest extends AppTest {

    @Test
    public void launcherOpensTheFormAndEmptyFieldsSendNothing() {
        // The package manager's launch intent is what the home screen uses, so this proves ALogin
        // is the entry point declared for the package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("almebex.com.ava");
        assertEquals(ALogin.class.getName(), launch.getComponent().getClassName());
        ALogin login = Robolectric.buildActivity(ALogin.class, launch).setup().get();

        login.findViewById(R.id.bLogin).performClick();
        // Idling runs the posted toast, so lastToast reads the message this click produced rather
        // than an older one.
        shadowOf(getMainLooper()).idle();
        assertEquals(AppConstants.UserMessage.Username.toString(), lastToast());

        ((EditText) login.findViewById(R.id.etUsername)).setText("demo");
        login.findViewById(R.id.bLogin).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(AppConstants.UserMessage.Password.toString(), lastToast());
        // the form stays enabled and no screen is opened: no request was made
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.bLogin).getVisibility());
        // getNextStartedActivity returns null when nothing has been started since the activity was
        // built.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheUserCodeAndLaterStartsSkipTheForm() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ALogin login = typeLogin("demo", "1234");
        // The button stays INVISIBLE while the request is in flight; the failure tests below wait
        // for VISIBLE to know the answer has arrived.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.bLogin).getVisibility());
        Activity loading = next(login);
        assertTrue(loading instanceof ALoading);
        assertEquals(AppConstants.DataCategory.Data.getCode(), loading.getIntent().getIntExtra("LoadingType", -1));
        assertTrue(loading.getIntent().getBooleanExtra("FirstTime", false));
        assertTrue(login.isFinishing());
        // The stored user code equals AppUtils.deviceId, and the server links that device to
        // "demo", so both sides agree on who is logged in.
        assertEquals(AppUtils.deviceId, AppUtils.getPref(ctx, AppConstants.SettingName.UserCode));
        assertEquals("demo", AcademyServer.studentOfDevice(AppUtils.deviceId));
        assertTrue(next(loading) instanceof DashBoard);

        // the first download has ended: a later start goes to the splash
        Intent started = shadowOf(Robolectric.buildActivity(ALogin.class).setup().get()).getNextStartedActivity();
        assertEquals(Splash.class.getName(), started.getComponent().getClassName());
        // while it has not, to the first download again
        AppUtils.setPref(ctx, AppConstants.SettingName.DownloadAllData, "");
        ALogin again = Robolectric.buildActivity(ALogin.class).setup().get();
        // With DownloadAllData set to an empty string, the form is never shown: the username field
        // is absent and ALogin forwards to ALoading.
        assertNull(again.findViewById(R.id.etUsername));
        started = shadowOf(again).getNextStartedActivity();
        assertEquals(ALoading.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("FirstTime", false));
    }

    @Test
    public void serverAnswersShowTheirMessages() throws Exception {
        final ALogin wrong = typeLogin("demo", "4321");
        waitFor(() -> wrong.findViewById(R.id.bLogin).getVisibility() == View.VISIBLE);
        assertEquals(AppConstants.UserMessage.InvalidLogin.toString(), lastToast());

        // The account "reza" gets the inactive-account answer, and nothing is stored or started
        // for it.
        final ALogin inactive = typeLogin("reza", "4321");
        waitFor(() -> inactive.findViewById(R.id.bLogin).getVisibility() == View.VISIBLE);
        assertEquals(AppConstants.UserMessage.InActiveAccount.toString(), lastToast());
        assertNull(shadowOf(inactive).getNextStartedActivity());
        assertEquals("", AppUtils.getPref(RuntimeEnvironment.getApplication(), AppConstants.SettingName.UserCode));

        // an error answer has no body: the generic message, and the form can be used again
        final String[] request = new String[2];
        // Reaching the running HttpServer by reflection lets this test add its own /api/CheckLogin
        // handler, which records the request and then fails.
        HttpServer http = ReflectionHelpers.getStaticField(AcademyServer.class, "http");
        http.createContext("/api/CheckLogin", ex -> {
            request[0] = ex.getRequestURI().toString();
            Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
            request[1] = body.hasNext() ? body.next() : "";
            // A response length of -1 sends status 500 with no body, so the app must map an empty
            // error answer to the generic Error message.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        final ALogin failed = typeLogin("demo", "1234");
        waitFor(() -> failed.findViewById(R.id.bLogin).getVisibility() == View.VISIBLE);
        assertEquals(AppConstants.UserMessage.Error.toString(), lastToast());
        // The password field is enabled again, so a failed request leaves the form usable.
        assertTrue(failed.findViewById(R.id.etPassword).isEnabled());
        // the password goes in the body, not in the address that logs keep
        assertFalse(request[0].contains(AppUtils.md5("1234")));
        assertTrue(request[1].contains("password=" + AppUtils.md5("1234")));

        // With the server stopped the connection is refused, which the app reports as
        // UnableToConnect rather than Error.
        AcademyServer.stop();
        final ALogin offline = typeLogin("demo", "1234");
        waitFor(() -> offline.findViewById(R.id.bLogin).getVisibility() == View.VISIBLE);
        assertEquals(AppConstants.UserMessage.UnableToConnect.toString(), lastToast());
    }
}
