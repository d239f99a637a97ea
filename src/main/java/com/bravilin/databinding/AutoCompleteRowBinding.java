/*
 * Wraps a layout whose root is itself a TextView, so the whole row is that one text view and
 * getRoot returns it typed as TextView; inflate creates it and bind wraps it.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class AutoCompleteRowBinding {
  @NonNull
  private final TextView rootView;

  private AutoCompleteRowBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AutoCompleteRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoCompleteRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.auto_complete_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoCompleteRowBinding bind(@NonNull View rootView) {
    // No child is looked up, so this check is the only guard against a null root; a root that is
    // not a TextView fails the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AutoCompleteRowBinding((TextView) rootView);
  }
}
