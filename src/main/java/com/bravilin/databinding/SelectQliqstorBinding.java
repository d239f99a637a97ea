/*
 * Binds the select_qliqstor layout's switch and spinner to typed final fields. bind checks the
 * switch first and then the spinner, and throws for the first ID it cannot find. If both are
 * found, it returns them with the LinearLayout root.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

import fr.ganfra.materialspinner.MaterialSpinner;

public final class SelectQliqstorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat saveAsDefaultQliqstor;

  /**
   * The field type is the MaterialSpinner library class, so the layout must declare that class or
   * a subclass of it under stor_list.
   */
  @NonNull
  public final MaterialSpinner storList;

  private SelectQliqstorBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat saveAsDefaultQliqstor, @NonNull MaterialSpinner storList) {
    this.rootView = rootView;
    this.saveAsDefaultQliqstor = saveAsDefaultQliqstor;
    this.storList = storList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectQliqstorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectQliqstorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so that bind searches from this layout's root, and it is added
    // to parent only on request.
    View root = inflater.inflate(R.layout.select_qliqstor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectQliqstorBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    missingId: {
      id = R.id.save_as_default_qliqstor;
      // The field is the AndroidX SwitchCompat; a platform Switch under this ID would fail with
      // ClassCastException at this assignment.
      SwitchCompat saveAsDefaultQliqstor = rootView.findViewById(id);
      if (saveAsDefaultQliqstor == null) {
        break missingId;
      }

      id = R.id.stor_list;
      MaterialSpinner storList = rootView.findViewById(id);
      // If both views are absent, only save_as_default_qliqstor is reported, because its check
      // runs first and breaks out of the block.
      if (storList == null) {
        break missingId;
      }

      return new SelectQliqstorBinding((LinearLayout) rootView, saveAsDefaultQliqstor, storList);
    }
    // The numeric ID left in id is turned into its resource name, so the message names the missing
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
