/*
 * Binds the dialog_qliq_assisted_call layout: a RelativeLayout root holding a digits field,
 * delete, dial and cancel controls, a progress bar, header and username text views, and an
 * included keypad exposed as its own KeypadLayoutBinding. bind checks nine ids in a fixed order
 * and stops at the first that is absent, so at most one missing view is reported per call. The
 * object is built once and its fields never change, so callers read the views directly after
 * inflate or bind.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.ui.qliqconnect.dialer.DigitsEditText;

public final class DialogQliqAssistedCallBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final TextView dialButton;

  @NonNull
  public final ImageView dialogCancel;

  /**
   * Not looked up by id: bind fills it with the root view itself, so dialogPlate and getRoot()
   * return the same object.
   */
  @NonNull
  public final RelativeLayout dialogPlate;

  @NonNull
  public final DigitsEditText digits;

  /**
   * A nested binding for the included keypad layout, not a View; its root is the view found under
   * R.id.keypad_layout.
   */
  @NonNull
  public final KeypadLayoutBinding keypadLayout;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final LinearLayout mainlayout;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvUsername;

  private DialogQliqAssistedCallBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deleteButton, @NonNull TextView dialButton,
      @NonNull ImageView dialogCancel, @NonNull RelativeLayout dialogPlate,
      @NonNull DigitsEditText digits, @NonNull KeypadLayoutBinding keypadLayout,
      @NonNull ProgressBar loadingView, @NonNull LinearLayout mainlayout,
      @NonNull TextView tvHeader, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.dialButton = dialButton;
    this.dialogCancel = dialogCancel;
    this.dialogPlate = dialogPlate;
    this.digits = digits;
    this.keypadLayout = keypadLayout;
    this.loadingView = loadingView;
    this.mainlayout = mainlayout;
    this.tvHeader = tvHeader;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQliqAssistedCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQliqAssistedCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_qliq_assisted_call, parent, false);
    // Calling with attachToParent true and a null parent reaches parent.addView and throws
    // NullPointerException, so pass a parent whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQliqAssistedCallBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Example: if digits is found but keypad_layout is not, id holds R.id.keypad_layout at the
    // break, and the message names that id, not any later one.
    missingId: {
      id = R.id.delete_button;
      ImageView deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.dialButton;
      TextView dialButton = rootView.findViewById(id);
      if (dialButton == null) {
        break missingId;
      }

      id = R.id.dialog_cancel;
      ImageView dialogCancel = rootView.findViewById(id);
      if (dialogCancel == null) {
        break missingId;
      }

      // The root doubles as the plate, so no lookup or null check is needed; the cast throws
      // ClassCastException if the root isn't a RelativeLayout.
      RelativeLayout dialogPlate = (RelativeLayout) rootView;

      id = R.id.digits;
      DigitsEditText digits = rootView.findViewById(id);
      if (digits == null) {
        break missingId;
      }

      id = R.id.keypad_layout;
      View keypadLayout = rootView.findViewById(id);
      if (keypadLayout == null) {
        break missingId;
      }
      // The keypad is bound as soon as it is found, before the remaining checks; if a later view
      // is missing, this nested binding is dropped along with the throw.
      KeypadLayoutBinding binding_keypadLayout = KeypadLayoutBinding.bind(keypadLayout);

      id = R.id.loading_view;
      ProgressBar loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.mainlayout;
      LinearLayout mainlayout = rootView.findViewById(id);
      if (mainlayout == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = rootView.findViewById(id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_username;
      TextView tvUsername = rootView.findViewById(id);
      if (tvUsername == null) {
        break missingId;
      }

      return new DialogQliqAssistedCallBinding((RelativeLayout) rootView, deleteButton, dialButton,
          dialogCancel, dialogPlate, digits, binding_keypadLayout, loadingView, mainlayout, tvHeader,
          tvUsername);
    }
    // Turns the numeric id into its full name for the message, e.g. com.bravilin:id/tv_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
