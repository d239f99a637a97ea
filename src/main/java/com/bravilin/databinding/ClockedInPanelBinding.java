/*
 * Gives typed access to the clocked_in_panel layout: a timer text, a clock-out button and the
 * LinearLayout root itself. inflate hands the root to bind, which looks up the two child views and
 * reuses the root for toolbarClockIn.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class ClockedInPanelBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clockInTimerValue;

  @NonNull
  public final Button clockOut;

  /**
   * Same object as the root, assigned in bind without any lookup.
   */
  @NonNull
  public final LinearLayout toolbarClockIn;

  private ClockedInPanelBinding(@NonNull LinearLayout rootView,
      @NonNull TextView clockInTimerValue, @NonNull Button clockOut,
      @NonNull LinearLayout toolbarClockIn) {
    this.rootView = rootView;
    this.clockInTimerValue = clockInTimerValue;
    this.clockOut = clockOut;
    this.toolbarClockIn = toolbarClockIn;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClockedInPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClockedInPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters; attaching happens through addView and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.clocked_in_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClockedInPanelBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // These IDs are camelCase, so a missing-view message shows names such as clockInTimerValue
      // exactly as the fields are named.
      id = R.id.clockInTimerValue;
      TextView clockInTimerValue = rootView.findViewById(id);
      if (clockInTimerValue == null) {
        break missingId;
      }

      id = R.id.clockOut;
      Button clockOut = rootView.findViewById(id);
      if (clockOut == null) {
        break missingId;
      }

      // The root fills this field, so it can never be reported missing; the cast throws
      // ClassCastException for any root that is not a LinearLayout.
      LinearLayout toolbarClockIn = (LinearLayout) rootView;

      return new ClockedInPanelBinding((LinearLayout) rootView, clockInTimerValue, clockOut,
          toolbarClockIn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
