/*
 * Lists "1" up to the last day of a month, with position equal to day minus 1. updateDays rebuilds
 * the list only when the day count changes, and setItems clamps the selection into the new list.
 */
package com.selretix.qliqsign.qsscan.datepicker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Wheel of the days of one month; updateDays sets the month (Calendar numbering) it shows.
 */
public class WheelDayPicker extends WheelPicker {

    public interface OnDaySelectedListener {
        void onDaySelected(WheelDayPicker picker, int position, String name);
    }

    private OnDaySelectedListener mListener;

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar c = Calendar.getInstance();
        // Starts on the current month with today selected.
        updateDays(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
        setDay(c.get(Calendar.DATE));
    }

    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        mListener = listener;
    }

    /**
     * Shows the days of this month; a selected day past its end moves to the last day.
     */
    public void updateDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear drops the fields taken from the current time, and day 1 is always valid.
        // getActualMaximum then gives that month's length, such as 29 for month 1 in a leap year.
        c.clear();
        c.set(year, month, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Same count means the same labels, so the list and selection are left alone.
        if (days == getItemCount()) {
            return;
        }
        List<String> items = new ArrayList<>();
        for (int i = 1; i <= days; i++) {
            items.add(String.valueOf(i));
        }
        // A selected day 31 becomes 30 when switching to a 30-day month.
        setItems(items);
    }

    public int getCurrentDay() {
        // Position 0 is day 1.
        return getSelectedPosition() + 1;
    }

    public void setDay(int day) {
        // Out-of-range days are clamped, and no listener is called.
        setSelectedPosition(day - 1);
    }

    @Override
    protected void onItemSelected(int position, String item) {
        if (mListener != null) {
            mListener.onDaySelected(this, position, item);
        }
    }
}
