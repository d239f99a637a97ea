/*
 * Binds the activity_visit_path layout to final fields: a LinearLayout root with an app bar, a
 * toolbar and a FrameLayout. Both inflate overloads end in bind. bind finds the three children in
 * order and builds the instance only if all exist; otherwise it throws with the first missing
 * child's resource name.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.bravilin.R;

public final class ActivityVisitPathBinding implements ViewBinding {
  /**
   * Private and returned only by getRoot; the root has no public field of its own here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final FrameLayout fragmentFrame;

  @NonNull
  public final Toolbar toolbarTop;

  private ActivityVisitPathBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull FrameLayout fragmentFrame, @NonNull Toolbar toolbarTop) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.fragmentFrame = fragmentFrame;
    this.toolbarTop = toolbarTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVisitPathBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVisitPathBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root instead of parent; a true attachToParent needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_visit_path, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVisitPathBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Every break skips the return at the end of the block, so the exception below is thrown only
    // for a failed lookup.
    missingId: {
      // If appbar is found but fragment_frame is not, id holds R.id.fragment_frame at the break
      // and the message names it.
      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.fragment_frame;
      FrameLayout fragmentFrame = rootView.findViewById(id);
      if (fragmentFrame == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, so a root of another type throws
      // ClassCastException after all three lookups succeed.
      return new ActivityVisitPathBinding((LinearLayout) rootView, appbar, fragmentFrame,
          toolbarTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
