/*
 * Binds the quick_message_row layout: two images and a text view found by ID, plus the root itself
 * exposed a second time as itemRow. bind checks the three looked-up views in order and names the
 * first missing one. Building itemRow from the root adds no lookup and no failure case.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class QuickMessageRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView checkmark;

  @NonNull
  public final ImageView icon;

  /**
   * itemRow is the same object as rootView, so changes made through either field affect the same
   * view.
   */
  @NonNull
  public final LinearLayout itemRow;

  @NonNull
  public final TextView text1;

  private QuickMessageRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView checkmark,
      @NonNull ImageView icon, @NonNull LinearLayout itemRow, @NonNull TextView text1) {
    this.rootView = rootView;
    this.checkmark = checkmark;
    this.icon = icon;
    this.itemRow = itemRow;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickMessageRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickMessageRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is given false so that bind receives this row's root even when parent is supplied.
    View root = inflater.inflate(R.layout.quick_message_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickMessageRowBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    missingId: {
      id = R.id.checkmark;
      ImageView checkmark = rootView.findViewById(id);
      if (checkmark == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      // itemRow is the root cast directly, not a child found by ID, so it cannot be missing. If
      // the root is not a LinearLayout, this cast throws ClassCastException before text1 is
      // checked.
      LinearLayout itemRow = (LinearLayout) rootView;

      // This is the app's own R.id.text1, not android.R.id.text1, so the layout must use the
      // app-defined ID.
      id = R.id.text1;
      TextView text1 = rootView.findViewById(id);
      if (text1 == null) {
        break missingId;
      }

      return new QuickMessageRowBinding((LinearLayout) rootView, checkmark, icon, itemRow, text1);
    }
    // Only checkmark, icon or text1 can be reported here, because itemRow never breaks out of the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
