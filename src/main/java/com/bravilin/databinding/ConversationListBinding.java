/*
 * Binds the conversation_list layout: a ListView, a pull-to-refresh container, a frame, and an
 * included loading layout that gets its own nested binding. inflate builds the tree and calls
 * bind, and bind resolves each id in order and throws on the first one it cannot find. Views
 * inside the included layout are reached through the feedLoading binding, not through this class.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

/**
 * The list of conversations screen
 */
public final class ConversationListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView feedList;

  /**
   * A nested binding rather than a view, so the included layout's children are reached as
   * feedLoading fields, and its root is the view found under feed_loading.
   */
  @NonNull
  public final LoadingFeedsBinding feedLoading;

  @NonNull
  public final FrameLayout fragmentFrame;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  private ConversationListBinding(@NonNull LinearLayout rootView, @NonNull ListView feedList,
      @NonNull LoadingFeedsBinding feedLoading, @NonNull FrameLayout fragmentFrame,
      @NonNull SwipeRefreshLayout ptrLayout) {
    this.rootView = rootView;
    this.feedList = feedList;
    this.feedLoading = feedLoading;
    this.fragmentFrame = fragmentFrame;
    this.ptrLayout = ptrLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root that bind casts; the parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.conversation_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.feed_list;
      ListView feedList = rootView.findViewById(id);
      if (feedList == null) {
        break missingId;
      }

      id = R.id.feed_loading;
      View feedLoading = rootView.findViewById(id);
      if (feedLoading == null) {
        break missingId;
      }
      // The included view is passed to LoadingFeedsBinding.bind before the remaining lookups, so
      // anything that call throws leaves this method at once, before fragment_frame or ptr_layout
      // are checked.
      LoadingFeedsBinding binding_feedLoading = LoadingFeedsBinding.bind(feedLoading);

      id = R.id.fragment_frame;
      FrameLayout fragmentFrame = rootView.findViewById(id);
      if (fragmentFrame == null) {
        break missingId;
      }

      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = rootView.findViewById(id);
      if (ptrLayout == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new ConversationListBinding((LinearLayout) rootView, feedList, binding_feedLoading,
          fragmentFrame, ptrLayout);
    }
    // Names the failed id in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
