/*
 * Wraps the settings_fragment_main layout so callers reach its views through typed fields instead
 * of repeated lookups. Either inflate method builds the view tree from the layout resource and
 * hands it to bind. bind finds every required view by id, wraps five group rows in
 * SettingsGroupRowBinding objects, and passes everything to the private constructor. bind is the
 * only caller of that constructor, so an instance exists only after every lookup has succeeded;
 * otherwise bind throws and no binding is returned. The fields are final and set once, so a
 * binding keeps referring to the one view tree it was built from.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class SettingsFragmentMainBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as the LinearLayout that bind casts the
   * root to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconStatus;

  @NonNull
  public final RoundedImageView settingsAvatar;

  @NonNull
  public final Button settingsDisconnectButton;

  @NonNull
  public final TextView settingsEmail;

  /**
   * Holds a nested binding rather than the row view itself, so the row's own children are reached
   * through that binding's members.
   */
  @NonNull
  public final SettingsGroupRowBinding settingsGeneralRow;

  @NonNull
  public final Button settingsLogoutButton;

  @NonNull
  public final SettingsGroupRowBinding settingsPresenceRow;

  @NonNull
  public final SettingsGroupRowBinding settingsSecurityRow;

  @NonNull
  public final SettingsGroupRowBinding settingsSoundsRow;

  @NonNull
  public final TextView settingsStatus;

  @NonNull
  public final SettingsGroupRowBinding settingsSupportRow;

  @NonNull
  public final Button settingsSyncRow;

  @NonNull
  public final LinearLayout settingsUserPanel;

  @NonNull
  public final TextView settingsUsername;

  /**
   * Private so that instances come only from bind, after each argument has been checked against
   * null.
   */
  private SettingsFragmentMainBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconStatus,
      @NonNull RoundedImageView settingsAvatar, @NonNull Button settingsDisconnectButton,
      @NonNull TextView settingsEmail, @NonNull SettingsGroupRowBinding settingsGeneralRow,
      @NonNull Button settingsLogoutButton, @NonNull SettingsGroupRowBinding settingsPresenceRow,
      @NonNull SettingsGroupRowBinding settingsSecurityRow,
      @NonNull SettingsGroupRowBinding settingsSoundsRow, @NonNull TextView settingsStatus,
      @NonNull SettingsGroupRowBinding settingsSupportRow, @NonNull Button settingsSyncRow,
      @NonNull LinearLayout settingsUserPanel, @NonNull TextView settingsUsername) {
    this.rootView = rootView;
    this.iconStatus = iconStatus;
    this.settingsAvatar = settingsAvatar;
    this.settingsDisconnectButton = settingsDisconnectButton;
    this.settingsEmail = settingsEmail;
    this.settingsGeneralRow = settingsGeneralRow;
    this.settingsLogoutButton = settingsLogoutButton;
    this.settingsPresenceRow = settingsPresenceRow;
    this.settingsSecurityRow = settingsSecurityRow;
    this.settingsSoundsRow = settingsSoundsRow;
    this.settingsStatus = settingsStatus;
    this.settingsSupportRow = settingsSupportRow;
    this.settingsSyncRow = settingsSyncRow;
    this.settingsUserPanel = settingsUserPanel;
    this.settingsUsername = settingsUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root object on every call; it is the view to add to a container or hand
    // back as a fragment's view.
    return rootView;
  }

  @NonNull
  public static SettingsFragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so nothing is attached and the caller places getRoot() wherever it needs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters suited to
    // parent for the root, while attachment is left to the step below.
    View root = inflater.inflate(R.layout.settings_fragment_main, parent, false);
    // addView is called on parent directly, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that, when the check below breaks out, id still names the
      // view that was missing; findViewById searches rootView and all its descendants.
      id = R.id.icon_status;
      // A view that exists under this id but has another type throws ClassCastException here, not
      // the missing-view exception.
      ImageView iconStatus = (ImageView) rootView.findViewById(id);
      if (iconStatus == null) {
        break missingId;
      }

      id = R.id.settings_avatar;
      RoundedImageView settingsAvatar = (RoundedImageView) rootView.findViewById(id);
      if (settingsAvatar == null) {
        break missingId;
      }

      id = R.id.settings_disconnect_button;
      Button settingsDisconnectButton = (Button) rootView.findViewById(id);
      if (settingsDisconnectButton == null) {
        break missingId;
      }

      id = R.id.settings_email;
      TextView settingsEmail = (TextView) rootView.findViewById(id);
      if (settingsEmail == null) {
        break missingId;
      }

      id = R.id.settings_general_row;
      View settingsGeneralRow = rootView.findViewById(id);
      if (settingsGeneralRow == null) {
        break missingId;
      }
      // The row is found as a plain View and handed to SettingsGroupRowBinding.bind, so the field
      // stores that nested binding; this happens before the later lookups, so anything that call
      // throws surfaces first.
      SettingsGroupRowBinding binding_settingsGeneralRow = SettingsGroupRowBinding.bind(settingsGeneralRow);

      id = R.id.settings_logout_button;
      Button settingsLogoutButton = (Button) rootView.findViewById(id);
      if (settingsLogoutButton == null) {
        break missingId;
      }

      id = R.id.settings_presence_row;
      View settingsPresenceRow = rootView.findViewById(id);
      if (settingsPresenceRow == null) {
        break missingId;
      }
      SettingsGroupRowBinding binding_settingsPresenceRow = SettingsGroupRowBinding.bind(settingsPresenceRow);

      id = R.id.settings_security_row;
      View settingsSecurityRow = rootView.findViewById(id);
      if (settingsSecurityRow == null) {
        break missingId;
      }
      SettingsGroupRowBinding binding_settingsSecurityRow = SettingsGroupRowBinding.bind(settingsSecurityRow);

      id = R.id.settings_sounds_row;
      View settingsSoundsRow = rootView.findViewById(id);
      if (settingsSoundsRow == null) {
        break missingId;
      }
      SettingsGroupRowBinding binding_settingsSoundsRow = SettingsGroupRowBinding.bind(settingsSoundsRow);

      id = R.id.settings_status;
      TextView settingsStatus = (TextView) rootView.findViewById(id);
      if (settingsStatus == null) {
        break missingId;
      }

      id = R.id.settings_support_row;
      View settingsSupportRow = rootView.findViewById(id);
      if (settingsSupportRow == null) {
        break missingId;
      }
      SettingsGroupRowBinding binding_settingsSupportRow = SettingsGroupRowBinding.bind(settingsSupportRow);

      id = R.id.settings_sync_row;
      Button settingsSyncRow = (Button) rootView.findViewById(id);
      if (settingsSyncRow == null) {
        break missingId;
      }

      id = R.id.settings_user_panel;
      LinearLayout settingsUserPanel = (LinearLayout) rootView.findViewById(id);
      if (settingsUserPanel == null) {
        break missingId;
      }

      // Order matters only for the error: if settings_email and settings_username are both absent,
      // the exception names settings_email because its check comes first.
      id = R.id.settings_username;
      TextView settingsUsername = (TextView) rootView.findViewById(id);
      if (settingsUsername == null) {
        break missingId;
      }

      // rootView itself must be a LinearLayout; this cast is reached only after all fourteen child
      // lookups have succeeded.
      return new SettingsFragmentMainBinding((LinearLayout) rootView, iconStatus, settingsAvatar,
          settingsDisconnectButton, settingsEmail, binding_settingsGeneralRow, settingsLogoutButton,
          binding_settingsPresenceRow, binding_settingsSecurityRow, binding_settingsSoundsRow,
          settingsStatus, binding_settingsSupportRow, settingsSyncRow, settingsUserPanel,
          settingsUsername);
    }
    // getResourceName returns the full name, for example com.bravilin:id/settings_email, so the
    // message names the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the resolved resource name rather than the integer id, so the report
    // points at a readable view name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
