/*
 * Gives typed access to the views of the input_layout layout: two QliqEditText fields and a
 * SwitchCompat under a LinearLayout root. inflate inflates the layout and hands the root to bind,
 * and bind can also be called directly on an existing view. bind looks up each id in a fixed order
 * and throws on the first one missing.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class InputLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final QliqEditText description;

  @NonNull
  public final QliqEditText inputfield;

  @NonNull
  public final SwitchCompat saveToQliqstor;

  private InputLayoutBinding(@NonNull LinearLayout rootView, @NonNull QliqEditText description,
      @NonNull QliqEditText inputfield, @NonNull SwitchCompat saveToQliqstor) {
    this.rootView = rootView;
    this.description = description;
    this.inputfield = inputfield;
    this.saveToQliqstor = saveToQliqstor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root carries no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root for bind; a given parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.input_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id of the lookup in progress, so a break tells the code after the block which
    // view was absent.
    missingId: {
      id = R.id.description;
      QliqEditText description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.inputfield;
      QliqEditText inputfield = rootView.findViewById(id);
      if (inputfield == null) {
        break missingId;
      }

      id = R.id.save_to_qliqstor;
      SwitchCompat saveToQliqstor = rootView.findViewById(id);
      if (saveToQliqstor == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the layout root is of another type.
      return new InputLayoutBinding((LinearLayout) rootView, description, inputfield,
          saveToQliqstor);
    }
    // getResourceName gives the readable name of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
