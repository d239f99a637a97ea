/*
 * Binds a group picker layout: a LinearLayout root holding apply and cancel buttons, a select-all
 * checkbox and a ListView under the platform list ID. inflate builds the tree, and bind fetches
 * the four children in order, returning a filled binding or throwing with the name of the first
 * one missing.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class GroupSelectionListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button groupsSelectionApply;

  @NonNull
  public final Button groupsSelectionCancel;

  @NonNull
  public final CheckBox groupsSelectionSelectAll;

  /**
   * Found under android.R.id.list rather than an app ID, so the layout must declare it in the
   * android namespace.
   */
  @NonNull
  public final ListView list;

  private GroupSelectionListBinding(@NonNull LinearLayout rootView,
      @NonNull Button groupsSelectionApply, @NonNull Button groupsSelectionCancel,
      @NonNull CheckBox groupsSelectionSelectAll, @NonNull ListView list) {
    this.rootView = rootView;
    this.groupsSelectionApply = groupsSelectionApply;
    this.groupsSelectionCancel = groupsSelectionCancel;
    this.groupsSelectionSelectAll = groupsSelectionSelectAll;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupSelectionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupSelectionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the optional add happens below, before bind runs.
    View root = inflater.inflate(R.layout.group_selection_list, parent, false);
    // parent must not be null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupSelectionListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.groups_selection_apply;
      Button groupsSelectionApply = rootView.findViewById(id);
      if (groupsSelectionApply == null) {
        break missingId;
      }

      id = R.id.groups_selection_cancel;
      Button groupsSelectionCancel = rootView.findViewById(id);
      if (groupsSelectionCancel == null) {
        break missingId;
      }

      id = R.id.groups_selection_select_all;
      CheckBox groupsSelectionSelectAll = rootView.findViewById(id);
      if (groupsSelectionSelectAll == null) {
        break missingId;
      }

      // A framework ID, so on failure the message names it as android:id/list rather than as an
      // app resource.
      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      // The root cast runs only after all four lookups succeed, and any other root class throws
      // ClassCastException.
      return new GroupSelectionListBinding((LinearLayout) rootView, groupsSelectionApply,
          groupsSelectionCancel, groupsSelectionSelectAll, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
