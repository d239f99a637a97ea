/*
 * Wraps an inflated media_group_row view tree and exposes its required child views as typed final
 * fields. Callers either call inflate, which builds the tree from the layout and passes it to
 * bind, or hand an already inflated root straight to bind. bind looks up each child by id and
 * either returns the wrapper or throws a NullPointerException naming the first child it could not
 * find.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class MediaGroupRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoundedImageView groupIcon;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout itemRow;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  private MediaGroupRowBinding(@NonNull LinearLayout rootView,
      @NonNull RoundedImageView groupIcon, @NonNull ImageView icon, @NonNull LinearLayout itemRow,
      @NonNull TextView text1, @NonNull TextView text2) {
    this.rootView = rootView;
    this.groupIcon = groupIcon;
    this.icon = icon;
    this.itemRow = itemRow;
    this.text1 = text1;
    this.text2 = text2;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaGroupRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaGroupRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the call returns the row's own root
    // rather than the parent, and parent only supplies layout parameters. Attaching is left to the
    // addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.media_group_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaGroupRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.group_icon;
      RoundedImageView groupIcon = (RoundedImageView) rootView.findViewById(id);
      if (groupIcon == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      // No lookup is made for itemRow: it is the root itself, so itemRow and getRoot() return the
      // same object, and a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout itemRow = (LinearLayout) rootView;

      id = R.id.text1;
      TextView text1 = (TextView) rootView.findViewById(id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = (TextView) rootView.findViewById(id);
      if (text2 == null) {
        break missingId;
      }

      return new MediaGroupRowBinding((LinearLayout) rootView, groupIcon, icon, itemRow, text1,
          text2);
    }
    // Reached only through a break, with id still holding the lookup that failed; getResourceName
    // expands it to the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
