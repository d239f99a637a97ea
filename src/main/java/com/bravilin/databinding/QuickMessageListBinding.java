/*
 * Binds the quick_message_list layout, whose one required child is a SortableListView. That child
 * is found under the platform ID android.R.id.list, not an ID defined by the app.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.SortableListView;

public final class QuickMessageListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SortableListView list;

  private QuickMessageListBinding(@NonNull LinearLayout rootView, @NonNull SortableListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickMessageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so that bind receives the layout's own root, and it is added
    // to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.quick_message_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickMessageListBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    missingId: {
      // The framework ID is used here, so the layout must give the SortableListView
      // android:id/list. A view with that ID of another type fails with ClassCastException at this
      // assignment.
      id = android.R.id.list;
      SortableListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      return new QuickMessageListBinding((LinearLayout) rootView, list);
    }
    // getResourceName also resolves framework IDs, so a missing list is reported under the android
    // package and not the app's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
