/*
 * Wraps the splash screen tree: a logo, lock and unlock texts, login and unlock buttons, the login
 * buttons panel and a privacy policy text, all under a RelativeLayout root. inflate builds the
 * tree from the layout and calls bind. bind resolves the seven children in a fixed order and
 * throws on the first missing ID. The root is exposed twice, through getRoot and the baseParent
 * field, and both refer to the same object.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class SplashBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same RelativeLayout as rootView. It is not looked up by ID, so it can never be the cause
   * of a missing-view exception.
   */
  @NonNull
  public final RelativeLayout baseParent;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView splashDeviceLockText;

  /**
   * The two buttons are typed as Button, so a layout that changes either to a non-Button view
   * fails in bind with ClassCastException.
   */
  @NonNull
  public final Button splashLoginButton;

  /**
   * A FrameLayout containing the login controls, letting callers show or hide them together.
   */
  @NonNull
  public final FrameLayout splashLoginButtonsPanel;

  @NonNull
  public final ImageView splashLogo;

  @NonNull
  public final TextView splashTimeToUnlockText;

  @NonNull
  public final Button splashUnlockButton;

  private SplashBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout baseParent,
      @NonNull TextView privacyPolicy, @NonNull TextView splashDeviceLockText,
      @NonNull Button splashLoginButton, @NonNull FrameLayout splashLoginButtonsPanel,
      @NonNull ImageView splashLogo, @NonNull TextView splashTimeToUnlockText,
      @NonNull Button splashUnlockButton) {
    this.rootView = rootView;
    this.baseParent = baseParent;
    this.privacyPolicy = privacyPolicy;
    this.splashDeviceLockText = splashDeviceLockText;
    this.splashLoginButton = splashLoginButton;
    this.splashLoginButtonsPanel = splashLoginButtonsPanel;
    this.splashLogo = splashLogo;
    this.splashTimeToUnlockText = splashTimeToUnlockText;
    this.splashUnlockButton = splashUnlockButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated detached and added only when requested. attachToParent true with a
    // null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the other lookups, the root cast to RelativeLayout happens before any child is
   * resolved. A root of another type therefore throws ClassCastException before any ID is checked.
   */
  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    // The root view itself is the base parent; a missing view breaks out to the exception naming its ID.
    RelativeLayout baseParent = (RelativeLayout) rootView;

    // Holds the ID currently being resolved, so the code after the block knows which lookup
    // failed.
    int id;
    missingId: {
      // The lookups follow this order. For example, if both splash_logo and splash_unlock_button
      // are missing, the message names splash_logo, because its break skips the later checks.
      id = R.id.privacy_policy;
      TextView privacyPolicy = rootView.findViewById(id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.splash_device_lock_text;
      TextView splashDeviceLockText = rootView.findViewById(id);
      if (splashDeviceLockText == null) {
        break missingId;
      }

      id = R.id.splash_login_button;
      Button splashLoginButton = rootView.findViewById(id);
      if (splashLoginButton == null) {
        break missingId;
      }

      id = R.id.splash_login_buttons_panel;
      FrameLayout splashLoginButtonsPanel = rootView.findViewById(id);
      if (splashLoginButtonsPanel == null) {
        break missingId;
      }

      id = R.id.splash_logo;
      ImageView splashLogo = rootView.findViewById(id);
      if (splashLogo == null) {
        break missingId;
      }

      id = R.id.splash_time_to_unlock_text;
      TextView splashTimeToUnlockText = rootView.findViewById(id);
      if (splashTimeToUnlockText == null) {
        break missingId;
      }

      id = R.id.splash_unlock_button;
      Button splashUnlockButton = rootView.findViewById(id);
      if (splashUnlockButton == null) {
        break missingId;
      }

      // The root is cast a second time here. It is the same object stored in baseParent, so the
      // two fields always match.
      return new SplashBinding((RelativeLayout) rootView, baseParent, privacyPolicy,
          splashDeviceLockText, splashLoginButton, splashLoginButtonsPanel, splashLogo,
          splashTimeToUnlockText, splashUnlockButton);
    }
    // Resolves the failing ID to its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
