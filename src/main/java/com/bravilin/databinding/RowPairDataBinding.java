/*
 * Binds the row_pair_data layout: an image button and two text views found by ID, plus the root
 * exposed again as layoutQliqMobile. bind checks the three children in order and names the first
 * missing one. The root needs no lookup, so it cannot be reported missing.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class RowPairDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton contactMobileButton;

  @NonNull
  public final TextView contactSubtitle;

  @NonNull
  public final TextView contactTitle;

  /**
   * This field refers to the same object as rootView; the layout has no separate child with this
   * name.
   */
  @NonNull
  public final LinearLayout layoutQliqMobile;

  private RowPairDataBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton contactMobileButton, @NonNull TextView contactSubtitle,
      @NonNull TextView contactTitle, @NonNull LinearLayout layoutQliqMobile) {
    this.rootView = rootView;
    this.contactMobileButton = contactMobileButton;
    this.contactSubtitle = contactSubtitle;
    this.contactTitle = contactTitle;
    this.layoutQliqMobile = layoutQliqMobile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowPairDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowPairDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the row's root, which bind then treats as layoutQliqMobile.
    View root = inflater.inflate(R.layout.row_pair_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowPairDataBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Only the three child lookups can break out of this block and reach the error path.
    missingId: {
      id = R.id.contact_mobile_button;
      ImageButton contactMobileButton = rootView.findViewById(id);
      if (contactMobileButton == null) {
        break missingId;
      }

      id = R.id.contact_subtitle;
      TextView contactSubtitle = rootView.findViewById(id);
      if (contactSubtitle == null) {
        break missingId;
      }

      id = R.id.contact_title;
      TextView contactTitle = rootView.findViewById(id);
      if (contactTitle == null) {
        break missingId;
      }

      // The root is reused directly instead of being searched for by ID. If it is not a
      // LinearLayout, this cast throws ClassCastException.
      LinearLayout layoutQliqMobile = (LinearLayout) rootView;

      // The root is passed twice, once as rootView and once as layoutQliqMobile.
      return new RowPairDataBinding((LinearLayout) rootView, contactMobileButton, contactSubtitle,
          contactTitle, layoutQliqMobile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
