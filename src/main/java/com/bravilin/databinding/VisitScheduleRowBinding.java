/*
 * Gives typed access to the views of the visit_schedule_row layout, so callers read fields instead
 * of looking views up again. Every inflate path ends in bind, which finds each required child
 * under the root, and the private constructor runs only when all ten are found. An instance holds
 * nothing but final view references, so it describes exactly one inflated tree and stays valid
 * only as long as that tree is in use.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class VisitScheduleRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final ImageView checkboxHolder;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final TextView distance;

  @NonNull
  public final LinearLayout distancePanel;

  @NonNull
  public final RoundedImageView iconAvatar;

  @NonNull
  public final TextView notes;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final TextView time;

  /**
   * Typed as plain View, so only View methods are reachable on it without a further cast.
   */
  @NonNull
  public final View timeHolder;

  private VisitScheduleRowBinding(@NonNull RelativeLayout rootView, @NonNull TextView address,
      @NonNull ImageView checkboxHolder, @NonNull TextView contactName, @NonNull TextView distance,
      @NonNull LinearLayout distancePanel, @NonNull RoundedImageView iconAvatar,
      @NonNull TextView notes, @NonNull TextView statusTextView, @NonNull TextView time,
      @NonNull View timeHolder) {
    this.rootView = rootView;
    this.address = address;
    this.checkboxHolder = checkboxHolder;
    this.contactName = contactName;
    this.distance = distance;
    this.distancePanel = distancePanel;
    this.iconAvatar = iconAvatar;
    this.notes = notes;
    this.statusTextView = statusTextView;
    this.time = time;
    this.timeHolder = timeHolder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisitScheduleRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup from which to build layout params, so the
    // root's XML layout attributes are not applied until the row is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisitScheduleRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and
    // attaching is done in the next step; when attachToParent is true the parent must be non-null,
    // or addView throws.
    View root = inflater.inflate(R.layout.visit_schedule_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisitScheduleRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores the id before the lookup, so a break leaves id naming the first view not
    // found; when several are missing, the order of these steps decides which one is reported.
    missingId: {
      id = R.id.address;
      // findViewById searches rootView itself and all its descendants, so a matching id anywhere
      // in the tree satisfies the lookup.
      TextView address = rootView.findViewById(id);
      if (address == null) {
        break missingId;
      }

      id = R.id.checkboxHolder;
      ImageView checkboxHolder = rootView.findViewById(id);
      if (checkboxHolder == null) {
        break missingId;
      }

      id = R.id.contactName;
      TextView contactName = rootView.findViewById(id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = rootView.findViewById(id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.distancePanel;
      LinearLayout distancePanel = rootView.findViewById(id);
      if (distancePanel == null) {
        break missingId;
      }

      // The resource id is icon_avatar while the field is iconAvatar, so renaming one does not
      // rename the other.
      id = R.id.icon_avatar;
      RoundedImageView iconAvatar = rootView.findViewById(id);
      if (iconAvatar == null) {
        break missingId;
      }

      id = R.id.notes;
      TextView notes = rootView.findViewById(id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = rootView.findViewById(id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.timeHolder;
      View timeHolder = rootView.findViewById(id);
      if (timeHolder == null) {
        break missingId;
      }

      // The cast runs only after all ten lookups succeed, so a root that is not a RelativeLayout
      // fails here with ClassCastException rather than with the missing-view message.
      return new VisitScheduleRowBinding((RelativeLayout) rootView, address, checkboxHolder,
          contactName, distance, distancePanel, iconAvatar, notes, statusTextView, time,
          timeHolder);
    }
    // getResourceName turns the integer id into its package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
