/*
 * Binds the chat_flag_message_panel layout, whose LinearLayout root also serves as the akcReqPanel
 * field. It holds three checkboxes, three matching text views, a flag text and a plain line view.
 * bind takes the root as akcReqPanel without a lookup, then checks the eight child IDs in a fixed
 * order. The first missing ID is reported in a NullPointerException. Other bindings can build this
 * one from an existing root through bind, and both inflate overloads also end there.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class ChatFlagMessagePanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * akcReqPanel is the same object that getRoot returns, not a separate child view.
   */
  @NonNull
  public final LinearLayout akcReqPanel;

  @NonNull
  public final CheckBox cbAsap;

  @NonNull
  public final CheckBox cbFyi;

  @NonNull
  public final CheckBox cbUrgent;

  @NonNull
  public final TextView flagText;

  /**
   * line is kept as a plain View with no cast, so the layout may use any view type for it.
   */
  @NonNull
  public final View line;

  @NonNull
  public final TextView tvAsap;

  @NonNull
  public final TextView tvFyi;

  @NonNull
  public final TextView tvUrgent;

  private ChatFlagMessagePanelBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout akcReqPanel, @NonNull CheckBox cbAsap, @NonNull CheckBox cbFyi,
      @NonNull CheckBox cbUrgent, @NonNull TextView flagText, @NonNull View line,
      @NonNull TextView tvAsap, @NonNull TextView tvFyi, @NonNull TextView tvUrgent) {
    this.rootView = rootView;
    this.akcReqPanel = akcReqPanel;
    this.cbAsap = cbAsap;
    this.cbFyi = cbFyi;
    this.cbUrgent = cbUrgent;
    this.flagText = flagText;
    this.line = line;
    this.tvAsap = tvAsap;
    this.tvFyi = tvFyi;
    this.tvUrgent = tvUrgent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatFlagMessagePanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatFlagMessagePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, using the parent only for layout params. A true
    // flag with a null parent therefore fails at addView.
    View root = inflater.inflate(R.layout.chat_flag_message_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatFlagMessagePanelBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Taking the root as akcReqPanel needs no lookup, so it can never be reported missing. A
      // root that is not a LinearLayout throws a ClassCastException here, before any child is
      // checked.
      LinearLayout akcReqPanel = (LinearLayout) rootView;

      // From here on, id is reassigned before each lookup. If cbAsap and cbFyi exist but cbUrgent
      // does not, the break leaves id at R.id.cbUrgent, and the error names cbUrgent.
      id = R.id.cbAsap;
      CheckBox cbAsap = (CheckBox) rootView.findViewById(id);
      if (cbAsap == null) {
        break missingId;
      }

      id = R.id.cbFyi;
      CheckBox cbFyi = (CheckBox) rootView.findViewById(id);
      if (cbFyi == null) {
        break missingId;
      }

      id = R.id.cbUrgent;
      CheckBox cbUrgent = (CheckBox) rootView.findViewById(id);
      if (cbUrgent == null) {
        break missingId;
      }

      id = R.id.flagText;
      TextView flagText = (TextView) rootView.findViewById(id);
      if (flagText == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      // The text views are looked up after the flag text and the line, so a missing checkbox is
      // reported ahead of any missing text view.
      id = R.id.tvAsap;
      TextView tvAsap = (TextView) rootView.findViewById(id);
      if (tvAsap == null) {
        break missingId;
      }

      id = R.id.tvFyi;
      TextView tvFyi = (TextView) rootView.findViewById(id);
      if (tvFyi == null) {
        break missingId;
      }

      id = R.id.tvUrgent;
      TextView tvUrgent = (TextView) rootView.findViewById(id);
      if (tvUrgent == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as akcReqPanel, so both fields refer to one
      // view.
      return new ChatFlagMessagePanelBinding((LinearLayout) rootView, akcReqPanel, cbAsap, cbFyi,
          cbUrgent, flagText, line, tvAsap, tvFyi, tvUrgent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
