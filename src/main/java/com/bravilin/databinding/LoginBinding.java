/*
 * Binds the login layout, whose root is a FrameLayout, to typed fields for its panels, logo,
 * title, back button, switch link and an embedded user header. bind checks ten ids in a fixed
 * order, wraps the login_user_layout view in a UserHeaderBinding, and throws on the first id it
 * cannot find. Both inflate methods finish by calling bind. rootLayout is a LinearLayout found
 * beneath the FrameLayout root, so it is never the same view that getRoot returns.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class LoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout buttonsLay;

  /**
   * Held as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View buttonsLayHolder;

  @NonNull
  public final ConstraintLayout contentPanel;

  @NonNull
  public final ImageView imageLogo;

  @NonNull
  public final FrameLayout loginContentPlaceholder;

  /**
   * Nested binding for the user header, created in bind from the view with id login_user_layout.
   */
  @NonNull
  public final UserHeaderBinding loginUserLayout;

  @NonNull
  public final ImageView qliqBackButton;

  @NonNull
  public final TextView qliqTitle;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView switchToUsernamePassword;

  private LoginBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout buttonsLay,
      @NonNull View buttonsLayHolder, @NonNull ConstraintLayout contentPanel,
      @NonNull ImageView imageLogo, @NonNull FrameLayout loginContentPlaceholder,
      @NonNull UserHeaderBinding loginUserLayout, @NonNull ImageView qliqBackButton,
      @NonNull TextView qliqTitle, @NonNull LinearLayout rootLayout,
      @NonNull TextView switchToUsernamePassword) {
    this.rootView = rootView;
    this.buttonsLay = buttonsLay;
    this.buttonsLayHolder = buttonsLayHolder;
    this.contentPanel = contentPanel;
    this.imageLogo = imageLogo;
    this.loginContentPlaceholder = loginContentPlaceholder;
    this.loginUserLayout = loginUserLayout;
    this.qliqBackButton = qliqBackButton;
    this.qliqTitle = qliqTitle;
    this.rootLayout = rootLayout;
    this.switchToUsernamePassword = switchToUsernamePassword;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the parent only shapes layout params; a true attachToParent
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in alphabetical order of the field names, from buttons_lay to
      // switch_to_username_password, and the first null decides the error.
      id = R.id.buttons_lay;
      LinearLayout buttonsLay = rootView.findViewById(id);
      if (buttonsLay == null) {
        break missingId;
      }

      id = R.id.buttons_lay_holder;
      View buttonsLayHolder = rootView.findViewById(id);
      if (buttonsLayHolder == null) {
        break missingId;
      }

      id = R.id.contentPanel;
      ConstraintLayout contentPanel = rootView.findViewById(id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.image_logo;
      ImageView imageLogo = rootView.findViewById(id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.login_content_placeholder;
      FrameLayout loginContentPlaceholder = rootView.findViewById(id);
      if (loginContentPlaceholder == null) {
        break missingId;
      }

      id = R.id.login_user_layout;
      View loginUserLayout = rootView.findViewById(id);
      if (loginUserLayout == null) {
        break missingId;
      }
      // The header view goes to UserHeaderBinding.bind right after it is found, before the
      // remaining lookups run.
      UserHeaderBinding binding_loginUserLayout = UserHeaderBinding.bind(loginUserLayout);

      id = R.id.qliq_back_button;
      ImageView qliqBackButton = rootView.findViewById(id);
      if (qliqBackButton == null) {
        break missingId;
      }

      id = R.id.qliq_title;
      TextView qliqTitle = rootView.findViewById(id);
      if (qliqTitle == null) {
        break missingId;
      }

      id = R.id.root_layout;
      LinearLayout rootLayout = rootView.findViewById(id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.switch_to_username_password;
      TextView switchToUsernamePassword = rootView.findViewById(id);
      if (switchToUsernamePassword == null) {
        break missingId;
      }

      // The root cast requires a FrameLayout; a LinearLayout root would raise ClassCastException
      // here.
      return new LoginBinding((FrameLayout) rootView, buttonsLay, buttonsLayHolder, contentPanel,
          imageLogo, loginContentPlaceholder, binding_loginUserLayout, qliqBackButton, qliqTitle,
          rootLayout, switchToUsernamePassword);
    }
    // Example: if qliq_title and root_layout are both absent, qliq_title is checked first, so its
    // name is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
