/*
 * Binds the settings_fragment_general layout, a ScrollView root holding two buttons and nine
 * included rows. Each row is found as a plain View and handed to the bind method of its own row
 * binding class. Four rows use SettingsGroupRowNewBinding and five use
 * SettingsGroupWithSwitchRowBinding. The result nests those child bindings as fields, so callers
 * reach a row's inner views through them. The inflate overloads feed into bind, which checks
 * eleven ids in a fixed order and throws on the first one that is missing.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class SettingsFragmentGeneralBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button changeDefaultQliqstor;

  /**
   * A nested binding for an included row, not a view. Its views are reached through this object's
   * own fields.
   */
  @NonNull
  public final SettingsGroupRowNewBinding settingsGeneralAbout;

  /**
   * Bound by SettingsGroupWithSwitchRowBinding, the type shared by the other switch rows in this
   * layout.
   */
  @NonNull
  public final SettingsGroupWithSwitchRowBinding settingsGeneralBatterySavingMode;

  @NonNull
  public final Button settingsGeneralContactUsButton;

  @NonNull
  public final SettingsGroupWithSwitchRowBinding settingsGeneralEmailsNewProducts;

  @NonNull
  public final SettingsGroupWithSwitchRowBinding settingsGeneralReceiveAppUpdates;

  @NonNull
  public final SettingsGroupWithSwitchRowBinding settingsSecurityUseGcmRow;

  @NonNull
  public final SettingsGroupRowNewBinding settingsSnapSign;

  @NonNull
  public final SettingsGroupRowNewBinding settingsSupportGeneralBattery;

  @NonNull
  public final SettingsGroupRowNewBinding settingsSupportGeneralNotifications;

  @NonNull
  public final SettingsGroupWithSwitchRowBinding settingsUploadToQliqStor;

  /**
   * Takes the root, two buttons and nine nested row bindings. Only bind calls it, once all of them
   * are resolved.
   */
  private SettingsFragmentGeneralBinding(@NonNull ScrollView rootView,
      @NonNull Button changeDefaultQliqstor,
      @NonNull SettingsGroupRowNewBinding settingsGeneralAbout,
      @NonNull SettingsGroupWithSwitchRowBinding settingsGeneralBatterySavingMode,
      @NonNull Button settingsGeneralContactUsButton,
      @NonNull SettingsGroupWithSwitchRowBinding settingsGeneralEmailsNewProducts,
      @NonNull SettingsGroupWithSwitchRowBinding settingsGeneralReceiveAppUpdates,
      @NonNull SettingsGroupWithSwitchRowBinding settingsSecurityUseGcmRow,
      @NonNull SettingsGroupRowNewBinding settingsSnapSign,
      @NonNull SettingsGroupRowNewBinding settingsSupportGeneralBattery,
      @NonNull SettingsGroupRowNewBinding settingsSupportGeneralNotifications,
      @NonNull SettingsGroupWithSwitchRowBinding settingsUploadToQliqStor) {
    this.rootView = rootView;
    this.changeDefaultQliqstor = changeDefaultQliqstor;
    this.settingsGeneralAbout = settingsGeneralAbout;
    this.settingsGeneralBatterySavingMode = settingsGeneralBatterySavingMode;
    this.settingsGeneralContactUsButton = settingsGeneralContactUsButton;
    this.settingsGeneralEmailsNewProducts = settingsGeneralEmailsNewProducts;
    this.settingsGeneralReceiveAppUpdates = settingsGeneralReceiveAppUpdates;
    this.settingsSecurityUseGcmRow = settingsSecurityUseGcmRow;
    this.settingsSnapSign = settingsSnapSign;
    this.settingsSupportGeneralBattery = settingsSupportGeneralBattery;
    this.settingsSupportGeneralNotifications = settingsSupportGeneralNotifications;
    this.settingsUploadToQliqStor = settingsUploadToQliqStor;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFragmentGeneralBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false), giving a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFragmentGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching, when requested, is a separate addView
    // call, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_fragment_general, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentGeneralBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups proceed in declaration order. A missing changeDefaultQliqstor is reported even if
      // later ids are also absent.
      id = R.id.changeDefaultQliqstor;
      Button changeDefaultQliqstor = rootView.findViewById(id);
      if (changeDefaultQliqstor == null) {
        break missingId;
      }

      id = R.id.settings_general_about;
      // Looked up as a plain View, so no class check happens here. The found view is the row's
      // root and is passed straight to the nested bind.
      View settingsGeneralAbout = rootView.findViewById(id);
      if (settingsGeneralAbout == null) {
        break missingId;
      }
      // The nested bind runs before the next outer id is checked. Whatever it throws for the row's
      // own children propagates out of this method, so later outer ids are never examined.
      SettingsGroupRowNewBinding binding_settingsGeneralAbout = SettingsGroupRowNewBinding.bind(settingsGeneralAbout);

      id = R.id.settings_general_battery_saving_mode;
      View settingsGeneralBatterySavingMode = rootView.findViewById(id);
      if (settingsGeneralBatterySavingMode == null) {
        break missingId;
      }
      // Same pattern as the About row, but with the switch-row binding. The row root found above
      // is its only input.
      SettingsGroupWithSwitchRowBinding binding_settingsGeneralBatterySavingMode = SettingsGroupWithSwitchRowBinding.bind(settingsGeneralBatterySavingMode);

      // A direct Button lookup. Unlike the rows, it gets a typed local and no nested binding.
      id = R.id.settings_general_contact_us_button;
      Button settingsGeneralContactUsButton = rootView.findViewById(id);
      if (settingsGeneralContactUsButton == null) {
        break missingId;
      }

      id = R.id.settings_general_emails_new_products;
      View settingsGeneralEmailsNewProducts = rootView.findViewById(id);
      if (settingsGeneralEmailsNewProducts == null) {
        break missingId;
      }
      SettingsGroupWithSwitchRowBinding binding_settingsGeneralEmailsNewProducts = SettingsGroupWithSwitchRowBinding.bind(settingsGeneralEmailsNewProducts);

      id = R.id.settings_general_receive_app_updates;
      View settingsGeneralReceiveAppUpdates = rootView.findViewById(id);
      if (settingsGeneralReceiveAppUpdates == null) {
        break missingId;
      }
      SettingsGroupWithSwitchRowBinding binding_settingsGeneralReceiveAppUpdates = SettingsGroupWithSwitchRowBinding.bind(settingsGeneralReceiveAppUpdates);

      id = R.id.settings_security_use_gcm_row;
      View settingsSecurityUseGcmRow = rootView.findViewById(id);
      if (settingsSecurityUseGcmRow == null) {
        break missingId;
      }
      SettingsGroupWithSwitchRowBinding binding_settingsSecurityUseGcmRow = SettingsGroupWithSwitchRowBinding.bind(settingsSecurityUseGcmRow);

      id = R.id.settings_snap_sign;
      View settingsSnapSign = rootView.findViewById(id);
      if (settingsSnapSign == null) {
        break missingId;
      }
      SettingsGroupRowNewBinding binding_settingsSnapSign = SettingsGroupRowNewBinding.bind(settingsSnapSign);

      id = R.id.settings_support_general_battery;
      View settingsSupportGeneralBattery = rootView.findViewById(id);
      if (settingsSupportGeneralBattery == null) {
        break missingId;
      }
      SettingsGroupRowNewBinding binding_settingsSupportGeneralBattery = SettingsGroupRowNewBinding.bind(settingsSupportGeneralBattery);

      id = R.id.settings_support_general_notifications;
      View settingsSupportGeneralNotifications = rootView.findViewById(id);
      if (settingsSupportGeneralNotifications == null) {
        break missingId;
      }
      SettingsGroupRowNewBinding binding_settingsSupportGeneralNotifications = SettingsGroupRowNewBinding.bind(settingsSupportGeneralNotifications);

      id = R.id.settings_upload_to_qliq_stor;
      View settingsUploadToQliqStor = rootView.findViewById(id);
      if (settingsUploadToQliqStor == null) {
        break missingId;
      }
      // Last of the nine row bindings. Reaching past it means all eleven ids resolved and every
      // nested bind returned.
      SettingsGroupWithSwitchRowBinding binding_settingsUploadToQliqStor = SettingsGroupWithSwitchRowBinding.bind(settingsUploadToQliqStor);

      // The root is cast to ScrollView here, so a root of another class fails only after all
      // lookups and nested binds have run.
      return new SettingsFragmentGeneralBinding((ScrollView) rootView, changeDefaultQliqstor,
          binding_settingsGeneralAbout, binding_settingsGeneralBatterySavingMode,
          settingsGeneralContactUsButton, binding_settingsGeneralEmailsNewProducts,
          binding_settingsGeneralReceiveAppUpdates, binding_settingsSecurityUseGcmRow,
          binding_settingsSnapSign, binding_settingsSupportGeneralBattery,
          binding_settingsSupportGeneralNotifications, binding_settingsUploadToQliqStor);
    }
    // id still holds the outer id whose lookup returned null, such as settings_snap_sign. Failures
    // raised inside a nested bind never reach this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
