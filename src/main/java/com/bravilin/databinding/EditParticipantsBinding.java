/*
 * Binds the edit_participants layout: a LinearLayout root with an add button, a ListView under the
 * framework list id, and two included layouts exposed as nested bindings,
 * ChatRegargingPanelBinding and LoadingFeedsBinding. bind checks four ids in order and throws for
 * the first one missing. Each included view is handed to its own binding's bind as soon as it is
 * found.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class EditParticipantsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addButton;

  /**
   * Nested binding for the included panel, not a View; the views inside it are reached through its
   * own fields.
   */
  @NonNull
  public final ChatRegargingPanelBinding chatRegargingPanel;

  @NonNull
  public final LoadingFeedsBinding feedLoading;

  @NonNull
  public final ListView list;

  private EditParticipantsBinding(@NonNull LinearLayout rootView, @NonNull TextView addButton,
      @NonNull ChatRegargingPanelBinding chatRegargingPanel,
      @NonNull LoadingFeedsBinding feedLoading, @NonNull ListView list) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.chatRegargingPanel = chatRegargingPanel;
    this.feedLoading = feedLoading;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditParticipantsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditParticipantsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; attachment, when asked for, happens through addView and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.edit_participants, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditParticipantsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.add_button;
      TextView addButton = rootView.findViewById(id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.chat_regarging_panel;
      View chatRegargingPanel = rootView.findViewById(id);
      if (chatRegargingPanel == null) {
        break missingId;
      }
      // Built before feed_loading and list are checked, so a failure in those later checks throws
      // away this binding.
      ChatRegargingPanelBinding binding_chatRegargingPanel = ChatRegargingPanelBinding.bind(chatRegargingPanel);

      id = R.id.feed_loading;
      View feedLoading = rootView.findViewById(id);
      if (feedLoading == null) {
        break missingId;
      }
      LoadingFeedsBinding binding_feedLoading = LoadingFeedsBinding.bind(feedLoading);

      // Looked up with the platform id android.R.id.list, so the layout must use that id for its
      // ListView.
      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      return new EditParticipantsBinding((LinearLayout) rootView, addButton,
          binding_chatRegargingPanel, binding_feedLoading, list);
    }
    // Example: a layout with the panel but no feed_loading stops with id equal to
    // R.id.feed_loading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
