/*
 * Binds the settings_fragment_escalation layout, whose root is a ScrollView, to typed fields: a
 * phone-number edit field, two text views, a save button and three switches. Either inflate
 * overload inflates the layout with attach forced off, optionally adds the root to the parent, and
 * then calls bind. bind resolves seven ids in order and returns an instance only when all are
 * found. On the first missing id it throws a NullPointerException built from that id's resource
 * name.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class SettingsFragmentEscalationBinding implements ViewBinding {
  /**
   * Typed as ScrollView to match the layout's root. getRoot returns this same object.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final QliqEditText settingsEscalationPhoneNumberEditText;

  @NonNull
  public final TextView settingsEscalationPhoneNumberTextView;

  @NonNull
  public final Button settingsEscalationSaveButton;

  @NonNull
  public final TextView settingsEscalationSettingsTextview;

  /**
   * Declared as SwitchCompat, so the view under this id must be a SwitchCompat or a subclass for
   * bind to succeed.
   */
  @NonNull
  public final SwitchCompat settingsEscalationWeekdaysTextView;

  @NonNull
  public final SwitchCompat settingsEscalationWeekendsTextView;

  @NonNull
  public final SwitchCompat settingsEscalationWeeknightsTextView;

  /**
   * Private constructor. It stores each view as given, and bind supplies only non-null views found
   * under the root.
   */
  private SettingsFragmentEscalationBinding(@NonNull ScrollView rootView,
      @NonNull QliqEditText settingsEscalationPhoneNumberEditText,
      @NonNull TextView settingsEscalationPhoneNumberTextView,
      @NonNull Button settingsEscalationSaveButton,
      @NonNull TextView settingsEscalationSettingsTextview,
      @NonNull SwitchCompat settingsEscalationWeekdaysTextView,
      @NonNull SwitchCompat settingsEscalationWeekendsTextView,
      @NonNull SwitchCompat settingsEscalationWeeknightsTextView) {
    this.rootView = rootView;
    this.settingsEscalationPhoneNumberEditText = settingsEscalationPhoneNumberEditText;
    this.settingsEscalationPhoneNumberTextView = settingsEscalationPhoneNumberTextView;
    this.settingsEscalationSaveButton = settingsEscalationSaveButton;
    this.settingsEscalationSettingsTextview = settingsEscalationSettingsTextview;
    this.settingsEscalationWeekdaysTextView = settingsEscalationWeekdaysTextView;
    this.settingsEscalationWeekendsTextView = settingsEscalationWeekendsTextView;
    this.settingsEscalationWeeknightsTextView = settingsEscalationWeeknightsTextView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFragmentEscalationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFragmentEscalationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With parent present but attach false, the inflater only derives layout params from it. A
    // true attachToParent with a null parent would reach addView on null.
    View root = inflater.inflate(R.layout.settings_fragment_escalation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentEscalationBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // The variable id is reassigned before each lookup so that, after a break, it names the view
      // that was not found.
      id = R.id.settings_escalation_phone_number_edit_text;
      QliqEditText settingsEscalationPhoneNumberEditText = rootView.findViewById(id);
      if (settingsEscalationPhoneNumberEditText == null) {
        break missingId;
      }

      id = R.id.settings_escalation_phone_number_text_view;
      TextView settingsEscalationPhoneNumberTextView = rootView.findViewById(id);
      if (settingsEscalationPhoneNumberTextView == null) {
        break missingId;
      }

      id = R.id.settings_escalation_save_button;
      Button settingsEscalationSaveButton = rootView.findViewById(id);
      if (settingsEscalationSaveButton == null) {
        break missingId;
      }

      id = R.id.settings_escalation_settings_textview;
      TextView settingsEscalationSettingsTextview = rootView.findViewById(id);
      if (settingsEscalationSettingsTextview == null) {
        break missingId;
      }

      id = R.id.settings_escalation_weekdays_text_view;
      // findViewById is generic, so the cast happens on assignment to this SwitchCompat local. A
      // view of another class with this id throws ClassCastException instead of being reported as
      // missing.
      SwitchCompat settingsEscalationWeekdaysTextView = rootView.findViewById(id);
      if (settingsEscalationWeekdaysTextView == null) {
        break missingId;
      }

      id = R.id.settings_escalation_weekends_text_view;
      SwitchCompat settingsEscalationWeekendsTextView = rootView.findViewById(id);
      if (settingsEscalationWeekendsTextView == null) {
        break missingId;
      }

      id = R.id.settings_escalation_weeknights_text_view;
      SwitchCompat settingsEscalationWeeknightsTextView = rootView.findViewById(id);
      if (settingsEscalationWeeknightsTextView == null) {
        break missingId;
      }

      // Runs only after all seven lookups succeed. The cast requires the root passed to bind to be
      // a ScrollView.
      return new SettingsFragmentEscalationBinding((ScrollView) rootView,
          settingsEscalationPhoneNumberEditText, settingsEscalationPhoneNumberTextView,
          settingsEscalationSaveButton, settingsEscalationSettingsTextview,
          settingsEscalationWeekdaysTextView, settingsEscalationWeekendsTextView,
          settingsEscalationWeeknightsTextView);
    }
    // Builds the message from the failed id. For example, a missing
    // settings_escalation_save_button gives a name ending in id/settings_escalation_save_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
