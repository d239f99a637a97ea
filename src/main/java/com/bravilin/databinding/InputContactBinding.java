/*
 * Gives typed access to the views of the input_contact layout: two QliqEditText fields and a
 * TextView title under a LinearLayout root. inflate inflates the layout and relies on bind, and
 * bind can also be applied to a root built elsewhere. bind checks the three ids in order and
 * throws, naming the first absent one, so a returned binding has every field set.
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
import com.bravilin.widget.QliqEditText;

public final class InputContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final QliqEditText newContactFirstName;

  @NonNull
  public final QliqEditText newContactLastName;

  @NonNull
  public final TextView tvDialogTitle;

  private InputContactBinding(@NonNull LinearLayout rootView,
      @NonNull QliqEditText newContactFirstName, @NonNull QliqEditText newContactLastName,
      @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.newContactFirstName = newContactFirstName;
    this.newContactLastName = newContactLastName;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputContactBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent, so it has no container layout params until it is
    // placed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root rather than the parent; attaching
    // happens below if requested.
    View root = inflater.inflate(R.layout.input_contact, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here, because addView is called without a
      // check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputContactBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup. For example, if new_contact_last_name is missing, the break
    // leaves id at that value, and tv_dialog_title is never looked up.
    missingId: {
      id = R.id.new_contact_first_name;
      QliqEditText newContactFirstName = rootView.findViewById(id);
      if (newContactFirstName == null) {
        break missingId;
      }

      id = R.id.new_contact_last_name;
      QliqEditText newContactLastName = rootView.findViewById(id);
      if (newContactLastName == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = rootView.findViewById(id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root and throws ClassCastException for any other type.
      return new InputContactBinding((LinearLayout) rootView, newContactFirstName,
          newContactLastName, tvDialogTitle);
    }
    // getResourceName renders the failing id as its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
