/*
 * Binds the vp_started_visit layout, the largest of these layouts, to eighteen typed child views
 * plus its RelativeLayout root. inflate builds the view tree from the layout, attaches it to the
 * parent only if asked, and passes the root to bind. bind finds every child in a fixed order and
 * constructs the binding only when none is missing; otherwise it throws, naming the first absent
 * id. Two EditSpinner fields, clockOutRemindIn and visitRemindIn, are separate views with separate
 * ids, and each is checked on its own.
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

public final class VpStartedVisitBinding implements ViewBinding {
  /**
   * The private root behind getRoot; bind stores the same object it cast, so getRoot returns the
   * view the binding was built from.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView clockInTimerLabel;

  @NonNull
  public final ImageView clockInTimerThumb;

  /**
   * EditSpinner comes from a library outside the platform, so the view under this id must be an
   * instance of that class for the implicit cast in bind to succeed.
   */
  @NonNull
  public final EditSpinner clockOutRemindIn;

  /**
   * SlideToActView is an app widget type; its id must resolve to that class, and a plain View here
   * fails the cast in bind.
   */
  @NonNull
  public final SlideToActView distressed;

  @NonNull
  public final TextView distressedDescription;

  @NonNull
  public final Button endVisit;

  @NonNull
  public final TextView gpsDescription;

  @NonNull
  public final SwitchCompat gpsSwitch;

  @NonNull
  public final TextView lastClockIn;

  @NonNull
  public final TextView lastClockOut;

  @NonNull
  public final TextView notes;

  @NonNull
  public final Button startVisit;

  @NonNull
  public final TextView time;

  @NonNull
  public final Button visitPathLog;

  @NonNull
  public final EditSpinner visitRemindIn;

  @NonNull
  public final TextView visitTimerValue;

  @NonNull
  public final TextView visitTypeInfo;

  /**
   * Private, with no checks of its own; bind is its only caller and hands over references already
   * tested for null.
   */
  private VpStartedVisitBinding(@NonNull RelativeLayout rootView, @NonNull TextView address,
      @NonNull TextView clockInTimerLabel, @NonNull ImageView clockInTimerThumb,
      @NonNull EditSpinner clockOutRemindIn, @NonNull SlideToActView distressed,
      @NonNull TextView distressedDescription, @NonNull Button endVisit,
      @NonNull TextView gpsDescription, @NonNull SwitchCompat gpsSwitch,
      @NonNull TextView lastClockIn, @NonNull TextView lastClockOut, @NonNull TextView notes,
      @NonNull Button startVisit, @NonNull TextView time, @NonNull Button visitPathLog,
      @NonNull EditSpinner visitRemindIn, @NonNull TextView visitTimerValue,
      @NonNull TextView visitTypeInfo) {
    this.rootView = rootView;
    this.address = address;
    this.clockInTimerLabel = clockInTimerLabel;
    this.clockInTimerThumb = clockInTimerThumb;
    this.clockOutRemindIn = clockOutRemindIn;
    this.distressed = distressed;
    this.distressedDescription = distressedDescription;
    this.endVisit = endVisit;
    this.gpsDescription = gpsDescription;
    this.gpsSwitch = gpsSwitch;
    this.lastClockIn = lastClockIn;
    this.lastClockOut = lastClockOut;
    this.notes = notes;
    this.startVisit = startVisit;
    this.time = time;
    this.visitPathLog = visitPathLog;
    this.visitRemindIn = visitRemindIn;
    this.visitTimerValue = visitTimerValue;
    this.visitTypeInfo = visitTypeInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VpStartedVisitBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and false, so the root is returned
    // detached and without parent-built layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VpStartedVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; the root is never attached by the
    // inflater itself because attachToRoot is false.
    View root = inflater.inflate(R.layout.vp_started_visit, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and a null parent then throws NullPointerException
      // before any lookup.
      parent.addView(root);
    }
    // bind, not inflate, is where missing views are detected, so a layout change that drops a
    // required id surfaces here at runtime.
    return bind(root);
  }

  @NonNull
  public static VpStartedVisitBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step records id before searching, so leaving the block early means id names the missing
    // view; the eighteen steps run in field order.
    missingId: {
      id = R.id.address;
      // findViewById looks at rootView and every descendant, so a duplicate id deeper in the tree
      // may be returned instead of the intended view.
      TextView address = rootView.findViewById(id);
      if (address == null) {
        break missingId;
      }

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

      id = R.id.clockOutRemindIn;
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

      id = R.id.endVisit;
      Button endVisit = rootView.findViewById(id);
      if (endVisit == null) {
        break missingId;
      }

      id = R.id.gpsDescription;
      TextView gpsDescription = rootView.findViewById(id);
      if (gpsDescription == null) {
        break missingId;
      }

      id = R.id.gpsSwitch;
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

      id = R.id.notes;
      TextView notes = rootView.findViewById(id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.startVisit;
      Button startVisit = rootView.findViewById(id);
      if (startVisit == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.visitPathLog;
      Button visitPathLog = rootView.findViewById(id);
      if (visitPathLog == null) {
        break missingId;
      }

      id = R.id.visitRemindIn;
      // A second EditSpinner is looked up separately from clockOutRemindIn; each id must resolve
      // on its own, and a missing visitRemindIn is reported even when clockOutRemindIn was found.
      EditSpinner visitRemindIn = rootView.findViewById(id);
      if (visitRemindIn == null) {
        break missingId;
      }

      id = R.id.visitTimerValue;
      TextView visitTimerValue = rootView.findViewById(id);
      if (visitTimerValue == null) {
        break missingId;
      }

      id = R.id.visitTypeInfo;
      TextView visitTypeInfo = rootView.findViewById(id);
      if (visitTypeInfo == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups return non-null; the root cast here throws
      // ClassCastException if the layout's root is not a RelativeLayout.
      return new VpStartedVisitBinding((RelativeLayout) rootView, address, clockInTimerLabel,
          clockInTimerThumb, clockOutRemindIn, distressed, distressedDescription, endVisit,
          gpsDescription, gpsSwitch, lastClockIn, lastClockOut, notes, startVisit, time,
          visitPathLog, visitRemindIn, visitTimerValue, visitTypeInfo);
    }
    // getResourceName maps the stored id to its package:type/name string, giving a readable id in
    // the message instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException carrying that name, so a caller catching it learns which view
    // the layout lacked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
