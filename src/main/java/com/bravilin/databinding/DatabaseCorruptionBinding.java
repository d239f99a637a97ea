/*
 * Binds the database_corruption layout, whose only bound view is its RelativeLayout root, so bind
 * does no id lookups and just wraps the root. Both inflate overloads end in bind.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class DatabaseCorruptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private DatabaseCorruptionBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatabaseCorruptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatabaseCorruptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params; attaching is left to addView.
    View root = inflater.inflate(R.layout.database_corruption, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatabaseCorruptionBinding bind(@NonNull View rootView) {
    // This is bind's only check: a null root fails with a NullPointerException named rootView, and
    // a non-RelativeLayout root fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DatabaseCorruptionBinding((RelativeLayout) rootView);
  }
}
