/*
 * Binds the media_main_layout tree: a LinearLayout root with one required FrameLayout child,
 * fragment_frame. inflate creates the tree and hands it to bind, which returns the wrapper or
 * throws a NullPointerException naming the missing id.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class MediaMainLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentFrame;

  private MediaMainLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentFrame) {
    this.rootView = rootView;
    this.fragmentFrame = fragmentFrame;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaMainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaMainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The one-argument inflate reaches here with a null parent, so the root is built without a
    // parent to resolve its layout parameters and is left unattached.
    View root = inflater.inflate(R.layout.media_main_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaMainLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.fragment_frame;
      FrameLayout fragmentFrame = (FrameLayout) rootView.findViewById(id);
      if (fragmentFrame == null) {
        break missingId;
      }

      // The root is cast only after fragment_frame is found, so a missing child is reported before
      // a root of the wrong type raises ClassCastException.
      return new MediaMainLayoutBinding((LinearLayout) rootView, fragmentFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
