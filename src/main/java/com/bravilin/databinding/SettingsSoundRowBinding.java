/*
 * Wraps one entry of a sound list: a name label and a radio button inside a LinearLayout root.
 * inflate creates the tree from the layout and passes it to bind, which finds both children by ID.
 * If either child is missing, bind throws an exception naming that ID.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class SettingsSoundRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView soundListRowName;

  /**
   * The radio button is kept separate from the label, so selection state is read and set here
   * while the text is set on the name field.
   */
  @NonNull
  public final RadioButton soundListRowRadiobutton;

  private SettingsSoundRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView soundListRowName, @NonNull RadioButton soundListRowRadiobutton) {
    this.rootView = rootView;
    this.soundListRowName = soundListRowName;
    this.soundListRowRadiobutton = soundListRowRadiobutton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSoundRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSoundRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params, and attaching is done manually below. A null parent
    // with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.settings_sound_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSoundRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the exception naming its ID.
    int id;
    missingId: {
      // The name is resolved before the radio button, so a layout missing both reports
      // sound_list_row_name.
      id = R.id.sound_list_row_name;
      TextView soundListRowName = rootView.findViewById(id);
      if (soundListRowName == null) {
        break missingId;
      }

      id = R.id.sound_list_row_radiobutton;
      RadioButton soundListRowRadiobutton = rootView.findViewById(id);
      if (soundListRowRadiobutton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new SettingsSoundRowBinding((LinearLayout) rootView, soundListRowName,
          soundListRowRadiobutton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
