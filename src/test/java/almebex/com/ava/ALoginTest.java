package almebex.com.ava;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import almebex.com.ava.Helper.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ALoginTest {

    static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    @Test
    public void launcherOpensTheFormAndEmptyFieldsSendNothing() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("almebex.com.ava");
        assertEquals(ALogin.class.getName(), launch.getComponent().getClassName());
        ALogin login = Robolectric.buildActivity(ALogin.class, launch).setup().get();

        login.findViewById(R.id.bLogin).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(AppConstants.UserMessage.Username.toString(), lastToast());

        ((EditText) login.findViewById(R.id.etUsername)).setText("demo");
        login.findViewById(R.id.bLogin).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(AppConstants.UserMessage.Password.toString(), lastToast());
        // the form stays enabled and no screen is opened: no request was made
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.bLogin).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
