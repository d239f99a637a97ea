/*
 * Wraps a settings row that holds a divider view and a SwitchCompat, and exposes both as final
 * fields. inflate builds the tree from the row layout and delegates to bind, which finds each
 * child by ID and throws on the first missing one.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.bravilin.R;

public final class SettingsGroupWithSwitchRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View settingsDelemiter;

  /**
   * Unlike the label row, the group name here is the switch itself, so its text and checked state
   * live on one view.
   */
  @NonNull
  public final SwitchCompat settingsGroupName;

  private SettingsGroupWithSwitchRowBinding(@NonNull LinearLayout rootView,
      @NonNull View settingsDelemiter, @NonNull SwitchCompat settingsGroupName) {
    this.rootView = rootView;
    this.settingsDelemiter = settingsDelemiter;
    this.settingsGroupName = settingsGroupName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsGroupWithSwitchRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsGroupWithSwitchRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. A null parent combined with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.settings_group_with_switch_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsGroupWithSwitchRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the exception naming its ID.
    int id;
    missingId: {
      id = R.id.settings_delemiter;
      View settingsDelemiter = rootView.findViewById(id);
      if (settingsDelemiter == null) {
        break missingId;
      }

      id = R.id.settings_group_name;
      // findViewById is generic, so if the view with this ID is not a SwitchCompat, this
      // assignment throws ClassCastException rather than reaching the null check.
      SwitchCompat settingsGroupName = rootView.findViewById(id);
      if (settingsGroupName == null) {
        break missingId;
      }

      return new SettingsGroupWithSwitchRowBinding((LinearLayout) rootView, settingsDelemiter,
          settingsGroupName);
    }
    // The message names whichever of the two IDs was assigned last before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
