/*
 * Binds the four views of chat_send_left_panel, a layout inflated straight into a caller-supplied
 * parent rather than into a root of its own. inflate adds the layout's content to parent and then
 * binds against parent, so getRoot returns that parent and every lookup searches its whole
 * subtree. There is no parentless overload, and the root is kept as a plain View with no cast.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravilin.R;

import java.util.Objects;

public final class ChatSendLeftPanelBinding {
  /**
   * When built through inflate this is the caller's parent, not a view created by this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton newAttach;

  @NonNull
  public final ImageButton pagerOnlyIcon;

  @NonNull
  public final LinearLayout pagerOnlyPanel;

  @NonNull
  public final TextView pagerOnlyRemain;

  private ChatSendLeftPanelBinding(@NonNull View rootView, @NonNull ImageButton newAttach,
      @NonNull ImageButton pagerOnlyIcon, @NonNull LinearLayout pagerOnlyPanel,
      @NonNull TextView pagerOnlyRemain) {
    this.rootView = rootView;
    this.newAttach = newAttach;
    this.pagerOnlyIcon = pagerOnlyIcon;
    this.pagerOnlyPanel = pagerOnlyPanel;
    this.pagerOnlyRemain = pagerOnlyRemain;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatSendLeftPanelBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is mandatory because the content is added directly to it; a null parent fails
    // here with a message naming the argument, before any inflation.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root and no attach flag, inflate attaches the inflated content to parent.
    inflater.inflate(R.layout.chat_send_left_panel, parent);
    // bind receives parent because the inflated content now lives inside it.
    return bind(parent);
  }

  @NonNull
  public static ChatSendLeftPanelBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.new_attach;
      ImageButton newAttach = rootView.findViewById(id);
      if (newAttach == null) {
        break missingId;
      }

      id = R.id.pager_only_icon;
      ImageButton pagerOnlyIcon = rootView.findViewById(id);
      if (pagerOnlyIcon == null) {
        break missingId;
      }

      id = R.id.pager_only_panel;
      LinearLayout pagerOnlyPanel = rootView.findViewById(id);
      if (pagerOnlyPanel == null) {
        break missingId;
      }

      id = R.id.pager_only_remain;
      TextView pagerOnlyRemain = rootView.findViewById(id);
      if (pagerOnlyRemain == null) {
        break missingId;
      }

      return new ChatSendLeftPanelBinding(rootView, newAttach, pagerOnlyIcon, pagerOnlyPanel,
          pagerOnlyRemain);
    }
    // id holds whichever of the four IDs was first not found, in the order new_attach,
    // pager_only_icon, pager_only_panel, pager_only_remain.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
