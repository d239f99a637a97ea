/*
 * Binds the chat_list layout: a FrameLayout root with a RecyclerView, a SwipeRefreshLayout and a
 * TextView with the ID scroll_to_see_unread. bind checks the three IDs in order and builds the
 * holder only when all are found. Otherwise it throws a NullPointerException naming the first
 * missing one. Both inflate overloads end in bind.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class ChatListBinding implements ViewBinding {
  /**
   * Unlike most bindings here, the root is a FrameLayout, so bind's final cast expects that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView feedList;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  @NonNull
  public final TextView scrollToSeeUnread;

  private ChatListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView feedList,
      @NonNull SwipeRefreshLayout ptrLayout, @NonNull TextView scrollToSeeUnread) {
    this.rootView = rootView;
    this.feedList = feedList;
    this.ptrLayout = ptrLayout;
    this.scrollToSeeUnread = scrollToSeeUnread;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params while inflating; attaching happens below, and only on
    // request.
    View root = inflater.inflate(R.layout.chat_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    // The order of lookups decides what is reported. If feed_list exists but ptr_layout and
    // scroll_to_see_unread do not, id stops at R.id.ptr_layout, and the message names ptr_layout.
    missingId: {
      id = R.id.feed_list;
      RecyclerView feedList = (RecyclerView) rootView.findViewById(id);
      if (feedList == null) {
        break missingId;
      }

      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = (SwipeRefreshLayout) rootView.findViewById(id);
      if (ptrLayout == null) {
        break missingId;
      }

      id = R.id.scroll_to_see_unread;
      TextView scrollToSeeUnread = (TextView) rootView.findViewById(id);
      if (scrollToSeeUnread == null) {
        break missingId;
      }

      // This cast happens after all three lookups, so a root that is not a FrameLayout throws a
      // ClassCastException only once every view was found.
      return new ChatListBinding((FrameLayout) rootView, feedList, ptrLayout, scrollToSeeUnread);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
