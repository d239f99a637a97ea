/*
 * Binds the chat_to layout, whose ScrollView root contains an editor, a panel and an included
 * sub-layout with a binding of its own. bind finds the included layout's root by ID and delegates
 * to ChatRegargingPanelBinding.bind, then checks the remaining two views and casts the root to
 * ScrollView.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class ChatToBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * A nested binding rather than a view; its root is the view found under chat_regarging_panel.
   */
  @NonNull
  public final ChatRegargingPanelBinding chatRegargingPanel;

  @NonNull
  public final QliqEditText chatToEdit;

  @NonNull
  public final LinearLayout chatToPanel;

  private ChatToBinding(@NonNull ScrollView rootView,
      @NonNull ChatRegargingPanelBinding chatRegargingPanel, @NonNull QliqEditText chatToEdit,
      @NonNull LinearLayout chatToPanel) {
    this.rootView = rootView;
    this.chatRegargingPanel = chatRegargingPanel;
    this.chatToEdit = chatToEdit;
    this.chatToPanel = chatToPanel;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatToBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatToBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_to, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatToBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.chat_regarging_panel;
      // Only the included layout's root is fetched here; the views inside it are handled by the
      // nested bind.
      View chatRegargingPanel = rootView.findViewById(id);
      if (chatRegargingPanel == null) {
        break missingId;
      }
      // Any failure inside the nested bind propagates from there before chat_to_edit is checked,
      // so it is reported even if chat_to_edit is also absent.
      ChatRegargingPanelBinding binding_chatRegargingPanel = ChatRegargingPanelBinding.bind(chatRegargingPanel);

      id = R.id.chat_to_edit;
      QliqEditText chatToEdit = rootView.findViewById(id);
      if (chatToEdit == null) {
        break missingId;
      }

      id = R.id.chat_to_panel;
      LinearLayout chatToPanel = rootView.findViewById(id);
      if (chatToPanel == null) {
        break missingId;
      }

      // The cast requires the root to be a ScrollView.
      return new ChatToBinding((ScrollView) rootView, binding_chatRegargingPanel, chatToEdit,
          chatToPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
