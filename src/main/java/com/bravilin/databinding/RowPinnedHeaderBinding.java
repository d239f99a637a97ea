/*
 * Binds the row_pinned_header layout, whose one required child is the header text view. With only
 * one view to check, bind tests it directly without a labeled block and throws if it is absent.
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

public final class RowPinnedHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView rowHeaderText;

  private RowPinnedHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView rowHeaderText) {
    this.rootView = rootView;
    this.rowHeaderText = rowHeaderText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowPinnedHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowPinnedHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind gets the header's own root, which is added to parent only
    // on request.
    View root = inflater.inflate(R.layout.row_pinned_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowPinnedHeaderBinding bind(@NonNull View rootView) {
    // The lookup searches the whole tree below rootView. A view with this ID that is not a
    // TextView throws ClassCastException here, not a null result.
    TextView rowHeaderText = rootView.findViewById(R.id.row_header_text);
    if (rowHeaderText == null) {
      // The ID is spelled out again here, because no shared id variable records which lookup
      // failed.
      String missingId = rootView.getResources().getResourceName(R.id.row_header_text);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root cast requires a LinearLayout; another root type throws ClassCastException even when
    // the text view was found.
    return new RowPinnedHeaderBinding((LinearLayout) rootView, rowHeaderText);
  }
}
