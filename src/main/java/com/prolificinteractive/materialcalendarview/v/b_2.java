/*
 * Returns the short weekday name in the default locale for a DAY_OF_WEEK value by setting that
 * field on the shared Calendar, which each call changes.
 */
package com.prolificinteractive.materialcalendarview.v;

import java.util.Calendar;
import java.util.Locale;

public class b_2 implements h_2 {

  private final Calendar calendar;

  public b_2(Calendar calendar) {
    this.calendar = calendar;
  }

  @Override
  public CharSequence a(int day) {
    calendar.set(Calendar.DAY_OF_WEEK, day);
    return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
  }
}
