/*
 * Binds the two required views of the settings_group_row layout, an ImageView and a TextView under
 * a LinearLayout root. Both inflate overloads end in bind, which looks up icon and then
 * settings_group_name, and throws a NullPointerException naming the first id it cannot find.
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

public final class SettingsGroupRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView settingsGroupName;

  private SettingsGroupRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView settingsGroupName) {
    this.rootView = rootView;
    this.icon = icon;
    this.settingsGroupName = settingsGroupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsGroupRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsGroupRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new row rather than parent; any attaching is done
    // by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_group_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsGroupRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.settings_group_name;
      TextView settingsGroupName = rootView.findViewById(id);
      if (settingsGroupName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException even though both
      // children were found.
      return new SettingsGroupRowBinding((LinearLayout) rootView, icon, settingsGroupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
