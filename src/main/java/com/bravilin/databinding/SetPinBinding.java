/*
 * Binds the set_pin layout, whose root is a LinearLayout, and exposes eight child views, among
 * them a MyViewFlipper, two image views and two buttons. Callers inflate through either inflate
 * overload or pass an existing root to bind. bind checks each id in turn and either returns a
 * fully populated instance or throws naming the first absent id.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.MyViewFlipper;

public final class SetPinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id under the root, unlike a binding that reuses the root view itself.
   */
  @NonNull
  public final LinearLayout digitsLayout;

  @NonNull
  public final MyViewFlipper flipView;

  @NonNull
  public final ImageView logo1;

  @NonNull
  public final ImageView logo2;

  @NonNull
  public final TextView pinLabel;

  @NonNull
  public final Button pinNext;

  @NonNull
  public final Button setPinLater;

  @NonNull
  public final TextView setPinLaterTextView;

  private SetPinBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout digitsLayout,
      @NonNull MyViewFlipper flipView, @NonNull ImageView logo1, @NonNull ImageView logo2,
      @NonNull TextView pinLabel, @NonNull Button pinNext, @NonNull Button setPinLater,
      @NonNull TextView setPinLaterTextView) {
    this.rootView = rootView;
    this.digitsLayout = digitsLayout;
    this.flipView = flipView;
    this.logo1 = logo1;
    this.logo2 = logo2;
    this.pinLabel = pinLabel;
    this.pinNext = pinNext;
    this.setPinLater = setPinLater;
    this.setPinLaterTextView = setPinLaterTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetPinBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, giving a detached root with no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetPinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Uses parent only for layout params. Attaching is done separately below so that the root
    // returned by inflate is always the layout's own view.
    View root = inflater.inflate(R.layout.set_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetPinBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // Each id is written to the shared id variable before its lookup, so the variable names the
      // view that failed when the block is exited early.
      id = R.id.digits_layout;
      LinearLayout digitsLayout = rootView.findViewById(id);
      if (digitsLayout == null) {
        break missingId;
      }

      id = R.id.flipView;
      // The typed local checks the found view's class, so a view with this id that is not a
      // MyViewFlipper throws ClassCastException here.
      MyViewFlipper flipView = rootView.findViewById(id);
      if (flipView == null) {
        break missingId;
      }

      id = R.id.logo1;
      ImageView logo1 = rootView.findViewById(id);
      if (logo1 == null) {
        break missingId;
      }

      id = R.id.logo2;
      ImageView logo2 = rootView.findViewById(id);
      if (logo2 == null) {
        break missingId;
      }

      id = R.id.pin_label;
      TextView pinLabel = rootView.findViewById(id);
      if (pinLabel == null) {
        break missingId;
      }

      id = R.id.pinNext;
      Button pinNext = rootView.findViewById(id);
      if (pinNext == null) {
        break missingId;
      }

      id = R.id.setPinLater;
      Button setPinLater = rootView.findViewById(id);
      if (setPinLater == null) {
        break missingId;
      }

      id = R.id.set_pin_later_text_view;
      TextView setPinLaterTextView = rootView.findViewById(id);
      if (setPinLaterTextView == null) {
        break missingId;
      }

      // Constructed only after all eight checks pass. The root is cast to LinearLayout to match
      // the rootView field.
      return new SetPinBinding((LinearLayout) rootView, digitsLayout, flipView, logo1, logo2,
          pinLabel, pinNext, setPinLater, setPinLaterTextView);
    }
    // For example, a layout lacking pin_label leaves id at R.id.pin_label and produces a message
    // whose name ends in id/pin_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
