/*
 * Lists 201 years, from 100 before to 100 after the current year. position 100 is the current
 * year, and the year is always mYearStart plus the position.
 */
package com.selretix.qliqsign.qsscan.datepicker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Wheel of years, from 100 years before to 100 years after the current one.
 */
public class WheelYearPicker extends WheelPicker {

    public interface OnYearSelectedListener {
        void onYearSelected(WheelYearPicker picker, int position, String year);
    }

    /**
     * The first listed year, fixed once in the constructor.
     */
    private final int mYearStart;
    private OnYearSelectedListener mListener;

    public WheelYearPicker(Context context) {
        this(context, null);
    }

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        mYearStart = year - 100;
        List<String> years = new ArrayList<>();
        // Both ends are inclusive, giving 201 entries.
        for (int i = mYearStart; i <= year + 100; i++) {
            years.add(String.valueOf(i));
        }
        setItems(years);
        // Selects position 100.
        setYear(year);
    }

    public void setOnYearSelectedListener(OnYearSelectedListener listener) {
        mListener = listener;
    }

    public int getCurrentYear() {
        return mYearStart + getSelectedPosition();
    }

    public void setYear(int year) {
        // Years outside the list are clamped to its first or last entry.
        setSelectedPosition(year - mYearStart);
    }

    @Override
    protected void onItemSelected(int position, String item) {
        if (mListener != null) {
            mListener.onYearSelected(this, position, item);
        }
    }
}
