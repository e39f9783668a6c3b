/*
 * Opens the academy page from the menu as a logged-in member, then switches tabs and checks the
 * about text, the map link, the phone and SMS rows and the social buttons. Each link is checked by
 * clicking its view and reading the intent the click started, through tap. The texts, numbers and
 * links come from the settings the inherited login helper downloads.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import almebex.com.ava.Helper.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The academy page from the menu, filled from the downloaded settings. */
@RunWith(RobolectricTestRunner.class)
public class AAcademyTest extends AppTest {

    /**
     * Returns the next intent the activity started, or null when the click started none; the null
     * case is how the disabled buttons are checked below.
     */
    static Intent tap(Activity activity, View view) {
        // A view without a click listener starts nothing, which would also show up here as null.
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsContactsAndLinks() throws Exception {
        Activity page = fromMenu(loggedIn(), AppConstants.MenuItem.Academy);
        assertTrue(((TextView) page.findViewById(R.id.tvAbout)).getText().toString().startsWith("آموزشگاه آوا"));
        // Tab 2 shows SV2 and hides SV1 with INVISIBLE rather than GONE.
        page.findViewById(R.id.tvTab2).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.SV2).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.SV1).getVisibility());
        assertEquals("موقعیت آموزشگاه روی نقشه", ((TextView) page.findViewById(R.id.tvMapDesc)).getText().toString());
        // The map row starts a geo: view whose centre and query both carry the same coordinates,
        // with the academy name as the query label.
        assertEquals("geo:35.7575,51.4098?q=35.7575,51.4098(آموزشگاه آوا)", tap(page, page.findViewById(R.id.tvMap)).getDataString());

        // two phones, a mobile and the SMS number
        page.findViewById(R.id.tvTab4).performClick();
        LinearLayout phones = (LinearLayout) page.findViewById(R.id.llPhones);
        // Rows 2 and 3 are the mobile and the SMS number, per the comment above.
        assertEquals(4, phones.getChildCount());
        Intent dial = tap(page, phones.getChildAt(2).findViewById(R.id.tvPhone));
        // A mobile number opens the dialer with ACTION_DIAL and does not place a call; the SMS
        // number below opens a sms: view instead.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09121112233", dial.getDataString());
        Intent sms = tap(page, phones.getChildAt(3).findViewById(R.id.tvPhone));
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:30001234", sms.getDataString());

        // ten social buttons: WebSite, Telegram, Instagram, FaceBook, Twitter | LinkedIn, GooglePlus, SoundCloud, Aparat, YouTube
        page.findViewById(R.id.tvTab3).performClick();
        LinearLayout first = (LinearLayout) page.findViewById(R.id.llSocials), second = (LinearLayout) page.findViewById(R.id.llSocials1);
        // Both rows hold five buttons in the order listed above, so index 3 of the first row is
        // FaceBook, index 2 Instagram and index 3 of the second row Aparat.
        assertEquals(5, first.getChildCount());
        assertEquals(5, second.getChildCount());
        int disabled = page.getResources().getColor(R.color.AcademySocialDis);
        TextView facebook = (TextView) first.getChildAt(3);
        assertEquals(disabled, facebook.getCurrentTextColor());
        // A button in the disabled colour starts nothing when clicked.
        assertNull(tap(page, facebook));
        Intent instagram = tap(page, first.getChildAt(2));
        assertEquals("https://instagram.com/_u/ava_academy", instagram.getDataString());
        // Instagram's intent names that app's package, while the Aparat link below has no package
        // and can open in any browser.
        assertEquals("com.instagram.android", instagram.getPackage());
        // each button keeps its own colour
        assertEquals(page.getColor(R.color.AcademySocialWeb), ((GradientDrawable) first.getChildAt(0).getBackground()).getColor().getDefaultColor());
        // A disabled button takes the shared disabled background instead of its own colour.
        assertEquals(page.getColor(R.color.AcademySocialDisBG), ((GradientDrawable) facebook.getBackground()).getColor().getDefaultColor());
        TextView aparat = (TextView) second.getChildAt(3);
        // Aparat is enabled, so its text colour differs from the disabled one.
        assertFalse(disabled == aparat.getCurrentTextColor());
        Intent link = tap(page, aparat);
        assertEquals("https://www.aparat.com/ava_academy", link.getDataString());
        assertNull(link.getPackage());
    }
}
