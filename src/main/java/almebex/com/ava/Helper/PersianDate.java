/*
 * Converts a Gregorian java.util.Date into a Persian calendar year, month and day, together with
 * Persian month and weekday names. The conversion runs once in the constructor and its results are
 * kept in public fields. convertFromGregorian finds the day of the Gregorian year and decides
 * whether it falls before or after the Persian new year. It then counts 31-day months for the
 * first six months and 30-day months after that. toString renders year/month/day plus a time
 * suffix, which formatSuffix sets beforehand only when requested.
 */
package almebex.com.ava.Helper;

import java.util.Date;
import java.util.Locale;

public class PersianDate {

    public int persianYear;
    public int persianMonth;
    public int persianDay;
    public String dayName = "";
    public String monthName = "";
    public String suffix="";

    /**
     * Converts the current moment.
     */
    public PersianDate()
    {
        Date currentDate = new Date();
        this.convertFromGregorian(currentDate);
    }

    public PersianDate(Date gregorianDate)
    {
        this.convertFromGregorian(gregorianDate);
    }

    /**
     * The suffix is set only when showTime is true. A null showTime throws NullPointerException on
     * unboxing.
     */
    public PersianDate(Date gregorianDate, Boolean showTime){
        if(showTime)
        {
            this.formatSuffix(gregorianDate);
        }
        this.convertFromGregorian(gregorianDate);
    }

    private void formatSuffix(Date gDate)
    {
        this.suffix = " - " + AppUtils.formatTime(gDate);
    }

    /**
     * Fields are read with the Date getters, which use the device's default time zone, so the
     * result depends on that zone.
     */
    private void convertFromGregorian(Date gregorianDate) {
        int gYear = gregorianDate.getYear() + 1900;  //To get the Gregorian year
        int gMonth = gregorianDate.getMonth() +1;    //+ 1 to count for 0 starting index
        int gDay = gregorianDate.getDate();
        int dayOfWeek = gregorianDate.getDay();
        int gEpDay;

        // Index m-1 holds the number of days in the months before month m in a common year. The
        // leap table below adds one from March onward.
        int daysOfGregMonth[] = new int[12];
        daysOfGregMonth[0] = 0;
        daysOfGregMonth[1] = 31;
        daysOfGregMonth[2] = 59;
        daysOfGregMonth[3] = 90;
        daysOfGregMonth[4] = 120;
        daysOfGregMonth[5] = 151;
        daysOfGregMonth[6] = 181;
        daysOfGregMonth[7] = 212;
        daysOfGregMonth[8] = 243;
        daysOfGregMonth[9] = 273;
        daysOfGregMonth[10] = 304;
        daysOfGregMonth[11] = 334;

        int daysOfGregMonthLeap[] = new int[12];
        daysOfGregMonthLeap[0] = 0;
        daysOfGregMonthLeap[1] = 31;
        daysOfGregMonthLeap[2] = 60;
        daysOfGregMonthLeap[3] = 91;
        daysOfGregMonthLeap[4] = 121;
        daysOfGregMonthLeap[5] = 152;
        daysOfGregMonthLeap[6] = 182;
        daysOfGregMonthLeap[7] = 213;
        daysOfGregMonthLeap[8] = 244;
        daysOfGregMonthLeap[9] = 274;
        daysOfGregMonthLeap[10] = 305;
        daysOfGregMonthLeap[11] = 335;

        // Every year divisible by 4 uses the leap table.
        if (gYear % 4 != 0) {
            gEpDay = daysOfGregMonth[gMonth - 1] + gDay;
            // Day 79 is March 20 in a common year, so a larger value is on or after Farvardin 1.
            // Example: 5 May 2021 gives 120+5=125, and 125-79=46.
            if (gEpDay > 79) {
                gEpDay = gEpDay - 79;
                if(gEpDay <= 186)
                {
                    // For the example, 46 % 31 = 15 gives month 46/31+1 = 2 and day 15. A
                    // remainder of 0 (e.g. 31) means the last day of month gEpDay/31.
                    switch (gEpDay % 31) {
                        case 0:
                            this.persianMonth = (int) (gEpDay / 31);
                            this.persianDay = 31;
                            break;
                        default:
                            this.persianMonth = (int) (gEpDay / 31) + 1;
                            this.persianDay = (gEpDay % 31);
                            break;
                    }
                    // For 2021, this gives 1400.
                    this.persianYear = gYear - 621;
                }
                else
                {
                    // Days beyond the first 186 fall in the 30-day months starting at month 7.
                    // Example: 1 October 2021 gives 274-79 = 195, and 195-186 = 9, which is month
                    // 7, day 9.
                    gEpDay = gEpDay - 186;
                    switch (gEpDay % 30) {
                        case 0:
                            this.persianMonth = (int) (gEpDay / 30) + 6;
                            this.persianDay = 30;
                            break;
                        default:
                            this.persianMonth = (int) (gEpDay / 30) + 7;
                            this.persianDay = (gEpDay % 30);
                            break;
                    }
                    this.persianYear = gYear - 621;
                }
            } else {
                // Dates up to March 20 fall in the previous Persian year's last three months,
                // counted from Dey 1, which lies 10 days before January 1. Example: 10 February
                // 2021 gives 41+10 = 51.
                gEpDay = gEpDay + 10;
                // After 1996, years leaving remainder 1 modulo 4 add one more day. In the example,
                // 51 becomes 52, and 52 % 30 = 22 gives month 11, day 22 of 1399.
                if (gYear > 1996 && gYear % 4 == 1) {
                    gEpDay += 1;
                }
                switch (gEpDay % 30) {
                    case 0:
                        this.persianMonth = (int) (gEpDay / 30) + 9;
                        this.persianDay = 30;
                        break;
                    default:
                        this.persianMonth = (int) (gEpDay / 30) + 10;
                        this.persianDay = (gEpDay % 30);
                        break;
                }
                this.persianYear = gYear - 622;
            }
        } else
        {
            gEpDay = daysOfGregMonthLeap[gMonth - 1] + gDay;

            // day of the Gregorian year on which the previous Persian year ends
            int yearEndDay;
            // From 1996 on, March 20 (day 80 in a leap year) counts as Farvardin 1; before 1996
            // the new year starts on March 21.
            if (gYear >= 1996) {
                yearEndDay = 79;
            } else {
                yearEndDay = 80;
            }
            if (gEpDay > yearEndDay) {
                gEpDay = gEpDay - yearEndDay;
                if(gEpDay <= 186)
                {
                    switch (gEpDay % 31) {
                        case 0:
                            this.persianMonth = (int) (gEpDay / 31);
                            this.persianDay = 31;
                            break;
                        default:
                            this.persianMonth = (int) (gEpDay / 31) + 1;
                            this.persianDay = (gEpDay % 31);
                            break;
                    }
                    this.persianYear = gYear - 621;
                }
                else
                {
                    gEpDay = gEpDay - 186;
                    switch (gEpDay % 30) {
                        case 0:
                            this.persianMonth = (int) (gEpDay / 30) + 6;
                            this.persianDay = 30;
                            break;
                        default:
                            this.persianMonth = (int) (gEpDay / 30) + 7;
                            this.persianDay = (gEpDay % 30);
                            break;
                    }
                    this.persianYear = gYear - 621;
                }
            } else {
                // Unlike the common-year branch, no extra day is added here.
                gEpDay = gEpDay + 10;
                switch (gEpDay % 30) {
                    case 0:
                        this.persianMonth = (int) (gEpDay / 30) + 9;
                        this.persianDay = 30;
                        break;
                    default:
                        this.persianMonth = (int) (gEpDay / 30) + 10;
                        this.persianDay = (gEpDay % 30);
                        break;
                }
                this.persianYear = gYear - 622;
            }
        }
        // A month outside 1 to 12 leaves monthName empty.
        switch (this.persianMonth)
        {
            case 1:
                this.monthName="فروردين";
                break;
            case 2:
                this.monthName="ارديبهشت";
                break;
            case 3:
                this.monthName="خرداد";
                break;
            case 4:
                this.monthName="تير";
                break;
            case 5:
                this.monthName="مرداد";
                break;
            case 6:
                this.monthName="شهريور";
                break;
            case 7:
                this.monthName="مهر";
                break;
            case 8:
                this.monthName="آبان";
                break;
            case 9:
                this.monthName="آذر";
                break;
            case 10:
                this.monthName="دي";
                break;
            case 11:
                this.monthName="بهمن";
                break;
            case 12:
                this.monthName="اسفند";
                break;
        }

        // Date.getDay numbers Sunday as 0, so cases 0 to 6 give the Persian weekday names from
        // Sunday through Saturday.
        switch(dayOfWeek)
        {
            case 0:
                this.dayName="يکشنبه";
                break;

            case 1:
                this.dayName="دوشنبه";
                break;

            case 2:
                this.dayName="سه شنبه";
                break;

            case 3:
                this.dayName="چهارشنبه";
                break;

            case 4:
                this.dayName="پنج شنبه";
                break;

            case 5:
                this.dayName="جمعه";
                break;

            case 6:
                this.dayName="شنبه";
                break;
        }

    }
    @Override
    public String toString()
    {
        // Locale.US keeps the digits ASCII. Month and day are zero-padded to two digits but the
        // year is not, e.g. 1400/02/15 followed by the suffix, which is empty unless showTime was
        // true.
        Locale localeEN = Locale.US;
        return String.valueOf(persianYear) + "/"
                +String.format(localeEN,"%02d", persianMonth) + "/" +
                String.format(localeEN,"%02d", persianDay) + this.suffix;
    }

}
