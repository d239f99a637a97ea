/*
 * Gives typed access to the views of the group_selection_list_row layout, so callers do not repeat
 * findViewById lookups. inflate builds the layout and passes its root to bind. bind can also be
 * called on its own for a row view that was inflated elsewhere. bind checks each required child in
 * a fixed order and either returns a binding holding all of them or throws, naming the first id it
 * could not find.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.CheckableRelativeLayout;

public final class GroupSelectionListRowBinding implements ViewBinding {
  @NonNull
  private final CheckableRelativeLayout rootView;

  @NonNull
  public final CheckableRelativeLayout conversationsSelectionListRow;

  @NonNull
  public final CheckBox groupsSelectionListRowCheckbox;

  @NonNull
  public final TextView groupsSelectionListRowName;

  @NonNull
  public final TextView groupsSelectionListRowSubject;

  private GroupSelectionListRowBinding(@NonNull CheckableRelativeLayout rootView,
      @NonNull CheckableRelativeLayout conversationsSelectionListRow,
      @NonNull CheckBox groupsSelectionListRowCheckbox,
      @NonNull TextView groupsSelectionListRowName,
      @NonNull TextView groupsSelectionListRowSubject) {
    this.rootView = rootView;
    this.conversationsSelectionListRow = conversationsSelectionListRow;
    this.groupsSelectionListRowCheckbox = groupsSelectionListRowCheckbox;
    this.groupsSelectionListRowName = groupsSelectionListRowName;
    this.groupsSelectionListRowSubject = groupsSelectionListRowSubject;
  }

  @Override
  @NonNull
  public CheckableRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupSelectionListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, so a row placed in
    // a list should use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupSelectionListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here means inflate returns the row root rather than the parent, which is the
    // view bind needs. The parent, when given, still supplies layout params, and attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.group_selection_list_row, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupSelectionListRowBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the id that failed, and the code
    // after the block reports that exact view.
    missingId: {
      // Fails with ClassCastException, not the missing-view error, if the layout root is not a
      // CheckableRelativeLayout.
      CheckableRelativeLayout conversationsSelectionListRow = (CheckableRelativeLayout) rootView;

      id = R.id.groups_selection_list_row_checkbox;
      CheckBox groupsSelectionListRowCheckbox = rootView.findViewById(id);
      if (groupsSelectionListRowCheckbox == null) {
        break missingId;
      }

      id = R.id.groups_selection_list_row_name;
      TextView groupsSelectionListRowName = rootView.findViewById(id);
      if (groupsSelectionListRowName == null) {
        break missingId;
      }

      id = R.id.groups_selection_list_row_subject;
      TextView groupsSelectionListRowSubject = rootView.findViewById(id);
      if (groupsSelectionListRowSubject == null) {
        break missingId;
      }

      return new GroupSelectionListRowBinding((CheckableRelativeLayout) rootView,
          conversationsSelectionListRow, groupsSelectionListRowCheckbox, groupsSelectionListRowName,
          groupsSelectionListRowSubject);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name so
    // the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
