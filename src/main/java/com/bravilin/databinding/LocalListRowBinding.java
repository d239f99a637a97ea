/*
 * Binds one row of the local_list_row layout: a CheckBox and a name TextView under a LinearLayout
 * root. bind looks up the checkbox first and the name second, and returns a binding only when both
 * exist. Both inflate methods go through the same bind.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class LocalListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The row's checkbox, never null in a constructed binding.
   */
  @NonNull
  public final CheckBox localListRowCheckbox;

  @NonNull
  public final TextView localListRowName;

  private LocalListRowBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox localListRowCheckbox, @NonNull TextView localListRowName) {
    this.rootView = rootView;
    this.localListRowCheckbox = localListRowCheckbox;
    this.localListRowName = localListRowName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens through addView, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.local_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalListRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.local_list_row_checkbox;
      CheckBox localListRowCheckbox = rootView.findViewById(id);
      if (localListRowCheckbox == null) {
        break missingId;
      }

      // Checked after the checkbox, so a row missing both views reports local_list_row_checkbox.
      id = R.id.local_list_row_name;
      TextView localListRowName = rootView.findViewById(id);
      if (localListRowName == null) {
        break missingId;
      }

      return new LocalListRowBinding((LinearLayout) rootView, localListRowCheckbox,
          localListRowName);
    }
    // id holds whichever lookup failed, and getResourceName turns it into the package:type/entry
    // form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
