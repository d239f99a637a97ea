/*
 * Binds the dialpad_key layout, whose root is a DialpadKeyButton holding two TextViews, one for
 * the key's number and one for its letters. bind looks up the letters view first and then the
 * number view, and builds the binding only when both are present.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.ui.qliqconnect.dialer.DialpadKeyButton;

public final class DialpadKeyBinding implements ViewBinding {
  @NonNull
  private final DialpadKeyButton rootView;

  @NonNull
  public final TextView dialpadKeyLetters;

  @NonNull
  public final TextView dialpadKeyNumber;

  private DialpadKeyBinding(@NonNull DialpadKeyButton rootView,
      @NonNull TextView dialpadKeyLetters, @NonNull TextView dialpadKeyNumber) {
    this.rootView = rootView;
    this.dialpadKeyLetters = dialpadKeyLetters;
    this.dialpadKeyNumber = dialpadKeyNumber;
  }

  @Override
  @NonNull
  public DialpadKeyButton getRoot() {
    return rootView;
  }

  @NonNull
  public static DialpadKeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialpadKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates the layout unattached and then adds the root itself only when asked, so parent must
    // be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.dialpad_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialpadKeyBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Example: with dialpad_key_letters present and dialpad_key_number absent, id ends as
    // R.id.dialpad_key_number and the message names it.
    missingId: {
      id = R.id.dialpad_key_letters;
      TextView dialpadKeyLetters = rootView.findViewById(id);
      if (dialpadKeyLetters == null) {
        break missingId;
      }

      id = R.id.dialpad_key_number;
      TextView dialpadKeyNumber = rootView.findViewById(id);
      if (dialpadKeyNumber == null) {
        break missingId;
      }

      // The root must be a DialpadKeyButton; a layout with any other root type throws
      // ClassCastException at this cast.
      return new DialpadKeyBinding((DialpadKeyButton) rootView, dialpadKeyLetters, dialpadKeyNumber
      );
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
