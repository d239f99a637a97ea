/*
 * Binds one entry of the login user history: a LinearLayout holding a RoundedImageView avatar and
 * a name TextView. It can be used on its own through inflate, or nested, where LoginLayoutBinding
 * passes each of its user slots to bind.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class LoginUserHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Avatar view from the roundedimageview library. Assigning the lookup to this type requires the
   * view with header_avatar to be a RoundedImageView.
   */
  @NonNull
  public final RoundedImageView headerAvatar;

  @NonNull
  public final TextView userName;

  private LoginUserHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull RoundedImageView headerAvatar, @NonNull TextView userName) {
    this.rootView = rootView;
    this.headerAvatar = headerAvatar;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginUserHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginUserHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; addView attaches the entry when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.login_user_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginUserHistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // header_avatar is checked before user_name, so an entry lacking both reports header_avatar.
      id = R.id.header_avatar;
      RoundedImageView headerAvatar = rootView.findViewById(id);
      if (headerAvatar == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      return new LoginUserHistoryBinding((LinearLayout) rootView, headerAvatar, userName);
    }
    // When called from LoginLayoutBinding, this exception propagates out of that class's bind
    // unchanged.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
