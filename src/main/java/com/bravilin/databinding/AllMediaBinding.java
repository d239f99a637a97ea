/*
 * Wraps a layout whose root is a LinearLayout with no children referenced by id, so the binding
 * only gives typed access to that root. Both inflate overloads finish in bind.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class AllMediaBinding {
  @NonNull
  private final LinearLayout rootView;

  private AllMediaBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AllMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AllMediaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.all_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AllMediaBinding bind(@NonNull View rootView) {
    // bind does no child lookup that would fail on null, so a null root is rejected explicitly
    // here; a root that is not a LinearLayout fails the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AllMediaBinding((LinearLayout) rootView);
  }
}
