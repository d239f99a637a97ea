/*
 * Binds favorites_list: a FrameLayout root with a GridView under android.R.id.list, a TextView
 * under android.R.id.empty and an included loading layout exposed as LoadingFeedsBinding. bind
 * checks empty, feed_loading and list in that order and throws for the first absent one.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class FavoritesListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final LoadingFeedsBinding feedLoading;

  /**
   * A GridView, not a ListView, even though it uses the framework list id.
   */
  @NonNull
  public final GridView list;

  private FavoritesListBinding(@NonNull FrameLayout rootView, @NonNull TextView empty,
      @NonNull LoadingFeedsBinding feedLoading, @NonNull GridView list) {
    this.rootView = rootView;
    this.empty = empty;
    this.feedLoading = feedLoading;
    this.list = list;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoritesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.favorites_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Framework ids: a missing one is reported by getResourceName under the android package,
      // e.g. android:id/empty.
      id = android.R.id.empty;
      TextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.feed_loading;
      View feedLoading = rootView.findViewById(id);
      if (feedLoading == null) {
        break missingId;
      }
      // Bound before the list is checked; if the list is missing, this nested binding is discarded
      // with the throw.
      LoadingFeedsBinding binding_feedLoading = LoadingFeedsBinding.bind(feedLoading);

      id = android.R.id.list;
      GridView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new FavoritesListBinding((FrameLayout) rootView, empty, binding_feedLoading, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
