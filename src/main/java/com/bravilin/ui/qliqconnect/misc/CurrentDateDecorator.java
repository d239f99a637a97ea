/*
 * Decorates only the day equal to CalendarDay.today(), adding a bold style and a 1.2x relative
 * size span; today is read on each shouldDecorate call, so the highlight moves only when the
 * calendar checks its decorators again.
 */
package com.bravilin.ui.qliqconnect.misc;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Shows today's date bold and slightly larger in a calendar.
 */
public class CurrentDateDecorator implements DayViewDecorator {

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return CalendarDay.today().equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.2f));
    }
}
