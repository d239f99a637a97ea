/*
 * Binds the user_header layout, exposing an avatar image and three text views under a LinearLayout
 * root. Callers inflate through either overload or call bind on an existing tree. bind looks up
 * the four children in order and builds the instance only when all are present, otherwise throwing
 * with the name of the first missing ID.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

/**
 * LAYOUT UserHeaderBinding
 * FILE: user_header.xml
 */
public final class UserHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the makeramen RoundedImageView, so the view under header_avatar must be that class or
   * a subclass, or the lookup in bind throws ClassCastException.
   */
  @NonNull
  public final RoundedImageView headerAvatar;

  @NonNull
  public final TextView userGroup;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView userProfession;

  private UserHeaderBinding(@NonNull LinearLayout rootView, @NonNull RoundedImageView headerAvatar,
      @NonNull TextView userGroup, @NonNull TextView userName, @NonNull TextView userProfession) {
    this.rootView = rootView;
    this.headerAvatar = headerAvatar;
    this.userGroup = userGroup;
    this.userName = userName;
    this.userProfession = userProfession;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that bind receives the header root rather than the
    // parent; attaching is done by addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.user_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any null lookup breaks out to the throw below, and only a complete run
    // constructs the binding.
    missingId: {
      id = R.id.header_avatar;
      RoundedImageView headerAvatar = rootView.findViewById(id);
      if (headerAvatar == null) {
        break missingId;
      }

      id = R.id.user_group;
      TextView userGroup = rootView.findViewById(id);
      if (userGroup == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_profession;
      TextView userProfession = rootView.findViewById(id);
      if (userProfession == null) {
        break missingId;
      }

      // The root cast runs after all four lookups succeed, so a non-LinearLayout root gives
      // ClassCastException, not the missing-view error.
      return new UserHeaderBinding((LinearLayout) rootView, headerAvatar, userGroup, userName,
          userProfession);
    }
    // Resolves the ID from the last attempted lookup into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
