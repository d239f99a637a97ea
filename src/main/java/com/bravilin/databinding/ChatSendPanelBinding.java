/*
 * Gives typed access to the chat_send_panel layout: a LinearLayout root holding the message input,
 * its container, a thumbnail image and a send button. Both inflate overloads produce the root and
 * pass it to bind, which checks the four views in declaration order, casts the root to
 * LinearLayout and builds the binding. bind can also wrap a tree inflated elsewhere.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;
import com.bravilin.widget.EditTextBspace;

public final class ChatSendPanelBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Uses the project's own EditTextBspace widget, so the view under new_message must be of that
   * class for the typed lookup in bind to pass.
   */
  @NonNull
  public final EditTextBspace newMessage;

  @NonNull
  public final LinearLayout newMessageLay;

  @NonNull
  public final ImageView newMessageThumbnailImage;

  @NonNull
  public final ImageButton send;

  private ChatSendPanelBinding(@NonNull LinearLayout rootView, @NonNull EditTextBspace newMessage,
      @NonNull LinearLayout newMessageLay, @NonNull ImageView newMessageThumbnailImage,
      @NonNull ImageButton send) {
    this.rootView = rootView;
    this.newMessage = newMessage;
    this.newMessageLay = newMessageLay;
    this.newMessageThumbnailImage = newMessageThumbnailImage;
    this.send = send;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the panel detached and without layout parameters derived from a container.
   */
  @NonNull
  public static ChatSendPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatSendPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the inflated LinearLayout is what comes back; parent only
    // supplies layout parameters, and a true attachToParent requires it to be non-null.
    View root = inflater.inflate(R.layout.chat_send_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatSendPanelBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first one missing is reported by its resource name.
    int id;
    // Any null lookup breaks out with id naming that view; a layout without a send button, for
    // example, leaves id equal to R.id.send and reaches the throw.
    missingId: {
      id = R.id.new_message;
      EditTextBspace newMessage = rootView.findViewById(id);
      if (newMessage == null) {
        break missingId;
      }

      id = R.id.new_message_lay;
      LinearLayout newMessageLay = rootView.findViewById(id);
      if (newMessageLay == null) {
        break missingId;
      }

      id = R.id.new_message_thumbnail_image;
      ImageView newMessageThumbnailImage = rootView.findViewById(id);
      if (newMessageThumbnailImage == null) {
        break missingId;
      }

      id = R.id.send;
      ImageButton send = rootView.findViewById(id);
      if (send == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a LinearLayout, otherwise
      // ClassCastException.
      return new ChatSendPanelBinding((LinearLayout) rootView, newMessage, newMessageLay,
          newMessageThumbnailImage, send);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
