/*
 * Binds one row of a group list: a LinearLayout root with three TextViews for name, type and info.
 * bind looks the three up by ID, uses the root itself as itemRow, and throws naming the first ID
 * it cannot find.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class GroupListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView info;

  /**
   * Points at the root LinearLayout, the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout itemRow;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView type;

  private GroupListRowBinding(@NonNull LinearLayout rootView, @NonNull TextView info,
      @NonNull LinearLayout itemRow, @NonNull TextView name, @NonNull TextView type) {
    this.rootView = rootView;
    this.info = info;
    this.itemRow = itemRow;
    this.name = name;
    this.type = type;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.group_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupListRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.info;
      TextView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      // The root is cast here, between the info and name lookups, so id still holds R.id.info; a
      // root of another type throws ClassCastException rather than the missing-view error.
      LinearLayout itemRow = (LinearLayout) rootView;

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = rootView.findViewById(id);
      if (type == null) {
        break missingId;
      }

      // Reached only when info, name and type are all present.
      return new GroupListRowBinding((LinearLayout) rootView, info, itemRow, name, type);
    }
    // When name is the first view not found, for example, id holds R.id.name and the message ends
    // in id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
