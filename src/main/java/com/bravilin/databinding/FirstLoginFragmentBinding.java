/*
 * Wraps the login screen's view tree and exposes seventeen of its child views as final fields, so
 * callers use them without their own lookups. Both inflate methods build the tree from the layout
 * resource and pass it to bind, which is the only place an instance is created. bind looks up each
 * required child by ID in a fixed order. It either returns a binding with every field filled or
 * throws, naming the first ID it could not find. The root, returned by getRoot, must be a
 * LinearLayout.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class FirstLoginFragmentBinding implements ViewBinding {
  /**
   * Holds the view that was passed to bind, cast to LinearLayout, and is reached only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appName;

  @NonNull
  public final FrameLayout checkUsername;

  @NonNull
  public final FrameLayout loginBtn;

  @NonNull
  public final QliqEditText loginPassword;

  @NonNull
  public final QliqEditText loginUsername;

  @NonNull
  public final View loginUsernameHolder;

  @NonNull
  public final LinearLayout passPanel;

  @NonNull
  public final Button signUpBtn;

  @NonNull
  public final TextView statusText1;

  @NonNull
  public final TextView statusText2;

  @NonNull
  public final TextView statusText3;

  @NonNull
  public final TextView statusText4;

  @NonNull
  public final LinearLayout switchUserSelectedLoginPass;

  @NonNull
  public final TextView userHello;

  @NonNull
  public final TextView userName;

  @NonNull
  public final RelativeLayout userPanel;

  @NonNull
  public final RoundedImageView welcomeAvatar;

  /**
   * Private so that bind is the only caller, and bind passes only views it has already checked for
   * null, which is what backs the NonNull marks on the fields.
   */
  private FirstLoginFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView appName,
      @NonNull FrameLayout checkUsername, @NonNull FrameLayout loginBtn,
      @NonNull QliqEditText loginPassword, @NonNull QliqEditText loginUsername,
      @NonNull View loginUsernameHolder, @NonNull LinearLayout passPanel,
      @NonNull Button signUpBtn, @NonNull TextView statusText1, @NonNull TextView statusText2,
      @NonNull TextView statusText3, @NonNull TextView statusText4,
      @NonNull LinearLayout switchUserSelectedLoginPass, @NonNull TextView userHello,
      @NonNull TextView userName, @NonNull RelativeLayout userPanel,
      @NonNull RoundedImageView welcomeAvatar) {
    this.rootView = rootView;
    this.appName = appName;
    this.checkUsername = checkUsername;
    this.loginBtn = loginBtn;
    this.loginPassword = loginPassword;
    this.loginUsername = loginUsername;
    this.loginUsernameHolder = loginUsernameHolder;
    this.passPanel = passPanel;
    this.signUpBtn = signUpBtn;
    this.statusText1 = statusText1;
    this.statusText2 = statusText2;
    this.statusText3 = statusText3;
    this.statusText4 = statusText4;
    this.switchUserSelectedLoginPass = switchUserSelectedLoginPass;
    this.userHello = userHello;
    this.userName = userName;
    this.userPanel = userPanel;
    this.welcomeAvatar = welcomeAvatar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FirstLoginFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirstLoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params that suit the parent's type
    // without adding the view; the add, when wanted, happens just below, before the children are
    // bound.
    View root = inflater.inflate(R.layout.first_login_fragment, parent, false);
    // addView is called on parent directly, so parent must be non-null whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirstLoginFragmentBinding bind(@NonNull View rootView) {
    // Set to each ID just before its lookup, so when a lookup fails it still holds the ID that was
    // not found.
    int id;
    // Each break leaves this labelled block, skipping the return and falling through to the throw
    // below; the return is reached only when all seventeen lookups found a view.
    missingId: {
      id = R.id.appName;
      // findViewById searches rootView and everything below it; a view with this ID but a
      // different class makes the assignment fail with ClassCastException rather than the
      // missing-view error.
      TextView appName = rootView.findViewById(id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.checkUsername;
      FrameLayout checkUsername = rootView.findViewById(id);
      if (checkUsername == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      FrameLayout loginBtn = rootView.findViewById(id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.loginPassword;
      QliqEditText loginPassword = rootView.findViewById(id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.loginUsername;
      QliqEditText loginUsername = rootView.findViewById(id);
      if (loginUsername == null) {
        break missingId;
      }

      id = R.id.loginUsernameHolder;
      View loginUsernameHolder = rootView.findViewById(id);
      if (loginUsernameHolder == null) {
        break missingId;
      }

      id = R.id.passPanel;
      LinearLayout passPanel = rootView.findViewById(id);
      if (passPanel == null) {
        break missingId;
      }

      id = R.id.signUpBtn;
      Button signUpBtn = rootView.findViewById(id);
      if (signUpBtn == null) {
        break missingId;
      }

      id = R.id.statusText1;
      TextView statusText1 = rootView.findViewById(id);
      if (statusText1 == null) {
        break missingId;
      }

      id = R.id.statusText2;
      TextView statusText2 = rootView.findViewById(id);
      if (statusText2 == null) {
        break missingId;
      }

      id = R.id.statusText3;
      TextView statusText3 = rootView.findViewById(id);
      if (statusText3 == null) {
        break missingId;
      }

      id = R.id.statusText4;
      TextView statusText4 = rootView.findViewById(id);
      if (statusText4 == null) {
        break missingId;
      }

      id = R.id.switch_user_selected_login_pass;
      LinearLayout switchUserSelectedLoginPass = rootView.findViewById(id);
      if (switchUserSelectedLoginPass == null) {
        break missingId;
      }

      id = R.id.userHello;
      TextView userHello = rootView.findViewById(id);
      if (userHello == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.userPanel;
      RelativeLayout userPanel = rootView.findViewById(id);
      if (userPanel == null) {
        break missingId;
      }

      id = R.id.welcomeAvatar;
      RoundedImageView welcomeAvatar = rootView.findViewById(id);
      if (welcomeAvatar == null) {
        break missingId;
      }

      // The root is cast only here, after every child was found, so a root of another type throws
      // ClassCastException instead of the missing-ID error.
      return new FirstLoginFragmentBinding((LinearLayout) rootView, appName, checkUsername, loginBtn,
          loginPassword, loginUsername, loginUsernameHolder, passPanel, signUpBtn, statusText1,
          statusText2, statusText3, statusText4, switchUserSelectedLoginPass, userHello, userName,
          userPanel, welcomeAvatar);
    }
    // Turns the numeric ID into its resource name, of the form package:id/entry; if loginBtn is
    // the first view not found, for example, the message ends in id/loginBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
