/*
 * Holds the views of the base_recycler_list layout: a RecyclerView and a nested binding for the
 * view with ID feed_loading. Inflating always ends in bind. bind looks up feed_list first and
 * feed_loading second, then hands the loading view to LoadingFeedsBinding.bind. It builds the
 * holder only when every lookup succeeds and throws otherwise.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class BaseRecyclerListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView feedList;

  /**
   * This field holds a nested binding, not a view, so the loading view's children are reached
   * through it.
   */
  @NonNull
  public final LoadingFeedsBinding feedLoading;

  private BaseRecyclerListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView feedList, @NonNull LoadingFeedsBinding feedLoading) {
    this.rootView = rootView;
    this.feedList = feedList;
    this.feedLoading = feedLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseRecyclerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseRecyclerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent but without attaching, so the root gets the parent's layout params.
    // Adding to the parent then depends only on the flag.
    View root = inflater.inflate(R.layout.base_recycler_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseRecyclerListBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.feed_list;
      RecyclerView feedList = (RecyclerView) rootView.findViewById(id);
      if (feedList == null) {
        break missingId;
      }

      // If feed_list was found but this lookup fails, id now holds R.id.feed_loading, so the
      // exception names feed_loading.
      id = R.id.feed_loading;
      View feedLoading = rootView.findViewById(id);
      if (feedLoading == null) {
        break missingId;
      }
      // The nested binding is built only after the lookup succeeds, so LoadingFeedsBinding.bind
      // never receives null from here.
      LoadingFeedsBinding binding_feedLoading = LoadingFeedsBinding.bind(feedLoading);

      return new BaseRecyclerListBinding((LinearLayout) rootView, feedList,
          binding_feedLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
