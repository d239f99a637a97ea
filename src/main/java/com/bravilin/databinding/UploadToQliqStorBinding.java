/*
 * Binds the upload_to_qliq_stor layout, whose LinearLayout root holds only a RecyclerView and a
 * Toolbar. Both inflate overloads build the tree and pass its root to bind, which finds the two
 * views or throws.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.R;

/**
 * LAYOUT UploadToQliqStorBinding
 * FILE: upload_to_qliq_stor.xml
 */
public final class UploadToQliqStorBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView feedList;

  @NonNull
  public final Toolbar toolbarTop;

  private UploadToQliqStorBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView feedList,
      @NonNull Toolbar toolbarTop) {
    this.rootView = rootView;
    this.feedList = feedList;
    this.toolbarTop = toolbarTop;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadToQliqStorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadToQliqStorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the new root; parent, when given, only
    // supplies LayoutParams, and attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.upload_to_qliq_stor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadToQliqStorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The feed_list lookup runs first, so if both views are absent the error names feed_list.
      id = R.id.feed_list;
      RecyclerView feedList = rootView.findViewById(id);
      if (feedList == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after both lookups pass.
      return new UploadToQliqStorBinding((LinearLayout) rootView, feedList, toolbarTop);
    }
    // id holds the constant whose lookup returned null when control arrives here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
