/*
 * Binds the login_layout form: username and password QliqEditText fields, a sign-in Button, the
 * createAccount and forgotPassword TextViews, a logo, and a history panel with three user slots.
 * bind looks up eleven ids in field-name order and wraps each of user_1, user_2 and user_3 in a
 * LoginUserHistoryBinding. Each slot must therefore contain a header_avatar and a user_name of its
 * own and have a LinearLayout root. The first id that cannot be found ends the lookup with a
 * NullPointerException naming it, and both inflate methods go through bind.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class LoginLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView createAccount;

  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final ImageView imageLogo;

  @NonNull
  public final QliqEditText loginPassword;

  @NonNull
  public final Button loginSignIn;

  @NonNull
  public final QliqEditText loginUsername;

  @NonNull
  public final LinearLayout switchUserSelectedLoginPass;

  /**
   * Three separate nested bindings of the same row type, one per slot, each built from its own
   * view.
   */
  @NonNull
  public final LoginUserHistoryBinding user1;

  @NonNull
  public final LoginUserHistoryBinding user2;

  @NonNull
  public final LoginUserHistoryBinding user3;

  /**
   * Container of the three slots. It is held as a RelativeLayout, so a different container type in
   * the layout raises ClassCastException during bind.
   */
  @NonNull
  public final RelativeLayout usersHistoryPanel;

  private LoginLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView createAccount,
      @NonNull TextView forgotPassword, @NonNull ImageView imageLogo,
      @NonNull QliqEditText loginPassword, @NonNull Button loginSignIn,
      @NonNull QliqEditText loginUsername, @NonNull LinearLayout switchUserSelectedLoginPass,
      @NonNull LoginUserHistoryBinding user1, @NonNull LoginUserHistoryBinding user2,
      @NonNull LoginUserHistoryBinding user3, @NonNull RelativeLayout usersHistoryPanel) {
    this.rootView = rootView;
    this.createAccount = createAccount;
    this.forgotPassword = forgotPassword;
    this.imageLogo = imageLogo;
    this.loginPassword = loginPassword;
    this.loginSignIn = loginSignIn;
    this.loginUsername = loginUsername;
    this.switchUserSelectedLoginPass = switchUserSelectedLoginPass;
    this.user1 = user1;
    this.user2 = user2;
    this.user3 = user3;
    this.usersHistoryPanel = usersHistoryPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView attaches the view when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.login_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.create_account;
      TextView createAccount = rootView.findViewById(id);
      if (createAccount == null) {
        break missingId;
      }

      id = R.id.forgot_password;
      TextView forgotPassword = rootView.findViewById(id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.image_logo;
      ImageView imageLogo = rootView.findViewById(id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.login_password;
      // Assigned directly to QliqEditText, so the view with this id must be that widget or a
      // subclass of it.
      QliqEditText loginPassword = rootView.findViewById(id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.login_sign_in;
      Button loginSignIn = rootView.findViewById(id);
      if (loginSignIn == null) {
        break missingId;
      }

      id = R.id.login_username;
      QliqEditText loginUsername = rootView.findViewById(id);
      if (loginUsername == null) {
        break missingId;
      }

      id = R.id.switch_user_selected_login_pass;
      LinearLayout switchUserSelectedLoginPass = rootView.findViewById(id);
      if (switchUserSelectedLoginPass == null) {
        break missingId;
      }

      id = R.id.user_1;
      View user1 = rootView.findViewById(id);
      if (user1 == null) {
        break missingId;
      }
      // If the lookup fails inside LoginUserHistoryBinding.bind, the exception names the inner id,
      // such as header_avatar, not user_1, and the lookups after it never run.
      LoginUserHistoryBinding binding_user1 = LoginUserHistoryBinding.bind(user1);

      id = R.id.user_2;
      View user2 = rootView.findViewById(id);
      if (user2 == null) {
        break missingId;
      }
      LoginUserHistoryBinding binding_user2 = LoginUserHistoryBinding.bind(user2);

      id = R.id.user_3;
      View user3 = rootView.findViewById(id);
      if (user3 == null) {
        break missingId;
      }
      LoginUserHistoryBinding binding_user3 = LoginUserHistoryBinding.bind(user3);

      id = R.id.users_history_panel;
      RelativeLayout usersHistoryPanel = rootView.findViewById(id);
      if (usersHistoryPanel == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout for this cast to succeed.
      return new LoginLayoutBinding((LinearLayout) rootView, createAccount, forgotPassword,
          imageLogo, loginPassword, loginSignIn, loginUsername, switchUserSelectedLoginPass,
          binding_user1, binding_user2, binding_user3, usersHistoryPanel);
    }
    // Example: a layout lacking both user_3 and users_history_panel reports user_3, because the
    // slots are checked before the panel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
