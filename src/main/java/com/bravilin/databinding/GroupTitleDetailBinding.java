/*
 * Gives typed access to the six child views of the group_title_detail layout, including a
 * MaterialCalendarView and a RoundedImageView from outside libraries. inflate inflates the layout
 * and hands the root to bind, while bind alone serves a view inflated elsewhere. bind looks each
 * child up in declaration order, stops at the first absent one, and throws with that view's
 * resource name. Callers therefore either get every field filled or no binding at all.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.bravilin.R;

public final class GroupTitleDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactsName;

  @NonNull
  public final LinearLayout groupHeader;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final RoundedImageView iconAvatar;

  @NonNull
  public final MaterialCalendarView onCallCalendar;

  @NonNull
  public final TextView onCallNotes;

  private GroupTitleDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView contactsName,
      @NonNull LinearLayout groupHeader, @NonNull TextView groupName,
      @NonNull RoundedImageView iconAvatar, @NonNull MaterialCalendarView onCallCalendar,
      @NonNull TextView onCallNotes) {
    this.rootView = rootView;
    this.contactsName = contactsName;
    this.groupHeader = groupHeader;
    this.groupName = groupName;
    this.iconAvatar = iconAvatar;
    this.onCallCalendar = onCallCalendar;
    this.onCallNotes = onCallNotes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupTitleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent and so carries no container layout params; use the
    // three-argument form when those matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupTitleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root for bind; a parent passed here
    // still supplies layout params.
    View root = inflater.inflate(R.layout.group_title_detail, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, since addView is called on it without
      // a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupTitleDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before the lookup. For example, if group_name and icon_avatar were
    // both absent, the break at group_name leaves id there, and only group_name is reported.
    missingId: {
      id = R.id.contacts_name;
      TextView contactsName = rootView.findViewById(id);
      if (contactsName == null) {
        break missingId;
      }

      id = R.id.group_header;
      LinearLayout groupHeader = rootView.findViewById(id);
      if (groupHeader == null) {
        break missingId;
      }

      id = R.id.group_name;
      TextView groupName = rootView.findViewById(id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.icon_avatar;
      RoundedImageView iconAvatar = rootView.findViewById(id);
      if (iconAvatar == null) {
        break missingId;
      }

      id = R.id.on_call_calendar;
      MaterialCalendarView onCallCalendar = rootView.findViewById(id);
      if (onCallCalendar == null) {
        break missingId;
      }

      id = R.id.on_call_notes;
      TextView onCallNotes = rootView.findViewById(id);
      if (onCallNotes == null) {
        break missingId;
      }

      // Every lookup has passed here, but the cast still fails with ClassCastException if the
      // layout root is not a LinearLayout.
      return new GroupTitleDetailBinding((LinearLayout) rootView, contactsName, groupHeader,
          groupName, iconAvatar, onCallCalendar, onCallNotes);
    }
    // getResourceName maps the failing id back to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
