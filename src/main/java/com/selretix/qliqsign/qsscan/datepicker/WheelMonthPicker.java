/*
 * Shows the short month names of the default locale. Position equals the Calendar month number, so
 * getCurrentMonth and setMonth pass it straight through.
 */
package com.selretix.qliqsign.qsscan.datepicker;

import android.content.Context;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Wheel of month names. Months use Calendar's numbering: 0 is January.
 */
public class WheelMonthPicker extends WheelPicker {

    public interface OnMonthSelectedListener {
        void onMonthSelected(WheelMonthPicker picker, int position, String name);
    }

    private OnMonthSelectedListener mListener;

    public WheelMonthPicker(Context context) {
        this(context, null);
    }

    public WheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getShortMonths has 13 entries, and the 13th is empty for the Gregorian calendar. subList
        // keeps the twelve real months.
        List<String> months = new ArrayList<>(Arrays.asList(new DateFormatSymbols().getShortMonths()).subList(0, 12));
        setItems(months);
        // Starts on the current month.
        setMonth(Calendar.getInstance().get(Calendar.MONTH));
    }

    public void setOnMonthSelectedListener(OnMonthSelectedListener listener) {
        mListener = listener;
    }

    public int getCurrentMonth() {
        return getSelectedPosition();
    }

    public void setMonth(int month) {
        setSelectedPosition(month);
    }

    @Override
    protected void onItemSelected(int position, String item) {
        if (mListener != null) {
            // position is 0 to 11, in Calendar numbering.
            mListener.onMonthSelected(this, position, item);
        }
    }
}
