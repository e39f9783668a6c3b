/*
 * Builds MAEditText fields from attribute sets, as a layout would, and reads through isActivated
 * which texts each rule flags. The other tests check AppUtils.isValidNationalId,
 * CalendarUtils.isLeapYear, and how FDatePicker's day range follows the chosen year and month. The
 * last test reaches ALoading's private toCompressFormat by reflection. Every test uses the plain
 * activity created for its own instance of the class.
 */
package almebex.com.ava;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import almebex.com.ava.Controls.MAEditText;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.calendar.CalendarUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the forms rest on: field checks, the national id, the Persian calendar, the photo's format. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    /**
     * A field initialiser: JUnit makes a new instance of the class for every test, so each test
     * gets an activity of its own.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A field as a layout declares it; true when the text is flagged invalid. */
    boolean flagged(int attr, String value, String text) {
        // Each field gets a single attribute, so each check tests one rule alone. isActivated is
        // the flag the field sets when its text breaks the rule.
        MAEditText field = new MAEditText(activity, Robolectric.buildAttributeSet().addAttribute(attr, value).build());
        field.setText(text);
        return field.isActivated();
    }

    @Test
    public void fieldChecks() {
        // With validation "1", eleven digits beginning 09 pass, while ten digits, or eleven
        // beginning 021, are flagged.
        assertFalse(flagged(R.attr.validation, "1", "09121234567"));
        assertTrue(flagged(R.attr.validation, "1", "0912123456"));
        assertTrue(flagged(R.attr.validation, "1", "02188776655"));
        // With validation "2", eight digits or eleven beginning 021 pass, while eight digits
        // beginning 0 are flagged.
        assertFalse(flagged(R.attr.validation, "2", "88776611"));
        assertFalse(flagged(R.attr.validation, "2", "02188776655"));
        assertTrue(flagged(R.attr.validation, "2", "08776611"));
        // With validation "3", an address with a dotted domain passes, and one with no dot after
        // the @ is flagged.
        assertFalse(flagged(R.attr.validation, "3", "sara.m@example.com"));
        assertTrue(flagged(R.attr.validation, "3", "sara@example"));
        // With validation "5", the field applies the national-id checksum tested below: ...79
        // passes and ...78 fails.
        assertFalse(flagged(R.attr.validation, "5", "0012345679"));
        assertTrue(flagged(R.attr.validation, "5", "0012345678"));
        // required flags only the empty text.
        assertTrue(flagged(R.attr.required, "true", ""));
        assertFalse(flagged(R.attr.required, "true", "سارا"));

        // With persianOnly the field drops the Latin letters but keeps the Persian ones and the
        // space. The toast it posts is counted only after the main looper has been idled.
        MAEditText persian = new MAEditText(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.persianOnly, "true").build());
        persian.setText("سارا Sara");
        assertEquals("سارا ", persian.getText().toString());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void nationalIdChecksum() {
        // An empty id counts as valid. For a ten-digit id, the first nine digits are weighted 10
        // down to 2 and the sum is taken mod 11; below 2 the last digit must equal that remainder,
        // otherwise it must be 11 minus it. For example, 0012345679 sums to 8+14+18+20+20+18+14 =
        // 112, and 112 mod 11 = 2, so the last digit must be 9.
        assertTrue(AppUtils.isValidNationalId(""));
        assertTrue(AppUtils.isValidNationalId("0012345679")); // remainder 2: digit 11 - 2
        assertTrue(AppUtils.isValidNationalId("0000000140")); // remainder 0: digit 0
        assertTrue(AppUtils.isValidNationalId("0000000061")); // remainder 1: digit 1
        // 0000000142 has sum 1*3+4*2 = 11, remainder 0, so its last digit should be 0. 0000000069
        // has 6*2 = 12, remainder 1, but ends in 9.
        assertFalse(AppUtils.isValidNationalId("0000000142"));
        assertFalse(AppUtils.isValidNationalId("0000000069"));
        // For 1111111111 the sum 54 leaves 10, so the checksum wants 1 and is met; the id is still
        // rejected, as the test expects of a repeated digit. The nine-digit id fails by its
        // length.
        assertFalse(AppUtils.isValidNationalId("1111111111"));
        assertFalse(AppUtils.isValidNationalId("001234567"));
    }

    /**
     * Calls NumberPicker's private setValueInternal with notify set to true, so the value-change
     * listener runs as it does at the end of a fling; the public setValue would not notify it.
     */
    static void scroll(NumberPicker picker, int value) {
        // as a fling ends on a value: set and tell the listener
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    @Test
    public void persianLeapYearsAndMonthLengths() {
        for (int year : new int[]{1391, 1395, 1399, 1403, 1408})
            assertTrue(year + "", CalendarUtils.isLeapYear(year));
        for (int year : new int[]{1400, 1401, 1402, 1404, 1407})
            assertFalse(year + "", CalendarUtils.isLeapYear(year));

        // The picker starts on day 31 of month 8 of 1399. That month has 30 days, so the day is
        // clamped to 30. Month 12 of the leap year 1399 also has 30 days.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, new FDatePicker(1399, 8, 31)).commitNow();
        NumberPicker year = (NumberPicker) activity.findViewById(R.id.NPYear), month = (NumberPicker) activity.findViewById(R.id.NPMonth),
                day = (NumberPicker) activity.findViewById(R.id.NPDay);
        assertEquals(30, day.getMaxValue());
        assertEquals(30, day.getValue());
        scroll(month, 12);
        assertEquals(30, day.getMaxValue());
        // 1400 is not a leap year, so its month 12 has 29 days, and the chosen day 30 drops to 29
        // with it.
        scroll(year, 1400);
        assertEquals(29, day.getMaxValue());
        assertEquals(29, day.getValue());
        // Month 6 has 31 days and month 7 has 30, so the range follows the month as well as the
        // year.
        scroll(month, 6);
        assertEquals(31, day.getMaxValue());
        scroll(month, 7);
        assertEquals(30, day.getMaxValue());
    }

    @Test
    public void photoExtensionGivesItsCompressFormat() {
        // The method is called on an ALoading that was never started, with no lifecycle run.
        ALoading loading = new ALoading();
        assertEquals(Bitmap.CompressFormat.PNG, format(loading, "png"));
        assertEquals(Bitmap.CompressFormat.JPEG, format(loading, "jpg"));
        assertEquals(Bitmap.CompressFormat.JPEG, format(loading, "jpeg"));
    }

    static Bitmap.CompressFormat format(ALoading loading, String extension) {
        // Finds the private method by name and by its single String parameter; renaming it or
        // changing its signature breaks this helper at run time.
        return ReflectionHelpers.callInstanceMethod(loading, "toCompressFormat", ClassParameter.from(String.class, extension));
    }
}
