/*
 * Static Persian calendar arithmetic, without state.
 */
package almebex.com.ava.calendar;

public class CalendarUtils {

    /**
     * Leap years of the Persian (solar hijri) calendar by its 33-year cycle: eight leap years a
     * cycle, e.g. 1399 and 1403 are leap, 1402 is not.
     */
    public static boolean isLeapYear(int year) {
        // For 1403: 25*1403+11 = 35086, and 35086 mod 33 is 7, below 8, so leap.
        return (25 * year + 11) % 33 < 8;
    }
}
