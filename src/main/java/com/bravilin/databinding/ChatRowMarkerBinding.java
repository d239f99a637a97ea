/*
 * Binds a marker row layout whose LinearLayout root holds two TextViews, and exposes both as final
 * fields. inflate builds the tree unattached, attaches it if asked, then calls bind. bind looks up
 * both text views and constructs the binding, or throws naming the first one missing.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class ChatRowMarkerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chatRowMarkerDate;

  @NonNull
  public final TextView chatRowMarkerText;

  private ChatRowMarkerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chatRowMarkerDate, @NonNull TextView chatRowMarkerText) {
    this.rootView = rootView;
    this.chatRowMarkerDate = chatRowMarkerDate;
    this.chatRowMarkerText = chatRowMarkerText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRowMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatRowMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent, if given, only supplies layout parameters. A null
    // parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.chat_row_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatRowMarkerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // The date view is checked first, so if both views are missing, the exception names
      // chat_row_marker_date.
      id = R.id.chat_row_marker_date;
      TextView chatRowMarkerDate = (TextView) rootView.findViewById(id);
      if (chatRowMarkerDate == null) {
        break missingId;
      }

      id = R.id.chat_row_marker_text;
      TextView chatRowMarkerText = (TextView) rootView.findViewById(id);
      if (chatRowMarkerText == null) {
        break missingId;
      }

      // Casts the root to LinearLayout only after both lookups succeed. Any other root type throws
      // ClassCastException.
      return new ChatRowMarkerBinding((LinearLayout) rootView, chatRowMarkerDate,
          chatRowMarkerText);
    }
    // id holds the ID whose lookup returned null, and it is resolved to its package:id/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
