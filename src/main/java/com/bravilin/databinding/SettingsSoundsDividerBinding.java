/*
 * Wraps a divider entry for the sound list, made of a RelativeLayout root holding a single text
 * view. inflate builds it from the divider layout and hands it to bind, which finds the text view
 * or throws.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class SettingsSoundsDividerBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This reuses the sound_list_row_name ID, so code that reads the label can treat divider and row
   * layouts alike by that ID.
   */
  @NonNull
  public final TextView soundListRowName;

  private SettingsSoundsDividerBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView soundListRowName) {
    this.rootView = rootView;
    this.soundListRowName = soundListRowName;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSoundsDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSoundsDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    View root = inflater.inflate(R.layout.settings_sounds_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSoundsDividerBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the exception naming its ID.
    int id;
    missingId: {
      // There is only one lookup, so the exception below, if thrown, always names
      // sound_list_row_name.
      id = R.id.sound_list_row_name;
      TextView soundListRowName = rootView.findViewById(id);
      if (soundListRowName == null) {
        break missingId;
      }

      // Unlike most row bindings, this root is cast to RelativeLayout, and any other root type
      // throws ClassCastException.
      return new SettingsSoundsDividerBinding((RelativeLayout) rootView, soundListRowName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
