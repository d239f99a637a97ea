/*
 * Gives typed access to the invitations_list layout: a ListView and an included loading section
 * that is exposed as a LoadingFeedsBinding. inflate inflates the layout and delegates to bind, and
 * bind can also work on a root inflated elsewhere. bind finds the included root, wraps it in its
 * own binding, and then checks the list, throwing and naming the first id that is absent.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class InvitationsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Child binding for the included section; its getRoot() is the view found under feed_loading.
   */
  @NonNull
  public final LoadingFeedsBinding feedLoading;

  @NonNull
  public final ListView invitationsList;

  private InvitationsListBinding(@NonNull LinearLayout rootView,
      @NonNull LoadingFeedsBinding feedLoading, @NonNull ListView invitationsList) {
    this.rootView = rootView;
    this.feedLoading = feedLoading;
    this.invitationsList = invitationsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvitationsListBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent, so it has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InvitationsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root for bind rather than the parent.
    View root = inflater.inflate(R.layout.invitations_list, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvitationsListBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the failing id for the message built after
    // the block.
    missingId: {
      id = R.id.feed_loading;
      View feedLoading = rootView.findViewById(id);
      if (feedLoading == null) {
        break missingId;
      }
      // The included view is wrapped by LoadingFeedsBinding.bind before invitations_list is looked
      // up, and the field keeps that binding rather than the raw view.
      LoadingFeedsBinding binding_feedLoading = LoadingFeedsBinding.bind(feedLoading);

      id = R.id.invitations_list;
      ListView invitationsList = rootView.findViewById(id);
      if (invitationsList == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the layout root is of another type.
      return new InvitationsListBinding((LinearLayout) rootView, binding_feedLoading,
          invitationsList);
    }
    // getResourceName maps the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
