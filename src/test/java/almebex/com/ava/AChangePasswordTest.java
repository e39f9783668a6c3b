/*
 * Covers the change password form reached through the menu: the send button's state while typing,
 * a successful change that updates the hash AcademyServer stores, a second try with the old
 * password rejected, and a login with the new password. A second test makes the server answer 500
 * and checks that the no-connection view appears on the instance in front after another instance
 * of the form was created and destroyed. The form's labels and error marks react to each
 * keystroke, so fields are filled through type.
 */
package almebex.com.ava;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import academy.AcademyServer;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Change password from the menu; the new password then logs in. */
@RunWith(RobolectricTestRunner.class)
public class AChangePasswordTest extends AppTest {

    /** Key by key, as a student types. */
    static void type(EditText field, String text) {
        // Each append fires the field's text watchers once per character, which a single setText
        // would not.
        for (char c : text.toCharArray()) field.append("" + c);
    }

    @Test
    public void newPasswordIsStoredAndLogsIn() throws Exception {
        final Activity form = fromMenu(loggedIn(), AppConstants.MenuItem.Password);
        final EditText old = (EditText) form.findViewById(R.id.edOldPass);
        EditText fresh = (EditText) form.findViewById(R.id.edNewPass), again = (EditText) form.findViewById(R.id.edNewPassRe);
        View submit = form.findViewById(R.id.llChangePassword);

        type(old, "1234");
        type(fresh, "5678");
        // Labels of filled fields are VISIBLE, the empty repeat field's label stays INVISIBLE.
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvOldPass).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvNewPass).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.tvNewPassRe).getVisibility());
        assertFalse(submit.isEnabled());
        type(again, "567");
        // "567" does not match "5678": the button stays disabled and the repeat field is marked
        // activated.
        assertFalse(submit.isEnabled());
        assertTrue(again.isActivated());
        type(again, "8");
        // Adding "8" makes both entries equal, which enables sending and clears the mark.
        assertTrue(submit.isEnabled());
        assertFalse(again.isActivated());

        submit.performClick();
        // The answer arrives asynchronously; clearing the old password field marks that it was
        // handled.
        waitFor(() -> old.getText().length() == 0);
        assertEquals(AppConstants.UserMessage.Changed.toString(), lastToast());
        // AcademyServer keeps the md5 of the member's password, so a successful change shows as
        // the hash of "5678".
        assertEquals(AppUtils.md5("5678"), AcademyServer.passwordHash("demo"));

        // The old password is now "5678", so "1234" must be refused and the stored hash left
        // unchanged.
        type(old, "1234");
        type(fresh, "9999");
        type(again, "9999");
        submit.performClick();
        waitFor(() -> AppConstants.UserMessage.InvalidPassword.toString().equals(lastToast()));
        assertEquals(AppUtils.md5("5678"), AcademyServer.passwordHash("demo"));

        // out through the menu's exit, then in with the new password
        Activity login = fromMenu(form, AppConstants.MenuItem.Exit);
        ((EditText) login.findViewById(R.id.etUsername)).setText("demo");
        ((EditText) login.findViewById(R.id.etPassword)).setText("5678");
        login.findViewById(R.id.bLogin).performClick();
        // A login with the new password leads on to ALoading.
        assertEquals(ALoading.class, next(login).getClass());
    }

    @Test
    public void anErrorAnswerShowsTheNoConnectionViewOfTheScreenInFront() throws Exception {
        loggedIn();
        // The first form is paused, a second form runs its whole life and is destroyed, and the
        // first is resumed; the error must then show on the first form, not on the destroyed one.
        ActivityController<AChangePassword> first = Robolectric.buildActivity(AChangePassword.class).setup();
        first.pause();
        // a second screen of its kind opens over it and closes; the first is in front again
        Robolectric.buildActivity(AChangePassword.class).setup().pause().stop().destroy();
        first.resume();
        final AChangePassword form = first.get();
        HttpServer http = ReflectionHelpers.getStaticField(AcademyServer.class, "http");
        // Answers 500 with no body (length -1) for this path only, so login and other requests
        // keep working.
        http.createContext("/api/ChangePassword", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        type((EditText) form.findViewById(R.id.edOldPass), "1234");
        type((EditText) form.findViewById(R.id.edNewPass), "5678");
        type((EditText) form.findViewById(R.id.edNewPassRe), "5678");
        form.findViewById(R.id.llChangePassword).performClick();
        // The check-again view shows, the main layout is hidden, and the stored hash is still that
        // of "1234".
        waitFor(() -> form.findViewById(R.id.tvCheckAgain).isShown());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.rlMain).getVisibility());
        assertEquals(AppUtils.md5("1234"), AcademyServer.passwordHash("demo"));
    }
}
