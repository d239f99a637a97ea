/*
 * Gives typed access to the three children of the image_files_list_row layout: a CheckBox, an
 * ImageView and a TextView under a RelativeLayout root. inflate creates the row and passes it to
 * bind. bind can also rebind a row view that already exists, and it throws, naming the first id it
 * cannot find.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class ImageFilesListRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView label;

  private ImageFilesListRowBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox checkBox,
      @NonNull ImageView imageView, @NonNull TextView label) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.imageView = imageView;
    this.label = label;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageFilesListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the row root gets no container layout params; pass the list as parent through
    // the three-argument form when they are needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageFilesListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the row root for bind, not the parent.
    View root = inflater.inflate(R.layout.image_files_list_row, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageFilesListRowBinding bind(@NonNull View rootView) {
    int id;
    // Because id is set before each lookup, a break exits with the failing id still in it, which
    // the code after the block reports.
    missingId: {
      id = R.id.check_box;
      CheckBox checkBox = rootView.findViewById(id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other type throws
      // ClassCastException.
      return new ImageFilesListRowBinding((RelativeLayout) rootView, checkBox, imageView, label);
    }
    // getResourceName turns the failing numeric id into a resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
