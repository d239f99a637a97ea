/*
 * Binds the nav_header view tree, a RelativeLayout root, to seven typed child fields covering the
 * avatar, status icon, version, email, username, away status and name frame. inflate builds the
 * tree and passes it to bind, which can also take a root inflated elsewhere. bind searches for
 * each child by id in declaration order. It stops at the first that is absent and throws a
 * NullPointerException naming it.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class NavHeaderBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from R.id.icon_avatar with a cast to RoundedImageView, so a layout that puts a plain
   * ImageView under that id makes bind throw ClassCastException.
   */
  @NonNull
  public final RoundedImageView iconAvatar;

  @NonNull
  public final ImageView iconStatus;

  @NonNull
  public final TextView navVersion;

  @NonNull
  public final TextView settingsEmail;

  @NonNull
  public final TextView settingsUsername;

  @NonNull
  public final TextView userAwayStatus;

  @NonNull
  public final LinearLayout userNameFrame;

  private NavHeaderBinding(@NonNull RelativeLayout rootView, @NonNull RoundedImageView iconAvatar,
      @NonNull ImageView iconStatus, @NonNull TextView navVersion, @NonNull TextView settingsEmail,
      @NonNull TextView settingsUsername, @NonNull TextView userAwayStatus,
      @NonNull LinearLayout userNameFrame) {
    this.rootView = rootView;
    this.iconAvatar = iconAvatar;
    this.iconStatus = iconStatus;
    this.navVersion = navVersion;
    this.settingsEmail = settingsEmail;
    this.settingsUsername = settingsUsername;
    this.userAwayStatus = userAwayStatus;
    this.userNameFrame = userNameFrame;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the header's own root instead of parent, which bind needs, and
    // parent only shapes the layout parameters. The addView below attaches the root only on
    // request and requires a non-null parent then.
    View root = inflater.inflate(R.layout.nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.icon_avatar;
      RoundedImageView iconAvatar = (RoundedImageView) rootView.findViewById(id);
      if (iconAvatar == null) {
        break missingId;
      }

      id = R.id.icon_status;
      ImageView iconStatus = (ImageView) rootView.findViewById(id);
      if (iconStatus == null) {
        break missingId;
      }

      id = R.id.nav_version;
      TextView navVersion = (TextView) rootView.findViewById(id);
      if (navVersion == null) {
        break missingId;
      }

      id = R.id.settings_email;
      TextView settingsEmail = (TextView) rootView.findViewById(id);
      if (settingsEmail == null) {
        break missingId;
      }

      id = R.id.settings_username;
      TextView settingsUsername = (TextView) rootView.findViewById(id);
      if (settingsUsername == null) {
        break missingId;
      }

      id = R.id.user_away_status;
      TextView userAwayStatus = (TextView) rootView.findViewById(id);
      if (userAwayStatus == null) {
        break missingId;
      }

      // Last lookup in the chain, so its absence is reported only when all six earlier views were
      // found.
      id = R.id.user_name_frame;
      LinearLayout userNameFrame = (LinearLayout) rootView.findViewById(id);
      if (userNameFrame == null) {
        break missingId;
      }

      return new NavHeaderBinding((RelativeLayout) rootView, iconAvatar, iconStatus, navVersion,
          settingsEmail, settingsUsername, userAwayStatus, userNameFrame);
    }
    // Reached only by a break, so id holds the failing lookup; getResourceName turns it into a
    // package:type/entry name for the message, or throws Resources.NotFoundException if the id is
    // unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
