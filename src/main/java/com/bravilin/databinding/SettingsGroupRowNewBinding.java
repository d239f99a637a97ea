/*
 * Binds the settings_group_row_new layout, whose only required child is the settings_group_name
 * TextView under a LinearLayout root. The inflate overloads inflate without attaching, add the
 * root to the parent themselves when asked, and pass it to bind. bind throws a
 * NullPointerException naming settings_group_name if that view is absent.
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

import com.bravilin.R;

public final class SettingsGroupRowNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView settingsGroupName;

  private SettingsGroupRowNewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView settingsGroupName) {
    this.rootView = rootView;
    this.settingsGroupName = settingsGroupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsGroupRowNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsGroupRowNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_group_row_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single lookup the labeled block has one exit to the error code, so id is always
   * settings_group_name when the exception is built.
   */
  @NonNull
  public static SettingsGroupRowNewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.settings_group_name;
      TextView settingsGroupName = rootView.findViewById(id);
      if (settingsGroupName == null) {
        break missingId;
      }

      return new SettingsGroupRowNewBinding((LinearLayout) rootView, settingsGroupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
