/*
 * Binds the user_profile layout: an avatar, a status icon, editable profile fields, two
 * EditSpinner pickers, read-only text views and a toolbar, all under a LinearLayout root. Either
 * inflate overload creates the tree and calls bind, or a caller binds an existing tree directly.
 * bind finds the fourteen children in the order written and either returns an instance whose final
 * fields are all non-null or throws a NullPointerException naming the first ID it could not find.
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
import androidx.appcompat.widget.Toolbar;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;
import com.bravilin.widget.QliqEditText;
import com.reginald.editspinner.EditSpinner;

/**
 * LAYOUT UserProfileBinding
 * FILE: user_profile.xml
 */
public final class UserProfileBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by its own ID, independent of settingsStatus, so the icon and the status text are
   * updated separately.
   */
  @NonNull
  public final ImageView iconStatus;

  @NonNull
  public final RoundedImageView settingsAvatar;

  @NonNull
  public final QliqEditText settingsCity;

  /**
   * A TextView rather than a QliqEditText like the name, city, mobile and zip fields, so these
   * lookups require only a TextView or a subclass.
   */
  @NonNull
  public final TextView settingsEmail;

  @NonNull
  public final QliqEditText settingsFirstName;

  @NonNull
  public final QliqEditText settingsLastName;

  @NonNull
  public final QliqEditText settingsMobile;

  /**
   * settingsState and settingsTitle use the reginald EditSpinner class; the views under
   * settings_state and settings_title must be that class or a subclass, or bind throws
   * ClassCastException.
   */
  @NonNull
  public final EditSpinner settingsState;

  @NonNull
  public final TextView settingsStatus;

  @NonNull
  public final EditSpinner settingsTitle;

  @NonNull
  public final TextView settingsUsername;

  @NonNull
  public final QliqEditText settingsZip;

  @NonNull
  public final Toolbar toolbarTop;

  /**
   * A LinearLayout found by its own ID inside the tree, separate from rootView, which getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout userProfilePanel;

  private UserProfileBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconStatus,
      @NonNull RoundedImageView settingsAvatar, @NonNull QliqEditText settingsCity,
      @NonNull TextView settingsEmail, @NonNull QliqEditText settingsFirstName,
      @NonNull QliqEditText settingsLastName, @NonNull QliqEditText settingsMobile,
      @NonNull EditSpinner settingsState, @NonNull TextView settingsStatus,
      @NonNull EditSpinner settingsTitle, @NonNull TextView settingsUsername,
      @NonNull QliqEditText settingsZip, @NonNull Toolbar toolbarTop,
      @NonNull LinearLayout userProfilePanel) {
    this.rootView = rootView;
    this.iconStatus = iconStatus;
    this.settingsAvatar = settingsAvatar;
    this.settingsCity = settingsCity;
    this.settingsEmail = settingsEmail;
    this.settingsFirstName = settingsFirstName;
    this.settingsLastName = settingsLastName;
    this.settingsMobile = settingsMobile;
    this.settingsState = settingsState;
    this.settingsStatus = settingsStatus;
    this.settingsTitle = settingsTitle;
    this.settingsUsername = settingsUsername;
    this.settingsZip = settingsZip;
    this.toolbarTop = toolbarTop;
    this.userProfilePanel = userProfilePanel;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the profile root itself; with attachToParent
    // true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each null lookup breaks to the throw below, so later lookups are skipped and
    // the message names the first absent view in this order.
    missingId: {
      id = R.id.icon_status;
      ImageView iconStatus = rootView.findViewById(id);
      if (iconStatus == null) {
        break missingId;
      }

      id = R.id.settings_avatar;
      RoundedImageView settingsAvatar = rootView.findViewById(id);
      if (settingsAvatar == null) {
        break missingId;
      }

      id = R.id.settings_city;
      // The generic findViewById result is cast to the variable's type, so a view under
      // settings_city that is not a QliqEditText throws ClassCastException here rather than
      // counting as missing.
      QliqEditText settingsCity = rootView.findViewById(id);
      if (settingsCity == null) {
        break missingId;
      }

      id = R.id.settings_email;
      TextView settingsEmail = rootView.findViewById(id);
      if (settingsEmail == null) {
        break missingId;
      }

      // settings_first_name and settings_last_name are the same ID constants UploadToEmrBinding
      // uses; each binding searches only its own rootView, so the reuse does not clash.
      id = R.id.settings_first_name;
      QliqEditText settingsFirstName = rootView.findViewById(id);
      if (settingsFirstName == null) {
        break missingId;
      }

      id = R.id.settings_last_name;
      QliqEditText settingsLastName = rootView.findViewById(id);
      if (settingsLastName == null) {
        break missingId;
      }

      id = R.id.settings_mobile;
      QliqEditText settingsMobile = rootView.findViewById(id);
      if (settingsMobile == null) {
        break missingId;
      }

      id = R.id.settings_state;
      EditSpinner settingsState = rootView.findViewById(id);
      if (settingsState == null) {
        break missingId;
      }

      id = R.id.settings_status;
      TextView settingsStatus = rootView.findViewById(id);
      if (settingsStatus == null) {
        break missingId;
      }

      id = R.id.settings_title;
      EditSpinner settingsTitle = rootView.findViewById(id);
      if (settingsTitle == null) {
        break missingId;
      }

      id = R.id.settings_username;
      TextView settingsUsername = rootView.findViewById(id);
      if (settingsUsername == null) {
        break missingId;
      }

      id = R.id.settings_zip;
      QliqEditText settingsZip = rootView.findViewById(id);
      if (settingsZip == null) {
        break missingId;
      }

      // toolbar_top is shared with other bindings in this package and is resolved only within this
      // tree.
      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      id = R.id.user_profile_panel;
      LinearLayout userProfilePanel = rootView.findViewById(id);
      if (userProfilePanel == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; a root that is not a LinearLayout fails
      // here with ClassCastException.
      return new UserProfileBinding((LinearLayout) rootView, iconStatus, settingsAvatar,
          settingsCity, settingsEmail, settingsFirstName, settingsLastName, settingsMobile,
          settingsState, settingsStatus, settingsTitle, settingsUsername, settingsZip, toolbarTop,
          userProfilePanel);
    }
    // id still holds the constant from the failed lookup; for example, an absent settings_zip
    // gives a name ending in id/settings_zip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
