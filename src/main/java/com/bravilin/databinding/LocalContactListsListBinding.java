/*
 * Gives typed access to the ListView inside the local_contact_lists_list layout, whose root is a
 * LinearLayout. Callers inflate through either inflate overload or bind an existing view. Both
 * paths require the list with id local_lists_list and throw with its resource name when it is
 * absent.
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

public final class LocalContactListsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The list found under the root by bind, never null in a constructed binding.
   */
  @NonNull
  public final ListView localListsList;

  private LocalContactListsListBinding(@NonNull LinearLayout rootView,
      @NonNull ListView localListsList) {
    this.rootView = rootView;
    this.localListsList = localListsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalContactListsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalContactListsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only provides layout params; addView below attaches
    // the view when requested.
    View root = inflater.inflate(R.layout.local_contact_lists_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalContactListsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.local_lists_list;
      ListView localListsList = rootView.findViewById(id);
      if (localListsList == null) {
        break missingId;
      }

      return new LocalContactListsListBinding((LinearLayout) rootView, localListsList);
    }
    // Only local_lists_list is checked, so this message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
