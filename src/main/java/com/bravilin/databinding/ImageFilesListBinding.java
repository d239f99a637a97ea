/*
 * Gives typed access to the views of the image_files_list layout: a FloatingActionButton from the
 * clans library, a LinearLayout panel, and five Buttons. inflate inflates the layout and then
 * relies on bind to collect the children, and bind can be used alone on an existing root. bind
 * checks seven ids in a fixed order and throws a NullPointerException naming the first absent one,
 * so any binding it returns has no null fields.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.clans.fab.FloatingActionButton;
import com.bravilin.R;

public final class ImageFilesListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton addNewFile;

  @NonNull
  public final Button archiveButton;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final Button restoreButton;

  @NonNull
  public final Button shareButton;

  @NonNull
  public final Button viewArchiveButton;

  private ImageFilesListBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton addNewFile, @NonNull Button archiveButton,
      @NonNull LinearLayout bottomPanel, @NonNull Button deleteButton,
      @NonNull Button restoreButton, @NonNull Button shareButton,
      @NonNull Button viewArchiveButton) {
    this.rootView = rootView;
    this.addNewFile = addNewFile;
    this.archiveButton = archiveButton;
    this.bottomPanel = bottomPanel;
    this.deleteButton = deleteButton;
    this.restoreButton = restoreButton;
    this.shareButton = shareButton;
    this.viewArchiveButton = viewArchiveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageFilesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no layout params from a container until it is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageFilesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the list root itself. Attaching to the parent is
    // done separately below.
    View root = inflater.inflate(R.layout.image_files_list, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here, because addView is called on parent
      // without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageFilesListBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it still holds the id that failed.
    // For example, if both delete_button and share_button were absent, only delete_button is
    // reported, because it is checked first.
    missingId: {
      id = R.id.add_new_file;
      FloatingActionButton addNewFile = rootView.findViewById(id);
      if (addNewFile == null) {
        break missingId;
      }

      id = R.id.archive_button;
      Button archiveButton = rootView.findViewById(id);
      if (archiveButton == null) {
        break missingId;
      }

      id = R.id.bottom_panel;
      LinearLayout bottomPanel = rootView.findViewById(id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.delete_button;
      Button deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.restore_button;
      Button restoreButton = rootView.findViewById(id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      Button shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.view_archive_button;
      Button viewArchiveButton = rootView.findViewById(id);
      if (viewArchiveButton == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view. The cast assumes the layout root is a
      // LinearLayout and throws ClassCastException otherwise.
      return new ImageFilesListBinding((LinearLayout) rootView, addNewFile, archiveButton,
          bottomPanel, deleteButton, restoreButton, shareButton, viewArchiveButton);
    }
    // getResourceName converts the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
