/*
 * Wraps one inflated settings row made of a divider view and two text views, giving callers typed
 * access to each. Both inflate methods build the view tree and hand it to bind. bind looks up
 * every child by ID, stops at the first one that is absent, and stores the found views in final
 * fields. The binding never changes after construction, and getRoot returns the same LinearLayout
 * the children were found under.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class SettingsGroupWithLabelRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View settingsDelemiter;

  @NonNull
  public final TextView settingsGroupName;

  @NonNull
  public final TextView settingsGroupNameValue;

  private SettingsGroupWithLabelRowBinding(@NonNull LinearLayout rootView,
      @NonNull View settingsDelemiter, @NonNull TextView settingsGroupName,
      @NonNull TextView settingsGroupNameValue) {
    this.rootView = rootView;
    this.settingsDelemiter = settingsDelemiter;
    this.settingsGroupName = settingsGroupName;
    this.settingsGroupNameValue = settingsGroupNameValue;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsGroupWithLabelRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so the root's own
    // layout attributes are only applied once a caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsGroupWithLabelRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false means the parent only supplies layout params, and the
    // adding is done below. If attachToParent is true, parent must be non-null, otherwise addView
    // throws.
    View root = inflater.inflate(R.layout.settings_group_with_label_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsGroupWithLabelRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the exception naming its ID.
    int id;
    missingId: {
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

      id = R.id.settings_group_name_value;
      TextView settingsGroupNameValue = rootView.findViewById(id);
      if (settingsGroupNameValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all lookups
      // have succeeded.
      return new SettingsGroupWithLabelRowBinding((LinearLayout) rootView, settingsDelemiter,
          settingsGroupName, settingsGroupNameValue);
    }
    // id still holds the ID whose lookup failed. For example, if settings_group_name is absent,
    // the break skips the third lookup, so the message names settings_group_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
