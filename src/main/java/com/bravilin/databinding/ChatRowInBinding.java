/*
 * Wraps a chat row layout with a RelativeLayout root and gives callers all twenty-three of its
 * child text, image, checkbox, progress and layout views as final fields. inflate creates the tree
 * unattached, adds it to the parent if asked, then calls bind. bind looks up each child by ID in a
 * fixed order and constructs the binding only when every lookup succeeds. Otherwise it throws a
 * NullPointerException naming the first missing ID in that order, so a partly bound object never
 * exists. The constructor sets the fields once, and they never change.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class ChatRowInBinding {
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
  public final TextView chatRowAckInfo;

  @NonNull
  public final ImageView chatRowAttachmentBorder;

  /**
   * A child LinearLayout found by ID, separate from the RelativeLayout root held in rootView.
   */
  @NonNull
  public final LinearLayout chatRowIn;

  @NonNull
  public final CheckBox chatRowInAck;

  @NonNull
  public final LinearLayout chatRowInAckPanel;

  @NonNull
  public final ImageView chatRowInAttachmentThumbnailImage;

  @NonNull
  public final LinearLayout chatRowInInfoStatusMsg;

  @NonNull
  public final TextView chatRowInMessage;

  @NonNull
  public final TextView chatRowInPriority;

  @NonNull
  public final ProgressBar chatRowInProgress;

  @NonNull
  public final TextView chatRowInSenderName;

  @NonNull
  public final ConstraintLayout chatRowInSummary;

  @NonNull
  public final TextView chatRowTime;

  @NonNull
  public final ImageView checkMarkSend;

  @NonNull
  public final ImageView checkMarkView;

  @NonNull
  public final TextView deliveredReadCountLabel;

  /**
   * Typed with the rounded image library's class. The lookup below casts to it, so a view of
   * another class under this ID throws ClassCastException.
   */
  @NonNull
  public final RoundedImageView iconAvatar;

  @NonNull
  public final LinearLayout messageInfoLay;

  @NonNull
  public final TextView qliqAssistedHint;

  /**
   * Private, so callers get instances only through bind or inflate. Those guarantee that every
   * argument is a view already found in the same tree.
   */
  private ChatRowInBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout attachmentPanel, @NonNull TextView attachmentThumbnailFile,
      @NonNull TextView attachmentThumbnailInfo, @NonNull FrameLayout attachmentThumbnailLay,
      @NonNull TextView chatRowAckInfo, @NonNull ImageView chatRowAttachmentBorder,
      @NonNull LinearLayout chatRowIn, @NonNull CheckBox chatRowInAck,
      @NonNull LinearLayout chatRowInAckPanel,
      @NonNull ImageView chatRowInAttachmentThumbnailImage,
      @NonNull LinearLayout chatRowInInfoStatusMsg, @NonNull TextView chatRowInMessage,
      @NonNull TextView chatRowInPriority, @NonNull ProgressBar chatRowInProgress,
      @NonNull TextView chatRowInSenderName, @NonNull ConstraintLayout chatRowInSummary,
      @NonNull TextView chatRowTime, @NonNull ImageView checkMarkSend,
      @NonNull ImageView checkMarkView, @NonNull TextView deliveredReadCountLabel,
      @NonNull RoundedImageView iconAvatar, @NonNull LinearLayout messageInfoLay,
      @NonNull TextView qliqAssistedHint) {
    this.rootView = rootView;
    this.attachmentPanel = attachmentPanel;
    this.attachmentThumbnailFile = attachmentThumbnailFile;
    this.attachmentThumbnailInfo = attachmentThumbnailInfo;
    this.attachmentThumbnailLay = attachmentThumbnailLay;
    this.chatRowAckInfo = chatRowAckInfo;
    this.chatRowAttachmentBorder = chatRowAttachmentBorder;
    this.chatRowIn = chatRowIn;
    this.chatRowInAck = chatRowInAck;
    this.chatRowInAckPanel = chatRowInAckPanel;
    this.chatRowInAttachmentThumbnailImage = chatRowInAttachmentThumbnailImage;
    this.chatRowInInfoStatusMsg = chatRowInInfoStatusMsg;
    this.chatRowInMessage = chatRowInMessage;
    this.chatRowInPriority = chatRowInPriority;
    this.chatRowInProgress = chatRowInProgress;
    this.chatRowInSenderName = chatRowInSenderName;
    this.chatRowInSummary = chatRowInSummary;
    this.chatRowTime = chatRowTime;
    this.checkMarkSend = checkMarkSend;
    this.checkMarkView = checkMarkView;
    this.deliveredReadCountLabel = deliveredReadCountLabel;
    this.iconAvatar = iconAvatar;
    this.messageInfoLay = messageInfoLay;
    this.qliqAssistedHint = qliqAssistedHint;
  }

  /**
   * Returns the RelativeLayout that inflate created or that the caller passed to bind.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRowInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatRowInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent, if given, only supplies layout parameters.
    // Attaching is done separately below.
    View root = inflater.inflate(R.layout.chat_row_in, parent, false);
    if (attachToParent) {
      // Runs only when requested. A null parent here throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatRowInBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the failing ID.
    // Success returns from inside the block, so the code after it runs only on failure.
    missingId: {
      // The lookup order decides what gets reported. If both attachment_panel and chat_row_time
      // are missing, only attachment_panel is named, because it is checked first.
      id = R.id.attachment_panel;
      RelativeLayout attachmentPanel = (RelativeLayout) rootView.findViewById(id);
      if (attachmentPanel == null) {
        break missingId;
      }

      id = R.id.attachment_thumbnail_file;
      TextView attachmentThumbnailFile = (TextView) rootView.findViewById(id);
      if (attachmentThumbnailFile == null) {
        break missingId;
      }

      id = R.id.attachment_thumbnail_info;
      TextView attachmentThumbnailInfo = (TextView) rootView.findViewById(id);
      if (attachmentThumbnailInfo == null) {
        break missingId;
      }

      id = R.id.attachment_thumbnail_lay;
      // The cast assumes a FrameLayout. A different container under this ID throws
      // ClassCastException instead of the missing-view message.
      FrameLayout attachmentThumbnailLay = (FrameLayout) rootView.findViewById(id);
      if (attachmentThumbnailLay == null) {
        break missingId;
      }

      id = R.id.chat_row_ack_info;
      TextView chatRowAckInfo = (TextView) rootView.findViewById(id);
      if (chatRowAckInfo == null) {
        break missingId;
      }

      id = R.id.chat_row_attachment_border;
      ImageView chatRowAttachmentBorder = (ImageView) rootView.findViewById(id);
      if (chatRowAttachmentBorder == null) {
        break missingId;
      }

      // findViewById searches the root and all its descendants, so this ID can sit at any depth.
      // It must not match the root, because the root is a RelativeLayout and the cast would fail.
      id = R.id.chat_row_in;
      LinearLayout chatRowIn = (LinearLayout) rootView.findViewById(id);
      if (chatRowIn == null) {
        break missingId;
      }

      id = R.id.chat_row_in_ack;
      CheckBox chatRowInAck = (CheckBox) rootView.findViewById(id);
      if (chatRowInAck == null) {
        break missingId;
      }

      // The acknowledgement panel is looked up by its own ID, unlike the quick message panel,
      // where the panel field is the root itself.
      id = R.id.chat_row_in_ack_panel;
      LinearLayout chatRowInAckPanel = (LinearLayout) rootView.findViewById(id);
      if (chatRowInAckPanel == null) {
        break missingId;
      }

      id = R.id.chat_row_in_attachment_thumbnail_image;
      ImageView chatRowInAttachmentThumbnailImage = (ImageView) rootView.findViewById(id);
      if (chatRowInAttachmentThumbnailImage == null) {
        break missingId;
      }

      id = R.id.chat_row_in_info_status_msg;
      LinearLayout chatRowInInfoStatusMsg = (LinearLayout) rootView.findViewById(id);
      if (chatRowInInfoStatusMsg == null) {
        break missingId;
      }

      id = R.id.chat_row_in_message;
      TextView chatRowInMessage = (TextView) rootView.findViewById(id);
      if (chatRowInMessage == null) {
        break missingId;
      }

      id = R.id.chat_row_in_priority;
      TextView chatRowInPriority = (TextView) rootView.findViewById(id);
      if (chatRowInPriority == null) {
        break missingId;
      }

      id = R.id.chat_row_in_progress;
      ProgressBar chatRowInProgress = (ProgressBar) rootView.findViewById(id);
      if (chatRowInProgress == null) {
        break missingId;
      }

      id = R.id.chat_row_in_sender_name;
      TextView chatRowInSenderName = (TextView) rootView.findViewById(id);
      if (chatRowInSenderName == null) {
        break missingId;
      }

      id = R.id.chat_row_in_summary;
      // Casts to the androidx ConstraintLayout, so the layout must use that class under this ID.
      ConstraintLayout chatRowInSummary = (ConstraintLayout) rootView.findViewById(id);
      if (chatRowInSummary == null) {
        break missingId;
      }

      id = R.id.chat_row_time;
      TextView chatRowTime = (TextView) rootView.findViewById(id);
      if (chatRowTime == null) {
        break missingId;
      }

      id = R.id.check_mark_send;
      ImageView checkMarkSend = (ImageView) rootView.findViewById(id);
      if (checkMarkSend == null) {
        break missingId;
      }

      id = R.id.check_mark_view;
      ImageView checkMarkView = (ImageView) rootView.findViewById(id);
      if (checkMarkView == null) {
        break missingId;
      }

      id = R.id.delivered_read_count_label;
      TextView deliveredReadCountLabel = (TextView) rootView.findViewById(id);
      if (deliveredReadCountLabel == null) {
        break missingId;
      }

      id = R.id.icon_avatar;
      // Casts to the rounded image class declared for iconAvatar, not to the platform ImageView.
      RoundedImageView iconAvatar = (RoundedImageView) rootView.findViewById(id);
      if (iconAvatar == null) {
        break missingId;
      }

      id = R.id.message_info_lay;
      LinearLayout messageInfoLay = (LinearLayout) rootView.findViewById(id);
      if (messageInfoLay == null) {
        break missingId;
      }

      // This is the last lookup. The return below is reached only if all twenty-three lookups
      // returned non-null views.
      id = R.id.qliq_assisted_hint;
      TextView qliqAssistedHint = (TextView) rootView.findViewById(id);
      if (qliqAssistedHint == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every child is found. A root of another type
      // throws ClassCastException rather than the missing-view message.
      return new ChatRowInBinding((RelativeLayout) rootView, attachmentPanel, attachmentThumbnailFile,
          attachmentThumbnailInfo, attachmentThumbnailLay, chatRowAckInfo, chatRowAttachmentBorder,
          chatRowIn, chatRowInAck, chatRowInAckPanel, chatRowInAttachmentThumbnailImage,
          chatRowInInfoStatusMsg, chatRowInMessage, chatRowInPriority, chatRowInProgress,
          chatRowInSenderName, chatRowInSummary, chatRowTime, checkMarkSend, checkMarkView,
          deliveredReadCountLabel, iconAvatar, messageInfoLay, qliqAssistedHint);
    }
    // For example, if every view except check_mark_view is found, id holds that ID and the message
    // ends with the package name followed by :id/check_mark_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
