/*
 * Binds the activity_reminder layout, whose root is a ConstraintLayout, to final fields for its
 * image, text and holder views. The inflate overloads produce that root and pass it to bind. bind
 * looks up each child by id in field order and calls the private constructor only if all are
 * found. The first lookup that returns null stops binding with an exception naming that view's
 * resource.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class ActivityReminderBinding implements ViewBinding {
  /**
   * Private and returned only by getRoot; reminderHolder refers to the same object, since bind
   * casts the root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView reminderDismiss;

  @NonNull
  public final ImageView reminderDraggable;

  @NonNull
  public final ImageView reminderDraggableBackground;

  @NonNull
  public final TextView reminderGuide;

  @NonNull
  public final ConstraintLayout reminderHolder;

  @NonNull
  public final ImageView reminderSnooze;

  @NonNull
  public final TextView reminderText;

  @NonNull
  public final TextView reminderTitle;

  /**
   * Called only by bind once every lookup has returned a view, so none of these arguments is null.
   */
  private ActivityReminderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView reminderDismiss, @NonNull ImageView reminderDraggable,
      @NonNull ImageView reminderDraggableBackground, @NonNull TextView reminderGuide,
      @NonNull ConstraintLayout reminderHolder, @NonNull ImageView reminderSnooze,
      @NonNull TextView reminderText, @NonNull TextView reminderTitle) {
    this.rootView = rootView;
    this.reminderDismiss = reminderDismiss;
    this.reminderDraggable = reminderDraggable;
    this.reminderDraggableBackground = reminderDraggableBackground;
    this.reminderGuide = reminderGuide;
    this.reminderHolder = reminderHolder;
    this.reminderSnooze = reminderSnooze;
    this.reminderText = reminderText;
    this.reminderTitle = reminderTitle;
  }

  /**
   * Returns the ConstraintLayout type rather than plain View, so callers get the holder without
   * casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReminderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's return value the layout root rather than parent; parent,
    // if given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_reminder, parent, false);
    // attachToParent true needs a non-null parent, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReminderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Every break jumps past the return below, so the error path runs only when a lookup fails.
    missingId: {
      // Lookups follow field order: if reminder_dismiss and reminder_draggable are found but
      // reminder_draggable_background is not, id holds that third id when the block is left.
      id = R.id.reminder_dismiss;
      ImageView reminderDismiss = rootView.findViewById(id);
      if (reminderDismiss == null) {
        break missingId;
      }

      id = R.id.reminder_draggable;
      ImageView reminderDraggable = rootView.findViewById(id);
      if (reminderDraggable == null) {
        break missingId;
      }

      id = R.id.reminder_draggable_background;
      ImageView reminderDraggableBackground = rootView.findViewById(id);
      if (reminderDraggableBackground == null) {
        break missingId;
      }

      id = R.id.reminder_guide;
      TextView reminderGuide = rootView.findViewById(id);
      if (reminderGuide == null) {
        break missingId;
      }

      // The holder is the root itself, so it needs no lookup or null check; a root that is not a
      // ConstraintLayout throws ClassCastException here, and only after the four lookups above
      // have already succeeded.
      ConstraintLayout reminderHolder = (ConstraintLayout) rootView;

      id = R.id.reminder_snooze;
      ImageView reminderSnooze = rootView.findViewById(id);
      if (reminderSnooze == null) {
        break missingId;
      }

      id = R.id.reminder_text;
      TextView reminderText = rootView.findViewById(id);
      if (reminderText == null) {
        break missingId;
      }

      id = R.id.reminder_title;
      TextView reminderTitle = rootView.findViewById(id);
      if (reminderTitle == null) {
        break missingId;
      }

      return new ActivityReminderBinding((ConstraintLayout) rootView, reminderDismiss,
          reminderDraggable, reminderDraggableBackground, reminderGuide, reminderHolder,
          reminderSnooze, reminderText, reminderTitle);
    }
    // The integer id is turned into its resource name so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
