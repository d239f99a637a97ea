/*
 * Keeps its own copy of the event days in a hash set and places a dot span in the given color
 * under each day it contains.
 */
package com.bravilin.ui.qliqconnect.misc;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Marks the days that have events with a dot of the given color. The calendar must redraw its
 * decorators (invalidateDecorators) after the dates change.
 */
public class EventDecorator implements DayViewDecorator {

    private static final float DOT_RADIUS = 5f;

    private final int mColor;
    /**
     * Copy of the caller's dates; lookups depend on CalendarDay equality.
     */
    private final HashSet<CalendarDay> mDates = new HashSet<>();

    public EventDecorator(int color, Collection<CalendarDay> dates) {
        mColor = color;
        setDates(dates);
    }

    /**
     * Returns the live internal set, so changes made to it alter which days are marked.
     */
    public Collection<CalendarDay> getDates() {
        return mDates;
    }

    public void setDates(Collection<CalendarDay> dates) {
        // A null collection clears all marks.
        mDates.clear();
        if (dates != null) {
            mDates.addAll(dates);
        }
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return mDates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(DOT_RADIUS, mColor));
    }
}
