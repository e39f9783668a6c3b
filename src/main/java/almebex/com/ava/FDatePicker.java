/*
 * Provides day, month and year pickers for a date whose initial values arrive through the
 * arguments bundle. Days are capped by month: 31 for months 1 to 6, 30 for months 7 to 11, and 30
 * or 29 for month 12 depending on the leap year. Month changes apply the full rule, while the
 * opening and year changes go through updateDayLimit, which only touches months 7 to 12.
 */
package almebex.com.ava;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import almebex.com.ava.calendar.CalendarRange;
import almebex.com.ava.calendar.CalendarUtils;

public class FDatePicker extends Fragment {

    NumberPicker dayPicker, monthPicker, yearPicker;

    int selectedDay;
    int selectedMonth;
    int selectedYear;


    public FDatePicker() {
    }

    /**
     * The parameters come in year, month, day order but are stored with day under param1, month
     * under param2 and year under param3, which is the order onCreate reads them back.
     */
    public FDatePicker(int y, int m, int d) {
        Bundle bundle = new Bundle();

        bundle.putInt("param1", d);
        bundle.putInt("param2", m);
        bundle.putInt("param3", y);
        setArguments(bundle);
    }

    /**
     * Adjusts months 7 to 11 to 30 days and month 12 to 30 in a leap year, 29 otherwise. Months 1
     * to 6 keep their current limit. The day is clamped first, e.g. 30 becomes 29 in a non-leap year.
     */
    private void updateDayLimit(int d, int m, int y) {
        int maxDay;
        if (m >= 7) {
            // Example: m = 12 in a non-leap year gives maxDay 29, so d = 30 becomes 29.
            maxDay = m < 12 ? 30 : CalendarUtils.isLeapYear(y) ? 30 : 29;
            d = d > maxDay ? maxDay : d;
            dayPicker.setValue(d);
            dayPicker.setMaxValue(maxDay);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the selected fields stay 0 before they are given to the pickers.
        if (getArguments() != null) {
            selectedDay = getArguments().getInt("param1");
            selectedMonth = getArguments().getInt("param2");
            selectedYear = getArguments().getInt("param3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_fdate_picker, container, false);

        dayPicker = (NumberPicker) v.findViewById(R.id.NPDay);
        monthPicker = (NumberPicker) v.findViewById(R.id.NPMonth);
        yearPicker = (NumberPicker) v.findViewById(R.id.NPYear);

        dayPicker.setMinValue(1);
        // Starts at 31 so that any initial day is accepted before updateDayLimit narrows the
        // range.
        dayPicker.setMaxValue(31);


        yearPicker.setMinValue(1320);
        // Years run from 1320 up to the maximum that CalendarRange reports.
        yearPicker.setMaxValue(new CalendarRange().getMaxYear());

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // The month array supplies one display name for each value from 1 to 12.
        monthPicker.setDisplayedValues(getResources().getStringArray(R.array.arr_Months));

        dayPicker.setValue(selectedDay);
        monthPicker.setValue(selectedMonth);
        yearPicker.setValue(selectedYear);


        // At open, months 7 to 12 get their shorter limit.
        updateDayLimit(selectedDay, selectedMonth, selectedYear);

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Unlike updateDayLimit, this listener also restores 31 for months 1 to 6.
                // Example: month 7 with day 31 clamps the day to 30; moving back to month 3 raises
                // the limit to 31, but the day stays at 30.
                int maxDay = 31;
                int day = dayPicker.getValue();
                if (newVal >= 7 && newVal < 12) maxDay = 30;
                else if (newVal == 12)
                    maxDay = CalendarUtils.isLeapYear(yearPicker.getValue()) ? 30 : 29;
                day = day > maxDay ? maxDay : day;
                dayPicker.setValue(day);
                dayPicker.setMaxValue(maxDay);
            }
        });

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int month = monthPicker.getValue();
                int day = dayPicker.getValue();
                // A year change only alters the limit for month 12; months 7 to 11 are set to 30
                // again and months 1 to 6 are left as they are.
                updateDayLimit(day, month, newVal);
            }
        });

        return v;
    }


}
