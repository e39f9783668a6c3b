/*
 * Gives the upper year bound from today's Persian date, read on every call.
 */
package almebex.com.ava.calendar;

import almebex.com.ava.Helper.PersianDate;

public class CalendarRange {

    /**
     * The current Persian year, the last one the date picker offers.
     */
    public int getMaxYear() {
        return new PersianDate().persianYear;
    }
}
