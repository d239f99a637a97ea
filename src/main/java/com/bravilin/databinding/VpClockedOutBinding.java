/*
 * Binds the vp_clocked_out layout to eight typed child views plus its RelativeLayout root. inflate
 * always inflates without attaching, optionally adds the root to the given parent, then delegates
 * to bind. bind looks the children up one by one and either returns a complete binding or throws,
 * naming the first child it could not find, so a returned instance never holds a null field.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.reginald.editspinner.EditSpinner;

public final class VpClockedOutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button clockIn;

  @NonNull
  public final EditSpinner clockOutRemindIn;

  @NonNull
  public final TextView lastClockIn;

  @NonNull
  public final TextView lastClockOut;

  @NonNull
  public final TextView locationWait;

  @NonNull
  public final LinearLayout locationWaitPanel;

  /**
   * A LinearLayout container, kept as a field so callers can act on the panel as a whole rather
   * than on its children.
   */
  @NonNull
  public final LinearLayout reminderPanel;

  @NonNull
  public final Button visitPathLog;

  private VpClockedOutBinding(@NonNull RelativeLayout rootView, @NonNull Button clockIn,
      @NonNull EditSpinner clockOutRemindIn, @NonNull TextView lastClockIn,
      @NonNull TextView lastClockOut, @NonNull TextView locationWait,
      @NonNull LinearLayout locationWaitPanel, @NonNull LinearLayout reminderPanel,
      @NonNull Button visitPathLog) {
    this.rootView = rootView;
    this.clockIn = clockIn;
    this.clockOutRemindIn = clockOutRemindIn;
    this.lastClockIn = lastClockIn;
    this.lastClockOut = lastClockOut;
    this.locationWait = locationWait;
    this.locationWaitPanel = locationWaitPanel;
    this.reminderPanel = reminderPanel;
    this.visitPathLog = visitPathLog;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VpClockedOutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and false, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VpClockedOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view separately gives the same tree as attaching, while still
    // returning the inflated root for bind rather than the parent.
    View root = inflater.inflate(R.layout.vp_clocked_out, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VpClockedOutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order; when several views are absent, only the first in this order is
    // reported.
    missingId: {
      id = R.id.clockIn;
      Button clockIn = rootView.findViewById(id);
      if (clockIn == null) {
        break missingId;
      }

      id = R.id.clockOutRemindIn;
      EditSpinner clockOutRemindIn = rootView.findViewById(id);
      if (clockOutRemindIn == null) {
        break missingId;
      }

      id = R.id.lastClockIn;
      TextView lastClockIn = rootView.findViewById(id);
      if (lastClockIn == null) {
        break missingId;
      }

      id = R.id.lastClockOut;
      TextView lastClockOut = rootView.findViewById(id);
      if (lastClockOut == null) {
        break missingId;
      }

      id = R.id.locationWait;
      TextView locationWait = rootView.findViewById(id);
      if (locationWait == null) {
        break missingId;
      }

      id = R.id.locationWaitPanel;
      // Assigning the result to LinearLayout inserts a cast, so a view with this id of another
      // class fails with ClassCastException instead of the missing-view error.
      LinearLayout locationWaitPanel = rootView.findViewById(id);
      if (locationWaitPanel == null) {
        break missingId;
      }

      id = R.id.reminderPanel;
      LinearLayout reminderPanel = rootView.findViewById(id);
      if (reminderPanel == null) {
        break missingId;
      }

      id = R.id.visitPathLog;
      Button visitPathLog = rootView.findViewById(id);
      if (visitPathLog == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the root itself is cast here, so a root of
      // another type fails at this point.
      return new VpClockedOutBinding((RelativeLayout) rootView, clockIn, clockOutRemindIn,
          lastClockIn, lastClockOut, locationWait, locationWaitPanel, reminderPanel, visitPathLog);
    }
    // Converts the id held when the block was left into its package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
