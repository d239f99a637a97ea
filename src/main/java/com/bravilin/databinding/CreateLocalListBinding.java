/*
 * Wraps the create_local_list layout, a RelativeLayout holding two RoundedImageView views and one
 * QliqEditText, in a ViewBinding whose public fields point at those children. Both inflate
 * overloads end in bind, which looks up each child by id once and builds the object. After that,
 * callers reach the views through the fields and the root through getRoot, with no further
 * lookups.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class CreateLocalListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoundedImageView icon;

  @NonNull
  public final RoundedImageView imgSmile;

  @NonNull
  public final QliqEditText localListText;

  private CreateLocalListBinding(@NonNull RelativeLayout rootView, @NonNull RoundedImageView icon,
      @NonNull RoundedImageView imgSmile, @NonNull QliqEditText localListText) {
    this.rootView = rootView;
    this.icon = icon;
    this.imgSmile = imgSmile;
    this.localListText = localListText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateLocalListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateLocalListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so the parent only supplies layout params.
    // Attaching is done by addView below, which means parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.create_local_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateLocalListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.icon;
      RoundedImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.img_smile;
      RoundedImageView imgSmile = rootView.findViewById(id);
      if (imgSmile == null) {
        break missingId;
      }

      id = R.id.local_list_text;
      QliqEditText localListText = rootView.findViewById(id);
      if (localListText == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new CreateLocalListBinding((RelativeLayout) rootView, icon, imgSmile, localListText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
