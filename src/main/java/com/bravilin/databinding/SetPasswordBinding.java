/*
 * Wraps the inflated set_password layout and gives typed access to its two password fields, the
 * button, the checkbox and four text views. The inflate overloads create the view hierarchy, and
 * bind resolves the eight ids in a fixed order. If an id is missing, bind stops at it and throws a
 * NullPointerException that names it. Otherwise it builds an instance whose fields are all
 * non-null and fixed for its lifetime.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class SetPasswordBinding implements ViewBinding {
  /**
   * The layout's top-level view, held as a LinearLayout. bind casts the passed root to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button changePassword;

  @NonNull
  public final QliqEditText confirmPassword;

  @NonNull
  public final QliqEditText loginPassword;

  @NonNull
  public final TextView passwordCapitalLetterCountTextView;

  @NonNull
  public final TextView passwordDigitCountTextView;

  @NonNull
  public final TextView passwordLengthTextView;

  @NonNull
  public final TextView passwordSpecialCountTextView;

  @NonNull
  public final CheckBox showPasswordCheckbox;

  /**
   * Private, so bind is the only way to get an instance. bind calls it only after every view has
   * been found.
   */
  private SetPasswordBinding(@NonNull LinearLayout rootView, @NonNull Button changePassword,
      @NonNull QliqEditText confirmPassword, @NonNull QliqEditText loginPassword,
      @NonNull TextView passwordCapitalLetterCountTextView,
      @NonNull TextView passwordDigitCountTextView, @NonNull TextView passwordLengthTextView,
      @NonNull TextView passwordSpecialCountTextView, @NonNull CheckBox showPasswordCheckbox) {
    this.rootView = rootView;
    this.changePassword = changePassword;
    this.confirmPassword = confirmPassword;
    this.loginPassword = loginPassword;
    this.passwordCapitalLetterCountTextView = passwordCapitalLetterCountTextView;
    this.passwordDigitCountTextView = passwordDigitCountTextView;
    this.passwordLengthTextView = passwordLengthTextView;
    this.passwordSpecialCountTextView = passwordSpecialCountTextView;
    this.showPasswordCheckbox = showPasswordCheckbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form always gives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself. When attachToParent is true, it is added
    // to the end of parent's children with addView before binding.
    View root = inflater.inflate(R.layout.set_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetPasswordBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups run in declaration order and stop at the first miss. If both confirm_password and
      // login_password were absent, only confirm_password would be reported.
      id = R.id.change_password;
      Button changePassword = rootView.findViewById(id);
      if (changePassword == null) {
        break missingId;
      }

      id = R.id.confirm_password;
      QliqEditText confirmPassword = rootView.findViewById(id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.login_password;
      QliqEditText loginPassword = rootView.findViewById(id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.password_capital_letter_count_text_view;
      // A view with this id but of another class would fail the cast into this TextView local with
      // ClassCastException rather than reach the missing-view path.
      TextView passwordCapitalLetterCountTextView = rootView.findViewById(id);
      if (passwordCapitalLetterCountTextView == null) {
        break missingId;
      }

      id = R.id.password_digit_count_text_view;
      TextView passwordDigitCountTextView = rootView.findViewById(id);
      if (passwordDigitCountTextView == null) {
        break missingId;
      }

      id = R.id.password_length_text_view;
      TextView passwordLengthTextView = rootView.findViewById(id);
      if (passwordLengthTextView == null) {
        break missingId;
      }

      id = R.id.password_special_count_text_view;
      TextView passwordSpecialCountTextView = rootView.findViewById(id);
      if (passwordSpecialCountTextView == null) {
        break missingId;
      }

      id = R.id.show_password_checkbox;
      CheckBox showPasswordCheckbox = rootView.findViewById(id);
      if (showPasswordCheckbox == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The root cast throws ClassCastException if
      // the bound view is not a LinearLayout.
      return new SetPasswordBinding((LinearLayout) rootView, changePassword, confirmPassword,
          loginPassword, passwordCapitalLetterCountTextView, passwordDigitCountTextView,
          passwordLengthTextView, passwordSpecialCountTextView, showPasswordCheckbox);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. It
    // throws Resources.NotFoundException if the id is unknown to the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
