/*
 * Inflates or wraps the quick message panel layout and hands its child views to callers as final
 * fields, so each child is looked up only once. Both inflate overloads end in bind, which finds
 * every child by ID and builds the binding only when all of them are present. If one is absent,
 * bind throws with that view's resource name. The object holds no state beyond these view
 * references and the root that getRoot returns.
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

import com.bravilin.R;

public final class ChatQuickMessagePanelBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ackText;

  @NonNull
  public final CheckBox akcReq;

  @NonNull
  public final LinearLayout akcReqPanel;

  @NonNull
  public final TextView flagTextBtn;

  @NonNull
  public final View line;

  @NonNull
  public final View lineFlag;

  @NonNull
  public final TextView quickMes;

  /**
   * Private, so instances come only from bind, which passes only views it has already found.
   */
  private ChatQuickMessagePanelBinding(@NonNull LinearLayout rootView, @NonNull TextView ackText,
      @NonNull CheckBox akcReq, @NonNull LinearLayout akcReqPanel,
      @NonNull TextView flagTextBtn, @NonNull View line, @NonNull View lineFlag,
      @NonNull TextView quickMes) {
    this.rootView = rootView;
    this.ackText = ackText;
    this.akcReq = akcReq;
    this.akcReqPanel = akcReqPanel;
    this.flagTextBtn = flagTextBtn;
    this.line = line;
    this.lineFlag = lineFlag;
    this.quickMes = quickMes;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatQuickMessagePanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatQuickMessagePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout parameters without attaching the view. Attaching
    // happens below and only on request. A null parent with attachToParent true throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.chat_quick_message_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatQuickMessagePanelBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.ackText;
      // Each cast assumes the layout's view type. A view of another class under this ID throws
      // ClassCastException instead of the missing-view message.
      TextView ackText = (TextView) rootView.findViewById(id);
      if (ackText == null) {
        break missingId;
      }

      id = R.id.akcReq;
      CheckBox akcReq = (CheckBox) rootView.findViewById(id);
      if (akcReq == null) {
        break missingId;
      }

      // There is no lookup here: the panel field is the root view itself, cast to LinearLayout. So
      // akcReqPanel and getRoot() return the same object, and a root of any other type throws
      // ClassCastException.
      LinearLayout akcReqPanel = (LinearLayout) rootView;

      id = R.id.flagText_btn;
      TextView flagTextBtn = (TextView) rootView.findViewById(id);
      if (flagTextBtn == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      id = R.id.line_flag;
      View lineFlag = rootView.findViewById(id);
      if (lineFlag == null) {
        break missingId;
      }

      id = R.id.quickMes;
      TextView quickMes = (TextView) rootView.findViewById(id);
      if (quickMes == null) {
        break missingId;
      }

      return new ChatQuickMessagePanelBinding((LinearLayout) rootView, ackText, akcReq,
          akcReqPanel, flagTextBtn, line, lineFlag, quickMes);
    }
    // id still holds the ID whose lookup returned null. getResourceName turns it into the full
    // package:id/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
