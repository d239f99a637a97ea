/*
 * Binds the qliq_alert layout: a message TextView, dismiss and open Buttons and an ImageButton
 * title control under a LinearLayout root. inflate creates the tree, and bind resolves the four
 * IDs in order, throwing a NullPointerException that names the first missing one.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class QliqAlertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alertContent;

  @NonNull
  public final Button dismiss;

  @NonNull
  public final Button open;

  @NonNull
  public final ImageButton titleButton;

  private QliqAlertBinding(@NonNull LinearLayout rootView, @NonNull TextView alertContent,
      @NonNull Button dismiss, @NonNull Button open, @NonNull ImageButton titleButton) {
    this.rootView = rootView;
    this.alertContent = alertContent;
    this.dismiss = dismiss;
    this.open = open;
    this.titleButton = titleButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QliqAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QliqAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the root is added to parent only when attachToParent is true, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.qliq_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QliqAlertBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID is camelCase alertContent, unlike the snake_case title_button below; the R.id name
      // must match the layout's android:id exactly.
      id = R.id.alertContent;
      TextView alertContent = rootView.findViewById(id);
      if (alertContent == null) {
        break missingId;
      }

      id = R.id.dismiss;
      // Declared as Button, so a view with this ID that is not a Button fails here with
      // ClassCastException rather than returning null.
      Button dismiss = rootView.findViewById(id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.open;
      Button open = rootView.findViewById(id);
      if (open == null) {
        break missingId;
      }

      id = R.id.title_button;
      ImageButton titleButton = rootView.findViewById(id);
      if (titleButton == null) {
        break missingId;
      }

      return new QliqAlertBinding((LinearLayout) rootView, alertContent, dismiss, open,
          titleButton);
    }
    // id still holds the ID whose lookup failed, e.g. R.id.open when alertContent and dismiss were
    // found but open was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
