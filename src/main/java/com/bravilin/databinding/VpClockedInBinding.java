/*
 * Binds the vp_clocked_in layout to typed fields, among them a SlideToActView, an EditSpinner and
 * a SwitchCompat that sit outside the framework widget set. A caller gets an instance either from
 * inflate, which inflates the layout and hands its root to bind, or from bind directly on a tree
 * that already exists. bind checks all thirteen children in a fixed order and builds the binding
 * only when each one is present. The first absent child ends the search with an exception naming
 * it.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.SlideToActView;
import com.reginald.editspinner.EditSpinner;

public final class VpClockedInBinding implements ViewBinding {
  /**
   * Returned by getRoot and never reassigned, so every call gives back the view that bind
   * received.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView clockInTimerLabel;

  @NonNull
  public final ImageView clockInTimerThumb;

  @NonNull
  public final TextView clockInTimerValue;

  @NonNull
  public final Button clockOut;

  @NonNull
  public final EditSpinner clockOutRemindIn;

  @NonNull
  public final SlideToActView distressed;

  @NonNull
  public final TextView distressedDescription;

  @NonNull
  public final TextView gpsDescription;

  @NonNull
  public final SwitchCompat gpsSwitch;

  @NonNull
  public final TextView lastClockIn;

  @NonNull
  public final TextView lastClockOut;

  @NonNull
  public final Button startVisit;

  @NonNull
  public final Button visitPathLog;

  /**
   * Being private, it is reached only from bind, which passes references it has already checked
   * for null; the constructor itself checks nothing.
   */
  private VpClockedInBinding(@NonNull RelativeLayout rootView, @NonNull TextView clockInTimerLabel,
      @NonNull ImageView clockInTimerThumb, @NonNull TextView clockInTimerValue,
      @NonNull Button clockOut, @NonNull EditSpinner clockOutRemindIn,
      @NonNull SlideToActView distressed, @NonNull TextView distressedDescription,
      @NonNull TextView gpsDescription, @NonNull SwitchCompat gpsSwitch,
      @NonNull TextView lastClockIn, @NonNull TextView lastClockOut, @NonNull Button startVisit,
      @NonNull Button visitPathLog) {
    this.rootView = rootView;
    this.clockInTimerLabel = clockInTimerLabel;
    this.clockInTimerThumb = clockInTimerThumb;
    this.clockInTimerValue = clockInTimerValue;
    this.clockOut = clockOut;
    this.clockOutRemindIn = clockOutRemindIn;
    this.distressed = distressed;
    this.distressedDescription = distressedDescription;
    this.gpsDescription = gpsDescription;
    this.gpsSwitch = gpsSwitch;
    this.lastClockIn = lastClockIn;
    this.lastClockOut = lastClockOut;
    this.startVisit = startVisit;
    this.visitPathLog = visitPathLog;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VpClockedInBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller decides later where the
    // returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VpClockedInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent; with a parent given, that parent is still used to create the root's layout
    // params.
    View root = inflater.inflate(R.layout.vp_clocked_in, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true, and then a null parent throws
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VpClockedInBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // A break out of this labelled block skips the return and falls through to the error path with
    // id still holding the id that failed.
    missingId: {
      id = R.id.clockInTimerLabel;
      TextView clockInTimerLabel = rootView.findViewById(id);
      if (clockInTimerLabel == null) {
        break missingId;
      }

      id = R.id.clockInTimerThumb;
      ImageView clockInTimerThumb = rootView.findViewById(id);
      if (clockInTimerThumb == null) {
        break missingId;
      }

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

      id = R.id.clockOutRemindIn;
      // Assigning the generic findViewById result to EditSpinner adds an implicit cast, so a view
      // with this id but of another class throws ClassCastException here and never reaches the
      // missing-view branch.
      EditSpinner clockOutRemindIn = rootView.findViewById(id);
      if (clockOutRemindIn == null) {
        break missingId;
      }

      id = R.id.distressed;
      SlideToActView distressed = rootView.findViewById(id);
      if (distressed == null) {
        break missingId;
      }

      id = R.id.distressedDescription;
      TextView distressedDescription = rootView.findViewById(id);
      if (distressedDescription == null) {
        break missingId;
      }

      id = R.id.gpsDescription;
      TextView gpsDescription = rootView.findViewById(id);
      if (gpsDescription == null) {
        break missingId;
      }

      id = R.id.gpsSwitch;
      // The same implicit cast applies: the view under gpsSwitch must be a SwitchCompat or a
      // subclass of it.
      SwitchCompat gpsSwitch = rootView.findViewById(id);
      if (gpsSwitch == null) {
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

      id = R.id.startVisit;
      Button startVisit = rootView.findViewById(id);
      if (startVisit == null) {
        break missingId;
      }

      id = R.id.visitPathLog;
      Button visitPathLog = rootView.findViewById(id);
      if (visitPathLog == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null, which keeps the @NonNull promise
      // on each public field.
      return new VpClockedInBinding((RelativeLayout) rootView, clockInTimerLabel,
          clockInTimerThumb, clockInTimerValue, clockOut, clockOutRemindIn, distressed,
          distressedDescription, gpsDescription, gpsSwitch, lastClockIn, lastClockOut, startVisit,
          visitPathLog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException whose message ends in the resource
    // name, so an absent gpsSwitch, for example, names that id rather than a bare number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
