/*
 * Binds the care_channels layout: a LinearLayout root, a RecyclerView and a SwipeRefreshLayout.
 * bind looks up feed_list and then ptr_layout, and throws a NullPointerException naming the first
 * one missing. mainContent is not looked up, because it is the root itself. Both inflate overloads
 * lead into bind.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class CareChannelsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView feedList;

  /**
   * mainContent is the same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  private CareChannelsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView feedList,
      @NonNull LinearLayout mainContent, @NonNull SwipeRefreshLayout ptrLayout) {
    this.rootView = rootView;
    this.feedList = feedList;
    this.mainContent = mainContent;
    this.ptrLayout = ptrLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CareChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CareChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, and only when asked.
    View root = inflater.inflate(R.layout.care_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CareChannelsBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.feed_list;
      RecyclerView feedList = (RecyclerView) rootView.findViewById(id);
      if (feedList == null) {
        break missingId;
      }

      // Taking the root as mainContent needs no lookup, so this step can never report a missing
      // view, but a root that is not a LinearLayout throws a ClassCastException.
      LinearLayout mainContent = (LinearLayout) rootView;

      // If this lookup fails, id holds R.id.ptr_layout, so the exception names ptr_layout rather
      // than feed_list.
      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = (SwipeRefreshLayout) rootView.findViewById(id);
      if (ptrLayout == null) {
        break missingId;
      }

      // The same root is passed twice: once as rootView and once inside mainContent.
      return new CareChannelsBinding((LinearLayout) rootView, feedList, mainContent, ptrLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
