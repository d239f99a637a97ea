/*
 * Binds favorite_list_row, a LinearLayout row holding a contact name, a rounded avatar and a
 * status icon. bind resolves the three ids in the order name, avatar, status, and stops at the
 * first missing one. Otherwise it returns a binding whose fields hold the found views.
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
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class FavoriteListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final RoundedImageView iconAvatar;

  @NonNull
  public final ImageView iconStatus;

  private FavoriteListRowBinding(@NonNull LinearLayout rootView, @NonNull TextView contactName,
      @NonNull RoundedImageView iconAvatar, @NonNull ImageView iconStatus) {
    this.rootView = rootView;
    this.contactName = contactName;
    this.iconAvatar = iconAvatar;
    this.iconStatus = iconStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The row is added to it by addView below only
    // when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.favorite_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteListRowBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Example: if icon_avatar is absent, id is R.id.icon_avatar at the break and icon_status is
    // never looked up.
    missingId: {
      id = R.id.contact_name;
      TextView contactName = rootView.findViewById(id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.icon_avatar;
      RoundedImageView iconAvatar = rootView.findViewById(id);
      if (iconAvatar == null) {
        break missingId;
      }

      id = R.id.icon_status;
      ImageView iconStatus = rootView.findViewById(id);
      if (iconStatus == null) {
        break missingId;
      }

      // The cast assumes the row's root is a LinearLayout and throws ClassCastException for any
      // other root type.
      return new FavoriteListRowBinding((LinearLayout) rootView, contactName, iconAvatar,
          iconStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
