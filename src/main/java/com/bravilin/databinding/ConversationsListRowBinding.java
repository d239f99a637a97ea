/*
 * Binds the conversations_list_row layout, whose root is a BothSideActionsItem holding the archive
 * and delete buttons. inflate builds the tree and passes it to bind, which looks up both buttons
 * in order and throws, naming the id, if either is absent. The binding holds only these final
 * references.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.swipes.BothSideActionsItem;

/**
 * Swipe action buttons (archive, delete) of a single conversation in conversation list.
 */
public final class ConversationsListRowBinding implements ViewBinding {
  /**
   * Typed as BothSideActionsItem, so getRoot returns that class and callers can use its methods
   * without a cast.
   */
  @NonNull
  private final BothSideActionsItem rootView;

  @NonNull
  public final Button conversationsListRowArchive;

  @NonNull
  public final Button conversationsListRowDelete;

  private ConversationsListRowBinding(@NonNull BothSideActionsItem rootView,
      @NonNull Button conversationsListRowArchive, @NonNull Button conversationsListRowDelete) {
    this.rootView = rootView;
    this.conversationsListRowArchive = conversationsListRowArchive;
    this.conversationsListRowDelete = conversationsListRowDelete;
  }

  @Override
  @NonNull
  public BothSideActionsItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationsListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationsListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the BothSideActionsItem root rather than the
    // parent.
    View root = inflater.inflate(R.layout.conversations_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationsListRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // Only two ids are checked; if both buttons are absent, the archive id is reported because
      // it is looked up first.
      id = R.id.conversations_list_row_archive;
      Button conversationsListRowArchive = rootView.findViewById(id);
      if (conversationsListRowArchive == null) {
        break missingId;
      }

      id = R.id.conversations_list_row_delete;
      Button conversationsListRowDelete = rootView.findViewById(id);
      if (conversationsListRowDelete == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a BothSideActionsItem or a subclass; otherwise
      // ClassCastException is thrown even though both buttons were found.
      return new ConversationsListRowBinding((BothSideActionsItem) rootView,
          conversationsListRowArchive, conversationsListRowDelete);
    }
    // Resolves the failed id to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
