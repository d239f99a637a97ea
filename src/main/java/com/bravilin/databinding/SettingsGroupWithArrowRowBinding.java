/*
 * Binds the settings_group_with_arrow_row layout: a LinearLayout root holding icon,
 * settings_delemiter, settings_group_name and settings_linear_name. Both inflate overloads end in
 * bind, which checks the four ids in that order and either builds the object or throws a
 * NullPointerException naming the first absent id. For example, with icon present and
 * settings_delemiter missing, the message names settings_delemiter and the last two ids are never
 * looked up.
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

public final class SettingsGroupWithArrowRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  /**
   * Kept as a plain View, so a view of any class with this id satisfies bind; only its presence is
   * checked.
   */
  @NonNull
  public final View settingsDelemiter;

  @NonNull
  public final TextView settingsGroupName;

  @NonNull
  public final LinearLayout settingsLinearName;

  private SettingsGroupWithArrowRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull View settingsDelemiter, @NonNull TextView settingsGroupName,
      @NonNull LinearLayout settingsLinearName) {
    this.rootView = rootView;
    this.icon = icon;
    this.settingsDelemiter = settingsDelemiter;
    this.settingsGroupName = settingsGroupName;
    this.settingsLinearName = settingsLinearName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsGroupWithArrowRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsGroupWithArrowRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_group_with_arrow_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsGroupWithArrowRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.settings_delemiter;
      View settingsDelemiter = rootView.findViewById(id);
      if (settingsDelemiter == null) {
        break missingId;
      }

      id = R.id.settings_group_name;
      TextView settingsGroupName = rootView.findViewById(id);
      if (settingsGroupName == null) {
        break missingId;
      }

      // settings_linear_name is a LinearLayout of its own inside the root, separate from the root
      // that getRoot returns.
      id = R.id.settings_linear_name;
      LinearLayout settingsLinearName = rootView.findViewById(id);
      if (settingsLinearName == null) {
        break missingId;
      }

      // Arguments are matched to the constructor by position; all four children are already
      // non-null here, and the cast of the root to LinearLayout is the last check.
      return new SettingsGroupWithArrowRowBinding((LinearLayout) rootView, icon, settingsDelemiter,
          settingsGroupName, settingsLinearName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
