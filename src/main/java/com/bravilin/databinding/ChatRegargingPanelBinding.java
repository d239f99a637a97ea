/*
 * Binds a panel layout whose LinearLayout root holds one AutoCompleteTextView, and exposes both.
 * The inflate overloads build the view tree and pass it to bind. bind looks up the edit field and
 * throws with its resource name if it is absent.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class ChatRegargingPanelBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView chatRegaradingEdit;

  private ChatRegargingPanelBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView chatRegaradingEdit) {
    this.rootView = rootView;
    this.chatRegaradingEdit = chatRegaradingEdit;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRegargingPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatRegargingPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout parameters. addView below
    // attaches the view only when the caller asks.
    View root = inflater.inflate(R.layout.chat_regarging_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatRegargingPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chat_regarading_edit;
      AutoCompleteTextView chatRegaradingEdit = (AutoCompleteTextView) rootView.findViewById(id);
      if (chatRegaradingEdit == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other root type fails this cast with
      // ClassCastException even after the lookup has succeeded.
      return new ChatRegargingPanelBinding((LinearLayout) rootView, chatRegaradingEdit);
    }
    // Reached only through the break, so id is always the edit field's ID here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
