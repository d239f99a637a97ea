/*
 * Wraps an unread-count layout: an account name text, an unread count text, and the root
 * LinearLayout, which is also exposed as a named field. inflate builds the tree and hands it to
 * bind. bind resolves the two texts by ID, throws on the first one missing, and then reuses the
 * root for the third field.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class UnreadWidgetLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final TextView unreadCount;

  /**
   * The same object as rootView, so changes made through this field and through getRoot affect one
   * view.
   */
  @NonNull
  public final LinearLayout unreadWidgetLayout;

  private UnreadWidgetLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accountName, @NonNull TextView unreadCount,
      @NonNull LinearLayout unreadWidgetLayout) {
    this.rootView = rootView;
    this.accountName = accountName;
    this.unreadCount = unreadCount;
    this.unreadWidgetLayout = unreadWidgetLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnreadWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnreadWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only sets layout params. When attachToParent is true, a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.unread_widget_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnreadWidgetLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the exception naming its ID.
    int id;
    missingId: {
      // The account name is checked first, so if both texts are missing the message names
      // account_name.
      id = R.id.account_name;
      TextView accountName = rootView.findViewById(id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.unread_count;
      TextView unreadCount = rootView.findViewById(id);
      if (unreadCount == null) {
        break missingId;
      }

      // No lookup is done for this field. The root itself fills it, so a missing ID can never be
      // reported for it, but a non-LinearLayout root throws ClassCastException here.
      LinearLayout unreadWidgetLayout = (LinearLayout) rootView;

      return new UnreadWidgetLayoutBinding((LinearLayout) rootView, accountName, unreadCount,
          unreadWidgetLayout);
    }
    // id holds the last ID tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
