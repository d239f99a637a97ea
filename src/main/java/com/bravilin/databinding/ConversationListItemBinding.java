/*
 * Binds one row of the conversation list, whose root is a RelativeLayout, to typed references for
 * its avatar, checkmark, status icons and text lines. inflate builds the tree and passes it to
 * bind, which looks up ten ids in order and throws at the first one it cannot find. One field,
 * conversationsListRow, is not looked up at all and is the root itself, so it and getRoot always
 * return the same object.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

/**
 * Single row in conversation list
 */
public final class ConversationListItemBinding implements ViewBinding {
  /**
   * The root view, returned by getRoot and identical to conversationsListRow.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as RoundedImageView, so the checkmark element must be that class or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RoundedImageView checkmark;

  @NonNull
  public final ImageView conversationArchived;

  @NonNull
  public final TextView conversationListRowInfo;

  @NonNull
  public final ImageView conversationMuted;

  /**
   * The same object as rootView; bind fills it by casting the root rather than by finding an id,
   * so it has no lookup of its own.
   */
  @NonNull
  public final RelativeLayout conversationsListRow;

  @NonNull
  public final LinearLayout conversationsListRowLine1;

  @NonNull
  public final TextView conversationsListRowName;

  @NonNull
  public final TextView conversationsListRowSubject;

  @NonNull
  public final TextView conversationsListRowTimestamp;

  @NonNull
  public final RoundedImageView iconAvatar;

  @NonNull
  public final RelativeLayout iconFrame;

  /**
   * Private; instances come only from bind, after all ten lookups have succeeded.
   */
  private ConversationListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RoundedImageView checkmark, @NonNull ImageView conversationArchived,
      @NonNull TextView conversationListRowInfo, @NonNull ImageView conversationMuted,
      @NonNull RelativeLayout conversationsListRow,
      @NonNull LinearLayout conversationsListRowLine1, @NonNull TextView conversationsListRowName,
      @NonNull TextView conversationsListRowSubject,
      @NonNull TextView conversationsListRowTimestamp, @NonNull RoundedImageView iconAvatar,
      @NonNull RelativeLayout iconFrame) {
    this.rootView = rootView;
    this.checkmark = checkmark;
    this.conversationArchived = conversationArchived;
    this.conversationListRowInfo = conversationListRowInfo;
    this.conversationMuted = conversationMuted;
    this.conversationsListRow = conversationsListRow;
    this.conversationsListRowLine1 = conversationsListRowLine1;
    this.conversationsListRowName = conversationsListRowName;
    this.conversationsListRowSubject = conversationsListRowSubject;
    this.conversationsListRowTimestamp = conversationsListRowTimestamp;
    this.iconAvatar = iconAvatar;
    this.iconFrame = iconFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the row root rather than the parent, which bind
    // needs in order to cast it to RelativeLayout.
    View root = inflater.inflate(R.layout.conversation_list_item, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // The order of these blocks fixes the reported id: if both checkmark and icon_frame are
      // absent, checkmark is named because it is checked first.
      id = R.id.checkmark;
      RoundedImageView checkmark = rootView.findViewById(id);
      if (checkmark == null) {
        break missingId;
      }

      id = R.id.conversation_archived;
      ImageView conversationArchived = rootView.findViewById(id);
      if (conversationArchived == null) {
        break missingId;
      }

      id = R.id.conversation_list_row_info;
      TextView conversationListRowInfo = rootView.findViewById(id);
      if (conversationListRowInfo == null) {
        break missingId;
      }

      id = R.id.conversation_muted;
      ImageView conversationMuted = rootView.findViewById(id);
      if (conversationMuted == null) {
        break missingId;
      }

      // There is no findViewById and no null check here: the root itself stands for this field, so
      // a root of another class throws ClassCastException here, before the lookups below run.
      RelativeLayout conversationsListRow = (RelativeLayout) rootView;

      id = R.id.conversations_list_row_line1;
      LinearLayout conversationsListRowLine1 = rootView.findViewById(id);
      if (conversationsListRowLine1 == null) {
        break missingId;
      }

      id = R.id.conversations_list_row_name;
      TextView conversationsListRowName = rootView.findViewById(id);
      if (conversationsListRowName == null) {
        break missingId;
      }

      id = R.id.conversations_list_row_subject;
      TextView conversationsListRowSubject = rootView.findViewById(id);
      if (conversationsListRowSubject == null) {
        break missingId;
      }

      id = R.id.conversations_list_row_timestamp;
      TextView conversationsListRowTimestamp = rootView.findViewById(id);
      if (conversationsListRowTimestamp == null) {
        break missingId;
      }

      // icon_avatar is looked up from the root like the other ids, so it may sit at any depth of
      // the tree.
      id = R.id.icon_avatar;
      RoundedImageView iconAvatar = rootView.findViewById(id);
      if (iconAvatar == null) {
        break missingId;
      }

      id = R.id.icon_frame;
      RelativeLayout iconFrame = rootView.findViewById(id);
      if (iconFrame == null) {
        break missingId;
      }

      // Casts rootView again; both casts yield the same object that is passed as
      // conversationsListRow.
      return new ConversationListItemBinding((RelativeLayout) rootView, checkmark,
          conversationArchived, conversationListRowInfo, conversationMuted, conversationsListRow,
          conversationsListRowLine1, conversationsListRowName, conversationsListRowSubject,
          conversationsListRowTimestamp, iconAvatar, iconFrame);
    }
    // Turns the failed id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
