/*
 * Wraps the pin_fragment layout, a LinearLayout root with one required TextView, pin_label. The
 * inflate overloads build the tree and pass it to bind, which throws a NullPointerException naming
 * R.id.pin_label when that view is missing.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class PinFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pinLabel;

  private PinFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView pinLabel) {
    this.rootView = rootView;
    this.pinLabel = pinLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment, so the returned root is detached and
    // its layout_ attributes have no container to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pin_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pin_label;
      TextView pinLabel = rootView.findViewById(id);
      if (pinLabel == null) {
        break missingId;
      }

      // Reached only when pinLabel was found; the root cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new PinFragmentBinding((LinearLayout) rootView, pinLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
