/*
 * Binds the reset_password layout's seven children to typed final fields: a button container, a
 * logo, two paragraphs, a back image, a title and the reset button. bind looks them up in
 * declaration order, throws for the first one absent, and otherwise passes them with the
 * LinearLayout root to the private constructor.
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

public final class ResetPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * buttonsLay is a LinearLayout found by ID inside the tree; it is a separate view from rootView,
   * even though both have the same type.
   */
  @NonNull
  public final LinearLayout buttonsLay;

  @NonNull
  public final ImageView imageLogo;

  @NonNull
  public final TextView paragraph1;

  @NonNull
  public final TextView paragraph2;

  /**
   * This back control is typed as an ImageView, not an ImageButton, so the layout must declare an
   * ImageView or a subclass of it.
   */
  @NonNull
  public final ImageView qliqBackButton;

  @NonNull
  public final TextView qliqTitle;

  @NonNull
  public final Button resetPasswordButton;

  private ResetPasswordBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout buttonsLay,
      @NonNull ImageView imageLogo, @NonNull TextView paragraph1, @NonNull TextView paragraph2,
      @NonNull ImageView qliqBackButton, @NonNull TextView qliqTitle,
      @NonNull Button resetPasswordButton) {
    this.rootView = rootView;
    this.buttonsLay = buttonsLay;
    this.imageLogo = imageLogo;
    this.paragraph1 = paragraph1;
    this.paragraph2 = paragraph2;
    this.qliqBackButton = qliqBackButton;
    this.qliqTitle = qliqTitle;
    this.resetPasswordButton = resetPasswordButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This overload delegates with a null parent and no attachment, so the returned root has no
   * parent.
   */
  @NonNull
  public static ResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false gives bind the layout's own root, not parent.
    View root = inflater.inflate(R.layout.reset_password, parent, false);
    if (attachToParent) {
      // This call needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResetPasswordBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Each check sets id before its lookup, so a break leaves the error path with the ID of the
    // view that was just missed.
    missingId: {
      id = R.id.buttons_lay;
      LinearLayout buttonsLay = rootView.findViewById(id);
      if (buttonsLay == null) {
        break missingId;
      }

      id = R.id.image_logo;
      ImageView imageLogo = rootView.findViewById(id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.paragraph1;
      TextView paragraph1 = rootView.findViewById(id);
      if (paragraph1 == null) {
        break missingId;
      }

      id = R.id.paragraph2;
      TextView paragraph2 = rootView.findViewById(id);
      if (paragraph2 == null) {
        break missingId;
      }

      id = R.id.qliq_back_button;
      ImageView qliqBackButton = rootView.findViewById(id);
      if (qliqBackButton == null) {
        break missingId;
      }

      id = R.id.qliq_title;
      TextView qliqTitle = rootView.findViewById(id);
      if (qliqTitle == null) {
        break missingId;
      }

      id = R.id.reset_password_button;
      Button resetPasswordButton = rootView.findViewById(id);
      if (resetPasswordButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all seven lookups succeed; a different
      // root type throws ClassCastException.
      return new ResetPasswordBinding((LinearLayout) rootView, buttonsLay, imageLogo, paragraph1,
          paragraph2, qliqBackButton, qliqTitle, resetPasswordButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message includes the resolved resource name, so a layout change that drops, for example,
    // paragraph2 points straight to that entry.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
