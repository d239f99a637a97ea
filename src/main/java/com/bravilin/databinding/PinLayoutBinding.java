/*
 * Binds the pin_layout view tree: ten views digit0 to digit9, a delete view, four pinDigit views
 * and the pinDigits LinearLayout. The inflate overloads create the tree and pass it to bind, which
 * checks all sixteen IDs in a fixed order and constructs the binding only if every one resolves. A
 * missing view produces a NullPointerException naming the first absent ID, so a partly filled
 * binding is never returned.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class PinLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each of digit0 through digit9 is resolved by its own ID, R.id.digit0 to R.id.digit9; the field
   * name is the only link between a view and its digit, as no numeric value is stored here.
   */
  @NonNull
  public final ImageView digit0;

  @NonNull
  public final ImageView digit1;

  @NonNull
  public final ImageView digit2;

  @NonNull
  public final ImageView digit3;

  @NonNull
  public final ImageView digit4;

  @NonNull
  public final ImageView digit5;

  @NonNull
  public final ImageView digit6;

  @NonNull
  public final ImageView digit7;

  @NonNull
  public final ImageView digit8;

  @NonNull
  public final ImageView digit9;

  @NonNull
  public final ImageView digitDel;

  /**
   * pinDigit1 through pinDigit4 are four separate ImageViews found by R.id.pin_digit1 to
   * R.id.pin_digit4; the binding offers no indexed access, so the count of four is fixed by these
   * fields.
   */
  @NonNull
  public final ImageView pinDigit1;

  @NonNull
  public final ImageView pinDigit2;

  @NonNull
  public final ImageView pinDigit3;

  @NonNull
  public final ImageView pinDigit4;

  /**
   * Found by R.id.pin_digits as a child, unlike rootView, which is the layout's own root.
   */
  @NonNull
  public final LinearLayout pinDigits;

  private PinLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView digit0,
      @NonNull ImageView digit1, @NonNull ImageView digit2, @NonNull ImageView digit3,
      @NonNull ImageView digit4, @NonNull ImageView digit5, @NonNull ImageView digit6,
      @NonNull ImageView digit7, @NonNull ImageView digit8, @NonNull ImageView digit9,
      @NonNull ImageView digitDel, @NonNull ImageView pinDigit1, @NonNull ImageView pinDigit2,
      @NonNull ImageView pinDigit3, @NonNull ImageView pinDigit4,
      @NonNull LinearLayout pinDigits) {
    this.rootView = rootView;
    this.digit0 = digit0;
    this.digit1 = digit1;
    this.digit2 = digit2;
    this.digit3 = digit3;
    this.digit4 = digit4;
    this.digit5 = digit5;
    this.digit6 = digit6;
    this.digit7 = digit7;
    this.digit8 = digit8;
    this.digit9 = digit9;
    this.digitDel = digitDel;
    this.pinDigit1 = pinDigit1;
    this.pinDigit2 = pinDigit2;
    this.pinDigit3 = pinDigit3;
    this.pinDigit4 = pinDigit4;
    this.pinDigits = pinDigits;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params; the root joins parent only
    // when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.pin_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinLayoutBinding bind(@NonNull View rootView) {
    // id is updated before each lookup; e.g. if digit0 to digit9 all resolve but digit_del is
    // absent, the break leaves id equal to R.id.digit_del and the message names it.
    int id;
    missingId: {
      id = R.id.digit0;
      ImageView digit0 = rootView.findViewById(id);
      if (digit0 == null) {
        break missingId;
      }

      id = R.id.digit1;
      ImageView digit1 = rootView.findViewById(id);
      if (digit1 == null) {
        break missingId;
      }

      id = R.id.digit2;
      ImageView digit2 = rootView.findViewById(id);
      if (digit2 == null) {
        break missingId;
      }

      id = R.id.digit3;
      ImageView digit3 = rootView.findViewById(id);
      if (digit3 == null) {
        break missingId;
      }

      id = R.id.digit4;
      ImageView digit4 = rootView.findViewById(id);
      if (digit4 == null) {
        break missingId;
      }

      id = R.id.digit5;
      ImageView digit5 = rootView.findViewById(id);
      if (digit5 == null) {
        break missingId;
      }

      id = R.id.digit6;
      ImageView digit6 = rootView.findViewById(id);
      if (digit6 == null) {
        break missingId;
      }

      id = R.id.digit7;
      ImageView digit7 = rootView.findViewById(id);
      if (digit7 == null) {
        break missingId;
      }

      id = R.id.digit8;
      ImageView digit8 = rootView.findViewById(id);
      if (digit8 == null) {
        break missingId;
      }

      id = R.id.digit9;
      ImageView digit9 = rootView.findViewById(id);
      if (digit9 == null) {
        break missingId;
      }

      id = R.id.digit_del;
      ImageView digitDel = rootView.findViewById(id);
      if (digitDel == null) {
        break missingId;
      }

      id = R.id.pin_digit1;
      ImageView pinDigit1 = rootView.findViewById(id);
      if (pinDigit1 == null) {
        break missingId;
      }

      id = R.id.pin_digit2;
      ImageView pinDigit2 = rootView.findViewById(id);
      if (pinDigit2 == null) {
        break missingId;
      }

      id = R.id.pin_digit3;
      ImageView pinDigit3 = rootView.findViewById(id);
      if (pinDigit3 == null) {
        break missingId;
      }

      id = R.id.pin_digit4;
      ImageView pinDigit4 = rootView.findViewById(id);
      if (pinDigit4 == null) {
        break missingId;
      }

      id = R.id.pin_digits;
      LinearLayout pinDigits = rootView.findViewById(id);
      if (pinDigits == null) {
        break missingId;
      }

      // Reachable only after all sixteen lookups succeed; the root cast throws ClassCastException
      // if the layout root is not a LinearLayout.
      return new PinLayoutBinding((LinearLayout) rootView, digit0, digit1, digit2, digit3, digit4,
          digit5, digit6, digit7, digit8, digit9, digitDel, pinDigit1, pinDigit2, pinDigit3,
          pinDigit4, pinDigits);
    }
    // getResourceName converts the failing int ID into its package:type/entry name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
