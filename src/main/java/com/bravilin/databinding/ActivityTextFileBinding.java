/*
 * Binds the activity_text_file layout to final fields: a FrameLayout root, a toolbar and a text
 * field. The inflate overloads create the root and call bind. bind looks up the two children in
 * order and builds the instance only when both exist; otherwise it throws with the missing child's
 * resource name.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class ActivityTextFileBinding implements ViewBinding {
  /**
   * Private and returned only by getRoot; bind passes the same object as activityMain.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activityMain;

  @NonNull
  public final Toolbar toolbarTop;

  @NonNull
  public final QliqEditText txtContent;

  private ActivityTextFileBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityMain, @NonNull Toolbar toolbarTop,
      @NonNull QliqEditText txtContent) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.toolbarTop = toolbarTop;
    this.txtContent = txtContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTextFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root rather than parent, which bind needs; a true
    // attachToParent requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_text_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextFileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The root is used as activityMain without a lookup; a root that is not a FrameLayout throws
      // ClassCastException here.
      FrameLayout activityMain = (FrameLayout) rootView;

      // If toolbar_top is found but txt_content is not, id is R.id.txt_content when the block is
      // left, so the message names txt_content.
      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      id = R.id.txt_content;
      QliqEditText txtContent = rootView.findViewById(id);
      if (txtContent == null) {
        break missingId;
      }

      return new ActivityTextFileBinding((FrameLayout) rootView, activityMain, toolbarTop,
          txtContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
