/*
 * Binds a list layout with a LinearLayout root that contains an included loading view, a header
 * container and a ListView. bind looks each one up by id and wraps the included view in its own
 * binding class. Both inflate overloads end in bind.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class BaseFragmentListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LoadingFeedsBinding feedLoading;

  @NonNull
  public final FrameLayout headerPanel;

  @NonNull
  public final ListView list;

  private BaseFragmentListBinding(@NonNull LinearLayout rootView,
      @NonNull LoadingFeedsBinding feedLoading, @NonNull FrameLayout headerPanel,
      @NonNull ListView list) {
    this.rootView = rootView;
    this.feedLoading = feedLoading;
    this.headerPanel = headerPanel;
    this.list = list;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseFragmentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseFragmentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.base_fragment__list, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseFragmentListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.feed_loading;
      View feed_loading = rootView.findViewById(id);
      if (feed_loading == null) {
        break missingId;
      }
      // The included layout's root is wrapped by LoadingFeedsBinding.bind only after the null
      // check above has passed.
      LoadingFeedsBinding binding_feedLoading = LoadingFeedsBinding.bind(feed_loading);

      id = R.id.headerPanel;
      FrameLayout headerPanel = rootView.findViewById(id);
      if (headerPanel == null) {
        break missingId;
      }

      // This id comes from the platform's android.R rather than the app's R, so the layout must
      // give the ListView the framework list id; getResourceName below still resolves it if the
      // view is missing.
      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      return new BaseFragmentListBinding((LinearLayout) rootView, binding_feedLoading, headerPanel,
          list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
