/*
 * Binds the chat_activity layout. Four of its fields are plain views and five are nested bindings:
 * the attach, flag-message, quick-message and send panels, plus the pager toolbar. bind checks
 * each ID in the order the fields are declared. Right after a panel's view is found, it builds
 * that panel's nested binding through the panel binding's own bind. The first missing ID stops the
 * walk and is reported through a NullPointerException, so a holder exists only when all nine
 * lookups succeed.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class ChatActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is a nested binding rather than a view, built from the view with ID chat_attach_panel.
   */
  @NonNull
  public final AttachPanelBinding chatAttachPanel;

  @NonNull
  public final ChatFlagMessagePanelBinding chatFlagMessagePanel;

  /**
   * The overlay is kept as a plain View, because bind does no cast on it, so the layout may use
   * any view type for this ID.
   */
  @NonNull
  public final View chatListTouchableOverlay;

  @NonNull
  public final ChatQuickMessagePanelBinding chatQuickMessagePanel;

  @NonNull
  public final LinearLayout chatSendContainer;

  @NonNull
  public final ChatSendPanelBinding chatSendPanel;

  @NonNull
  public final PagerOnlyToolbarBinding pagerOnlyToolbar;

  @NonNull
  public final TextView textErrPanel;

  @NonNull
  public final Toolbar toolbar;

  private ChatActivityBinding(@NonNull LinearLayout rootView,
      @NonNull AttachPanelBinding chatAttachPanel,
      @NonNull ChatFlagMessagePanelBinding chatFlagMessagePanel,
      @NonNull View chatListTouchableOverlay,
      @NonNull ChatQuickMessagePanelBinding chatQuickMessagePanel,
      @NonNull LinearLayout chatSendContainer, @NonNull ChatSendPanelBinding chatSendPanel,
      @NonNull PagerOnlyToolbarBinding pagerOnlyToolbar, @NonNull TextView textErrPanel,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.chatAttachPanel = chatAttachPanel;
    this.chatFlagMessagePanel = chatFlagMessagePanel;
    this.chatListTouchableOverlay = chatListTouchableOverlay;
    this.chatQuickMessagePanel = chatQuickMessagePanel;
    this.chatSendContainer = chatSendContainer;
    this.chatSendPanel = chatSendPanel;
    this.pagerOnlyToolbar = pagerOnlyToolbar;
    this.textErrPanel = textErrPanel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params while inflating; adding the root happens below,
    // and only when the flag is true.
    View root = inflater.inflate(R.layout.chat_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatActivityBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    // The lookups run in a fixed order, and id always holds the ID of the lookup in progress. If
    // chat_send_panel is missing, for example, id is R.id.chat_send_panel at the break. The first
    // three panel bindings have already been built by then, and the error names chat_send_panel.
    missingId: {
      id = R.id.chat_attach_panel;
      View chatAttachPanel = rootView.findViewById(id);
      if (chatAttachPanel == null) {
        break missingId;
      }
      // Each nested binding is built as soon as its view is found, before later IDs are checked.
      // So a nested bind can run, or throw on its own, even when a later view in this layout turns
      // out to be missing.
      AttachPanelBinding binding_chatAttachPanel = AttachPanelBinding.bind(chatAttachPanel);

      id = R.id.chat_flag_message_panel;
      View chatFlagMessagePanel = rootView.findViewById(id);
      if (chatFlagMessagePanel == null) {
        break missingId;
      }
      ChatFlagMessagePanelBinding binding_chatFlagMessagePanel = ChatFlagMessagePanelBinding.bind(chatFlagMessagePanel);

      // Unlike the panels around it, this view is neither cast nor wrapped, so only its presence
      // is checked.
      id = R.id.chat_list_touchable_overlay;
      View chatListTouchableOverlay = rootView.findViewById(id);
      if (chatListTouchableOverlay == null) {
        break missingId;
      }

      id = R.id.chat_quick_message_panel;
      View chatQuickMessagePanel = rootView.findViewById(id);
      if (chatQuickMessagePanel == null) {
        break missingId;
      }
      ChatQuickMessagePanelBinding binding_chatQuickMessagePanel = ChatQuickMessagePanelBinding.bind(chatQuickMessagePanel);

      // The send container is cast to LinearLayout, so a different view type under this ID throws
      // a ClassCastException instead of the missing-view error.
      id = R.id.chat_send_container;
      LinearLayout chatSendContainer = (LinearLayout) rootView.findViewById(id);
      if (chatSendContainer == null) {
        break missingId;
      }

      id = R.id.chat_send_panel;
      View chatSendPanel = rootView.findViewById(id);
      if (chatSendPanel == null) {
        break missingId;
      }
      ChatSendPanelBinding binding_chatSendPanel = ChatSendPanelBinding.bind(chatSendPanel);

      id = R.id.pager_only_toolbar;
      View pagerOnlyToolbar = rootView.findViewById(id);
      if (pagerOnlyToolbar == null) {
        break missingId;
      }
      PagerOnlyToolbarBinding binding_pagerOnlyToolbar = PagerOnlyToolbarBinding.bind(pagerOnlyToolbar);

      id = R.id.text_err_panel;
      TextView textErrPanel = (TextView) rootView.findViewById(id);
      if (textErrPanel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The constructor gets the nested bindings, not the raw panel views, so callers reach panel
      // children only through those bindings.
      return new ChatActivityBinding((LinearLayout) rootView, binding_chatAttachPanel,
          binding_chatFlagMessagePanel, chatListTouchableOverlay, binding_chatQuickMessagePanel,
          chatSendContainer, binding_chatSendPanel, binding_pagerOnlyToolbar, textErrPanel, toolbar
         );
    }
    // getResourceName turns the numeric ID into its package-qualified resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
