/*
 * Wraps the message_detail_log view tree, a LinearLayout root holding two LinearLayout rows and
 * four TextViews. inflate builds the tree and passes its root to bind, and bind also accepts a
 * root inflated elsewhere. bind finds each child by id in a fixed order. It throws a
 * NullPointerException naming the first id it cannot find, so every field of a returned binding is
 * set.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class MessageDetailLogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemRow;

  @NonNull
  public final LinearLayout itemTitle;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text1Title;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text2Title;

  private MessageDetailLogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemRow,
      @NonNull LinearLayout itemTitle, @NonNull TextView text1, @NonNull TextView text1Title,
      @NonNull TextView text2, @NonNull TextView text2Title) {
    this.rootView = rootView;
    this.itemRow = itemRow;
    this.itemTitle = itemTitle;
    this.text1 = text1;
    this.text1Title = text1Title;
    this.text2 = text2;
    this.text2Title = text2Title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageDetailLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageDetailLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return this layout's root, not parent, and keeps it unattached
    // until the addView below, which fails if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.message_detail_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageDetailLogBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Unlike the root-derived fields, itemRow comes from an id lookup. findViewById also checks
      // the root itself, so if the root carries the item_row id, itemRow is the root.
      id = R.id.item_row;
      LinearLayout itemRow = (LinearLayout) rootView.findViewById(id);
      if (itemRow == null) {
        break missingId;
      }

      id = R.id.item_title;
      LinearLayout itemTitle = (LinearLayout) rootView.findViewById(id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = (TextView) rootView.findViewById(id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text1_title;
      TextView text1Title = (TextView) rootView.findViewById(id);
      if (text1Title == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = (TextView) rootView.findViewById(id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text2_title;
      TextView text2Title = (TextView) rootView.findViewById(id);
      if (text2Title == null) {
        break missingId;
      }

      return new MessageDetailLogBinding((LinearLayout) rootView, itemRow, itemTitle, text1,
          text1Title, text2, text2Title);
    }
    // Only a break reaches this line, so id is the lookup that failed. Example: if text1_title and
    // text2 are both absent, the message names text1_title, the earlier of the two.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
