/*
 * Binds a list screen with a RelativeLayout root that holds a fragment container, a banner text
 * view, and a floating action menu with three floating action buttons. Both inflate overloads end
 * in bind, which finds six children by id in a fixed order and takes the root itself as
 * mainContent. bind throws, naming the first id it cannot find. Instances hold only these
 * references.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.bravilin.R;

public final class BaseActivityListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionMenu fabMenuConversation;

  @NonNull
  public final FloatingActionButton fabNewBroadcastConversation;

  @NonNull
  public final FloatingActionButton fabNewConversation;

  @NonNull
  public final FloatingActionButton fabNewGroupConversation;

  @NonNull
  public final FrameLayout fragmentContent;

  /**
   * Not a child found by id but the root view itself, so it and getRoot return the same object.
   */
  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final TextView toolbarBanner;

  private BaseActivityListBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionMenu fabMenuConversation,
      @NonNull FloatingActionButton fabNewBroadcastConversation,
      @NonNull FloatingActionButton fabNewConversation,
      @NonNull FloatingActionButton fabNewGroupConversation, @NonNull FrameLayout fragmentContent,
      @NonNull RelativeLayout mainContent, @NonNull TextView toolbarBanner) {
    this.rootView = rootView;
    this.fabMenuConversation = fabMenuConversation;
    this.fabNewBroadcastConversation = fabNewBroadcastConversation;
    this.fabNewConversation = fabNewConversation;
    this.fabNewGroupConversation = fabNewGroupConversation;
    this.fragmentContent = fragmentContent;
    this.mainContent = mainContent;
    this.toolbarBanner = toolbarBanner;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseActivityListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseActivityListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used for layout params; attachToRoot stays false so the returned view is
    // this layout's root, which bind casts to RelativeLayout.
    View root = inflater.inflate(R.layout.base_activity_list, parent, false);
    // A true flag needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseActivityListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The menu is looked up before its three buttons. If fab_new_conversation is absent, the menu
    // and broadcast button were already found, id holds fab_new_conversation, and the exception
    // names that id.
    missingId: {
      id = R.id.fab_menu_conversation;
      FloatingActionMenu fabMenuConversation = rootView.findViewById(id);
      if (fabMenuConversation == null) {
        break missingId;
      }

      id = R.id.fab_new_broadcast_conversation;
      FloatingActionButton fabNewBroadcastConversation = rootView.findViewById(id);
      if (fabNewBroadcastConversation == null) {
        break missingId;
      }

      id = R.id.fab_new_conversation;
      FloatingActionButton fabNewConversation = rootView.findViewById(id);
      if (fabNewConversation == null) {
        break missingId;
      }

      id = R.id.fab_new_group_conversation;
      FloatingActionButton fabNewGroupConversation = rootView.findViewById(id);
      if (fabNewGroupConversation == null) {
        break missingId;
      }

      id = R.id.fragment_content;
      FrameLayout fragmentContent = rootView.findViewById(id);
      if (fragmentContent == null) {
        break missingId;
      }

      // The root is cast directly, without findViewById or a null check, and the id from the
      // previous lookup stays in place because no break can follow here.
      RelativeLayout mainContent = (RelativeLayout) rootView;

      id = R.id.toolbar_banner;
      TextView toolbarBanner = rootView.findViewById(id);
      if (toolbarBanner == null) {
        break missingId;
      }

      return new BaseActivityListBinding((RelativeLayout) rootView, fabMenuConversation,
          fabNewBroadcastConversation, fabNewConversation, fabNewGroupConversation, fragmentContent,
          mainContent, toolbarBanner);
    }
    // getResourceName converts the integer id into its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
