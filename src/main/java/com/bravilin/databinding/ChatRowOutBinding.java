/*
 * Holds typed references to the views of the chat_row_out layout so callers can reach each one
 * without repeated lookups. Either inflate overload creates the layout and passes its root to
 * bind; bind can also be called directly on a tree inflated elsewhere. bind looks up all 26 child
 * views by ID, casts the root to RelativeLayout and hands everything to the private constructor.
 * The fields are final and set once, so a binding stays tied to the one view tree it was built
 * from. A layout lacking any expected ID fails at bind time rather than at first use.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class ChatRowOutBinding {
  /**
   * Root of the bound tree, exposed through getRoot; bind casts it to RelativeLayout before
   * storing it, so it is never another layout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout attachmentPanel;

  @NonNull
  public final TextView attachmentThumbnailFile;

  @NonNull
  public final TextView attachmentThumbnailInfo;

  @NonNull
  public final FrameLayout attachmentThumbnailLay;

  @NonNull
  public final ImageView avatarErrorMark;

  @NonNull
  public final ProgressBar avatarLoading;

  @NonNull
  public final RelativeLayout charRowOutPanel;

  @NonNull
  public final ImageView chatRowAttachmentBorder;

  @NonNull
  public final ImageView chatRowAttachmentRecalled;

  @NonNull
  public final RelativeLayout chatRowOut;

  @NonNull
  public final TextView chatRowOutAckPanel;

  @NonNull
  public final ImageView chatRowOutAttachmentThumbnailImage;

  @NonNull
  public final RelativeLayout chatRowOutInfo;

  @NonNull
  public final LinearLayout chatRowOutInfoStatusMsg;

  @NonNull
  public final TextView chatRowOutMessage;

  @NonNull
  public final TextView chatRowOutPriority;

  @NonNull
  public final ProgressBar chatRowOutProgress;

  @NonNull
  public final TextView chatRowOutSenderName;

  @NonNull
  public final LinearLayout chatRowOutSummary;

  @NonNull
  public final TextView chatRowTime;

  @NonNull
  public final ImageView checkMarkSend;

  @NonNull
  public final ImageView checkMarkView;

  @NonNull
  public final TextView deliveredReadCountLabel;

  /**
   * Typed as the library's RoundedImageView rather than a plain ImageView, so the view under
   * icon_avatar must be that class or a subclass or the typed lookup in bind throws
   * ClassCastException.
   */
  @NonNull
  public final RoundedImageView iconAvatar;

  @NonNull
  public final LinearLayout messageInfoLay;

  @NonNull
  public final TextView qliqAssistedHint;

  /**
   * Private so instances come only from bind, which has already checked every argument against
   * null; the constructor itself stores references without validating them.
   */
  private ChatRowOutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout attachmentPanel, @NonNull TextView attachmentThumbnailFile,
      @NonNull TextView attachmentThumbnailInfo, @NonNull FrameLayout attachmentThumbnailLay,
      @NonNull ImageView avatarErrorMark, @NonNull ProgressBar avatarLoading,
      @NonNull RelativeLayout charRowOutPanel, @NonNull ImageView chatRowAttachmentBorder,
      @NonNull ImageView chatRowAttachmentRecalled, @NonNull RelativeLayout chatRowOut,
      @NonNull TextView chatRowOutAckPanel, @NonNull ImageView chatRowOutAttachmentThumbnailImage,
      @NonNull RelativeLayout chatRowOutInfo, @NonNull LinearLayout chatRowOutInfoStatusMsg,
      @NonNull TextView chatRowOutMessage, @NonNull TextView chatRowOutPriority,
      @NonNull ProgressBar chatRowOutProgress, @NonNull TextView chatRowOutSenderName,
      @NonNull LinearLayout chatRowOutSummary, @NonNull TextView chatRowTime,
      @NonNull ImageView checkMarkSend, @NonNull ImageView checkMarkView,
      @NonNull TextView deliveredReadCountLabel, @NonNull RoundedImageView iconAvatar,
      @NonNull LinearLayout messageInfoLay, @NonNull TextView qliqAssistedHint) {
    this.rootView = rootView;
    this.attachmentPanel = attachmentPanel;
    this.attachmentThumbnailFile = attachmentThumbnailFile;
    this.attachmentThumbnailInfo = attachmentThumbnailInfo;
    this.attachmentThumbnailLay = attachmentThumbnailLay;
    this.avatarErrorMark = avatarErrorMark;
    this.avatarLoading = avatarLoading;
    this.charRowOutPanel = charRowOutPanel;
    this.chatRowAttachmentBorder = chatRowAttachmentBorder;
    this.chatRowAttachmentRecalled = chatRowAttachmentRecalled;
    this.chatRowOut = chatRowOut;
    this.chatRowOutAckPanel = chatRowOutAckPanel;
    this.chatRowOutAttachmentThumbnailImage = chatRowOutAttachmentThumbnailImage;
    this.chatRowOutInfo = chatRowOutInfo;
    this.chatRowOutInfoStatusMsg = chatRowOutInfoStatusMsg;
    this.chatRowOutMessage = chatRowOutMessage;
    this.chatRowOutPriority = chatRowOutPriority;
    this.chatRowOutProgress = chatRowOutProgress;
    this.chatRowOutSenderName = chatRowOutSenderName;
    this.chatRowOutSummary = chatRowOutSummary;
    this.chatRowTime = chatRowTime;
    this.checkMarkSend = checkMarkSend;
    this.checkMarkView = checkMarkView;
    this.deliveredReadCountLabel = deliveredReadCountLabel;
    this.iconAvatar = iconAvatar;
    this.messageInfoLay = messageInfoLay;
    this.qliqAssistedHint = qliqAssistedHint;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout attributes that depend on a container are not turned into layout
   * parameters, and the row is left detached.
   */
  @NonNull
  public static ChatRowOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only to build layout parameters for the inflated root; attaching, when
   * asked, is done afterwards with addView, so a true attachToParent requires a non-null parent.
   */
  @NonNull
  public static ChatRowOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated row itself; with true, inflate would
    // return parent instead and bind would be handed the wrong tree.
    View root = inflater.inflate(R.layout.chat_row_out, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a view is missing the exception is thrown with the row
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ChatRowOutBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first one missing is reported by its resource name.
    int id;
    // The labeled block gives every failed lookup one exit: break skips the return and falls to
    // the throw below with id still holding the ID that was not found. For example, if
    // attachment_panel exists but attachment_thumbnail_file does not, id equals
    // R.id.attachment_thumbnail_file when the block is left.
    missingId: {
      // Lookups run in constructor-parameter order, so when several views are absent only the
      // first in this order is named.
      id = R.id.attachment_panel;
      RelativeLayout attachmentPanel = rootView.findViewById(id);
      if (attachmentPanel == null) {
        break missingId;
      }

      id = R.id.attachment_thumbnail_file;
      TextView attachmentThumbnailFile = rootView.findViewById(id);
      if (attachmentThumbnailFile == null) {
        break missingId;
      }

      id = R.id.attachment_thumbnail_info;
      TextView attachmentThumbnailInfo = rootView.findViewById(id);
      if (attachmentThumbnailInfo == null) {
        break missingId;
      }

      id = R.id.attachment_thumbnail_lay;
      FrameLayout attachmentThumbnailLay = rootView.findViewById(id);
      if (attachmentThumbnailLay == null) {
        break missingId;
      }

      id = R.id.avatar_error_mark;
      ImageView avatarErrorMark = rootView.findViewById(id);
      if (avatarErrorMark == null) {
        break missingId;
      }

      id = R.id.avatar_loading;
      ProgressBar avatarLoading = rootView.findViewById(id);
      if (avatarLoading == null) {
        break missingId;
      }

      id = R.id.char_row_out_panel;
      RelativeLayout charRowOutPanel = rootView.findViewById(id);
      if (charRowOutPanel == null) {
        break missingId;
      }

      id = R.id.chat_row_attachment_border;
      ImageView chatRowAttachmentBorder = rootView.findViewById(id);
      if (chatRowAttachmentBorder == null) {
        break missingId;
      }

      id = R.id.chat_row_attachment_recalled;
      ImageView chatRowAttachmentRecalled = rootView.findViewById(id);
      if (chatRowAttachmentRecalled == null) {
        break missingId;
      }

      // Looked up like any other ID; if rootView itself carries this ID, findViewById returns
      // rootView.
      id = R.id.chat_row_out;
      RelativeLayout chatRowOut = rootView.findViewById(id);
      if (chatRowOut == null) {
        break missingId;
      }

      id = R.id.chat_row_out_ack_panel;
      TextView chatRowOutAckPanel = rootView.findViewById(id);
      if (chatRowOutAckPanel == null) {
        break missingId;
      }

      id = R.id.chat_row_out_attachment_thumbnail_image;
      ImageView chatRowOutAttachmentThumbnailImage = rootView.findViewById(id);
      if (chatRowOutAttachmentThumbnailImage == null) {
        break missingId;
      }

      id = R.id.chat_row_out_info;
      RelativeLayout chatRowOutInfo = rootView.findViewById(id);
      if (chatRowOutInfo == null) {
        break missingId;
      }

      id = R.id.chat_row_out_info_status_msg;
      LinearLayout chatRowOutInfoStatusMsg = rootView.findViewById(id);
      if (chatRowOutInfoStatusMsg == null) {
        break missingId;
      }

      id = R.id.chat_row_out_message;
      TextView chatRowOutMessage = rootView.findViewById(id);
      if (chatRowOutMessage == null) {
        break missingId;
      }

      id = R.id.chat_row_out_priority;
      TextView chatRowOutPriority = rootView.findViewById(id);
      if (chatRowOutPriority == null) {
        break missingId;
      }

      id = R.id.chat_row_out_progress;
      ProgressBar chatRowOutProgress = rootView.findViewById(id);
      if (chatRowOutProgress == null) {
        break missingId;
      }

      id = R.id.chat_row_out_sender_name;
      TextView chatRowOutSenderName = rootView.findViewById(id);
      if (chatRowOutSenderName == null) {
        break missingId;
      }

      id = R.id.chat_row_out_summary;
      LinearLayout chatRowOutSummary = rootView.findViewById(id);
      if (chatRowOutSummary == null) {
        break missingId;
      }

      id = R.id.chat_row_time;
      TextView chatRowTime = rootView.findViewById(id);
      if (chatRowTime == null) {
        break missingId;
      }

      id = R.id.check_mark_send;
      ImageView checkMarkSend = rootView.findViewById(id);
      if (checkMarkSend == null) {
        break missingId;
      }

      id = R.id.check_mark_view;
      ImageView checkMarkView = rootView.findViewById(id);
      if (checkMarkView == null) {
        break missingId;
      }

      id = R.id.delivered_read_count_label;
      TextView deliveredReadCountLabel = rootView.findViewById(id);
      if (deliveredReadCountLabel == null) {
        break missingId;
      }

      id = R.id.icon_avatar;
      RoundedImageView iconAvatar = rootView.findViewById(id);
      if (iconAvatar == null) {
        break missingId;
      }

      id = R.id.message_info_lay;
      LinearLayout messageInfoLay = rootView.findViewById(id);
      if (messageInfoLay == null) {
        break missingId;
      }

      id = R.id.qliq_assisted_hint;
      TextView qliqAssistedHint = rootView.findViewById(id);
      if (qliqAssistedHint == null) {
        break missingId;
      }

      // Reached only when all 26 lookups succeeded; the cast throws ClassCastException if rootView
      // is not a RelativeLayout.
      return new ChatRowOutBinding((RelativeLayout) rootView, attachmentPanel,
          attachmentThumbnailFile, attachmentThumbnailInfo, attachmentThumbnailLay, avatarErrorMark,
          avatarLoading, charRowOutPanel, chatRowAttachmentBorder, chatRowAttachmentRecalled,
          chatRowOut, chatRowOutAckPanel, chatRowOutAttachmentThumbnailImage, chatRowOutInfo,
          chatRowOutInfoStatusMsg, chatRowOutMessage, chatRowOutPriority, chatRowOutProgress,
          chatRowOutSenderName, chatRowOutSummary, chatRowTime, checkMarkSend, checkMarkView,
          deliveredReadCountLabel, iconAvatar, messageInfoLay, qliqAssistedHint);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the message names
    // the view instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding instance exists at this point, so a failed bind leaves nothing partly
    // constructed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
