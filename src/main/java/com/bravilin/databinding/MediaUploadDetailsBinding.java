/*
 * Wraps the media_upload_details view tree: a LinearLayout root that holds a RecyclerView and a
 * header TextView. inflate builds the tree from the layout and passes its root to bind. bind
 * resolves both children by id and returns the wrapper, or throws a NullPointerException that
 * names the first missing id.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.R;

public final class MediaUploadDetailsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView feedList;

  @NonNull
  public final TextView feedListHeader;

  @NonNull
  public final LinearLayout mainContent;

  private MediaUploadDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView feedList, @NonNull TextView feedListHeader,
      @NonNull LinearLayout mainContent) {
    this.rootView = rootView;
    this.feedList = feedList;
    this.feedListHeader = feedListHeader;
    this.mainContent = mainContent;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaUploadDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaUploadDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return this layout's own root rather than parent, which bind needs;
    // attaching, if asked for, is done by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.media_upload_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaUploadDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.feed_list;
      RecyclerView feedList = (RecyclerView) rootView.findViewById(id);
      if (feedList == null) {
        break missingId;
      }

      id = R.id.feed_list_header;
      TextView feedListHeader = (TextView) rootView.findViewById(id);
      if (feedListHeader == null) {
        break missingId;
      }

      // mainContent is the root itself rather than a looked-up child, so mainContent and getRoot()
      // are the same LinearLayout.
      LinearLayout mainContent = (LinearLayout) rootView;

      return new MediaUploadDetailsBinding((LinearLayout) rootView, feedList, feedListHeader,
          mainContent);
    }
    // Example: with feed_list present but feed_list_header absent, id still holds
    // R.id.feed_list_header here and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
