/*
 * Binds the filter popup layout: a LinearLayout root, which also serves as the popup field,
 * holding a ListView. bind searches only for the list, since it takes the root as is. It throws,
 * naming the list ID, if the list is absent.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class FilterPopupLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView list;

  /**
   * Same object that getRoot returns; bind assigns the root here instead of searching.
   */
  @NonNull
  public final LinearLayout popup;

  private FilterPopupLayoutBinding(@NonNull LinearLayout rootView, @NonNull ListView list,
      @NonNull LinearLayout popup) {
    this.rootView = rootView;
    this.list = list;
    this.popup = popup;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterPopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterPopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filter_popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterPopupLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Uses the framework's android.R.id.list rather than an app ID, so a missing list is
      // reported under the android package in the message.
      id = android.R.id.list;
      ListView list = (ListView) rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      LinearLayout popup = (LinearLayout) rootView;

      return new FilterPopupLayoutBinding((LinearLayout) rootView, list, popup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
