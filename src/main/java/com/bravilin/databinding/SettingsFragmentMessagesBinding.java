/*
 * Wraps the settings_fragment_messages layout, whose root is a ScrollView, in typed fields for six
 * LinearLayout rows and six TextView counts whose names pair up. inflate builds the tree from the
 * resource and passes it to bind. bind looks up each of the twelve ids in a fixed order, stops at
 * the first one absent and throws NullPointerException with that id's name, and otherwise calls
 * the private constructor. A binding therefore only exists with all twelve views present, and its
 * final fields never change after construction. Unlike the main settings binding, no field here is
 * a nested binding; every one is a plain widget.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class SettingsFragmentMessagesBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * These ids are written in camelCase in the layout, for example R.id.groupConversationsCount, so
   * each field name matches its id letter for letter.
   */
  @NonNull
  public final TextView groupConversationsCount;

  @NonNull
  public final LinearLayout groupConversationsRow;

  @NonNull
  public final TextView individualConversationsCount;

  @NonNull
  public final LinearLayout individualConversationsRow;

  @NonNull
  public final TextView messagesReceivedCount;

  @NonNull
  public final LinearLayout messagesReceivedRow;

  @NonNull
  public final TextView messagesSentCount;

  @NonNull
  public final LinearLayout messagesSentRow;

  @NonNull
  public final TextView multipleConversationsCount;

  @NonNull
  public final LinearLayout multipleConversationsRow;

  @NonNull
  public final TextView totalMessageCount;

  @NonNull
  public final LinearLayout totalMessageRow;

  /**
   * Reached only from bind, which has already checked every argument against null.
   */
  private SettingsFragmentMessagesBinding(@NonNull ScrollView rootView,
      @NonNull TextView groupConversationsCount, @NonNull LinearLayout groupConversationsRow,
      @NonNull TextView individualConversationsCount,
      @NonNull LinearLayout individualConversationsRow, @NonNull TextView messagesReceivedCount,
      @NonNull LinearLayout messagesReceivedRow, @NonNull TextView messagesSentCount,
      @NonNull LinearLayout messagesSentRow, @NonNull TextView multipleConversationsCount,
      @NonNull LinearLayout multipleConversationsRow, @NonNull TextView totalMessageCount,
      @NonNull LinearLayout totalMessageRow) {
    this.rootView = rootView;
    this.groupConversationsCount = groupConversationsCount;
    this.groupConversationsRow = groupConversationsRow;
    this.individualConversationsCount = individualConversationsCount;
    this.individualConversationsRow = individualConversationsRow;
    this.messagesReceivedCount = messagesReceivedCount;
    this.messagesReceivedRow = messagesReceivedRow;
    this.messagesSentCount = messagesSentCount;
    this.messagesSentRow = messagesSentRow;
    this.multipleConversationsCount = multipleConversationsCount;
    this.multipleConversationsRow = multipleConversationsRow;
    this.totalMessageCount = totalMessageCount;
    this.totalMessageRow = totalMessageRow;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFragmentMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is not attached, and the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFragmentMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in this call; when attachment is requested it happens below
    // through addView, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.settings_fragment_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the freshly inflated root, so every lookup searches only this new tree.
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentMessagesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it naming the view that failed.
      id = R.id.groupConversationsCount;
      // A view present under this id but of another type fails here with ClassCastException
      // instead of producing the missing-view message.
      TextView groupConversationsCount = (TextView) rootView.findViewById(id);
      if (groupConversationsCount == null) {
        break missingId;
      }

      id = R.id.groupConversationsRow;
      LinearLayout groupConversationsRow = (LinearLayout) rootView.findViewById(id);
      if (groupConversationsRow == null) {
        break missingId;
      }

      id = R.id.individualConversationsCount;
      TextView individualConversationsCount = (TextView) rootView.findViewById(id);
      if (individualConversationsCount == null) {
        break missingId;
      }

      id = R.id.individualConversationsRow;
      LinearLayout individualConversationsRow = (LinearLayout) rootView.findViewById(id);
      if (individualConversationsRow == null) {
        break missingId;
      }

      id = R.id.messagesReceivedCount;
      TextView messagesReceivedCount = (TextView) rootView.findViewById(id);
      if (messagesReceivedCount == null) {
        break missingId;
      }

      id = R.id.messagesReceivedRow;
      LinearLayout messagesReceivedRow = (LinearLayout) rootView.findViewById(id);
      if (messagesReceivedRow == null) {
        break missingId;
      }

      id = R.id.messagesSentCount;
      TextView messagesSentCount = (TextView) rootView.findViewById(id);
      if (messagesSentCount == null) {
        break missingId;
      }

      id = R.id.messagesSentRow;
      LinearLayout messagesSentRow = (LinearLayout) rootView.findViewById(id);
      if (messagesSentRow == null) {
        break missingId;
      }

      id = R.id.multipleConversationsCount;
      TextView multipleConversationsCount = (TextView) rootView.findViewById(id);
      if (multipleConversationsCount == null) {
        break missingId;
      }

      id = R.id.multipleConversationsRow;
      LinearLayout multipleConversationsRow = (LinearLayout) rootView.findViewById(id);
      if (multipleConversationsRow == null) {
        break missingId;
      }

      id = R.id.totalMessageCount;
      TextView totalMessageCount = (TextView) rootView.findViewById(id);
      if (totalMessageCount == null) {
        break missingId;
      }

      // This is the last id checked; if, say, only totalMessageRow and messagesSentCount are
      // missing, the message names messagesSentCount, because checks run in the order written.
      id = R.id.totalMessageRow;
      LinearLayout totalMessageRow = (LinearLayout) rootView.findViewById(id);
      if (totalMessageRow == null) {
        break missingId;
      }

      // The root is cast last, after all twelve lookups, so a root that is not a ScrollView fails
      // only once every child has been found.
      return new SettingsFragmentMessagesBinding((ScrollView) rootView, groupConversationsCount,
          groupConversationsRow, individualConversationsCount, individualConversationsRow,
          messagesReceivedCount, messagesReceivedRow, messagesSentCount, messagesSentRow,
          multipleConversationsCount, multipleConversationsRow, totalMessageCount, totalMessageRow);
    }
    // For a missing row this yields, for example, com.bravilin:id/totalMessageRow in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
