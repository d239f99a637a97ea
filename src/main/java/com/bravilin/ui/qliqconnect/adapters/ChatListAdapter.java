/*
 * Renders a chat conversation in a RecyclerView as three kinds of rows: incoming messages,
 * outgoing messages and event markers. getItemViewType chooses the kind from the message type and
 * sender, and onCreateViewHolder inflates the matching layout. onBindViewHolder sends markers to
 * fillMarker and outgoing rows straight to fillMessage. Incoming rows go through setInView, which
 * also tints the bubble, schedules read marking, wires the acknowledge checkbox and sizes the
 * bubble before calling fillMessage. The rows share a backing message list, a selection set and a
 * cache of sender users. Read marking casts the context to ChatActivity, so unread incoming rows
 * need the adapter to be built with that activity.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.qliqconnect.ChatEventHelper;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.qliqconnect.AttachmentViewerActivity;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.Helper;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.PhoneUtils;
import com.bravilin.utils.SmileyParser;
import com.bravilin.utils.UnixTimestamp;
import com.bravilin.utils.UriPathUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ChatListAdapter.class.getSimpleName();
    /**
     * getItemViewType returns 0 or 1 only for NORMAL messages, choosing by whether the current
     * user sent them; every other message, and any missing position, gets the event type 2.
     */
    public static final int VIEW_TYPE_IN = 0;
    public static final int VIEW_TYPE_OUT = 1;
    private static final int VIEW_TYPE_EVENT = 2;

    /**
     * Both formats are built with the default locale and time zone and are used only by
     * stringWithTimeAndDate.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat fmtTime = new SimpleDateFormat("h:mm a");
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat fmtDate = new SimpleDateFormat("MMM dd");
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final ThumbnailImageOnClickListener mThumbnailImageOnClickListener = new ThumbnailImageOnClickListener();
    /**
     * Upper bound in pixels for an incoming bubble's width. For example, a 1080 px display with 78
     * dp converting to 234 px gives a cap of 846 px.
     */
    private final int mMaxWidth;
    /**
     * These paints are never drawn with; setInView only measures text with them at 19 dp
     * (message), 14 dp (sender) and 12 dp (time) to estimate how wide a bubble must be.
     */
    private final Paint paintText;
    private final Paint paintSender;
    private final Paint paintDate;
    private final PhoneUtils.ActionModeListener actionModeListener;
    /**
     * Cache of sender lookups keyed by user id, filled on first bind of each sender. A null lookup
     * result is cached too, and nothing in this adapter removes entries, including clear().
     */
    private final HashMap<String, QliqUser> mUsersMap = new HashMap<>();
    /**
     * Passed to ChatEventHelper when event markers are turned into text.
     */
    public boolean isCareChannel = false;
    private final ItemClickListener clickListener;
    /**
     * Messages picked in batch selection. toggleSelection flips membership and fillMessage reads
     * it to set each row's selected state. Membership depends on ChatMessage equality and hashing.
     */
    private final Set<ChatMessage> batchSelected = Collections.synchronizedSet(new HashSet<ChatMessage>());
    /**
     * Added on top of the measured content width before the result is capped at mMaxWidth.
     */
    private final int paddingText;
    /**
     * Backing list in display order. addItem inserts at index 0 and addItems appends at the end.
     */
    private final List<ChatMessage> mListObjects = new ArrayList<>();

    public ChatListAdapter(Context context,
                    ItemClickListener clickListener,
                    PhoneUtils.ActionModeListener actionModeListener) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        this.actionModeListener = actionModeListener;
        this.clickListener = clickListener;
        mMaxWidth = Helper.getDisplayWidth(getContext()) - Helper.convertDpToPixel(78, getContext().getResources());
        paintText = new Paint();
        paintText.setTextSize(Helper.convertDpToPixel(19, getContext().getResources()));
        paintSender = new Paint();
        paintSender.setTextSize(Helper.convertDpToPixel(14, getContext().getResources()));
        paintDate = new Paint();
        paintDate.setTextSize(Helper.convertDpToPixel(12, getContext().getResources()));
        // extra padding between time and end of sender
        paddingText = Helper.convertDpToPixel(40, getContext().getResources());
    }

    /**
     * Derives the delivery and read text and the visibility of both check marks for one message
     * row. Incoming messages only get their status container hidden. Group messages with a
     * positive recipient count are judged from the recipient counters, and all others from the
     * single delivery status. A final pass overrides the result for messages that are still
     * sending or were recalled.
     */
    private void configureStatusIndicators(final ViewHolderMessage holder, ChatMessage chatMessage) {
        if (holder.infoStatusMsg == null) {
            return;
        }

        if (!chatMessage.isSentByUser()) {
            holder.infoStatusMsg.setVisibility(View.GONE);
            return;
        }

        String message = "";
        String readMessage = "";

        int messageCheckMarkSendVisibility = View.GONE;
        int messageCheckMarkVisibility = View.GONE;
        int messageStatusVisibility = View.VISIBLE;

        boolean isSendingStatus = false;

        // These are boxed Integers. The comparisons below unbox them, while equals compares their
        // values.
        Integer totalRecipientCount = chatMessage.totalRecipientCount;
        Integer deliveredRecipientCount = chatMessage.deliveredRecipientCount;
        Integer openedRecipientCount = chatMessage.openedRecipientCount;

        // Recipients that opened the message count as delivered as well
        if (deliveredRecipientCount < openedRecipientCount) {
            deliveredRecipientCount = openedRecipientCount;
        }

        holder.infoStatusMsgLabel.setText("");

        // Group counting applies only when there is at least one recipient and the conversation is
        // a group. Otherwise the message's own delivery state decides the display.
        if (totalRecipientCount > 0 && chatMessage.isGroupConversation()) {
            boolean isAllMessagesRead = openedRecipientCount.equals(totalRecipientCount);

            // Example: total 5 and delivered 3 (after raising it to opened) gives the "3 of 5"
            // style delivered text with no send check. Delivered equal to total shows the send
            // check and, unless everyone has read it, the plain delivered text.
            if (deliveredRecipientCount >= totalRecipientCount) {
                if (deliveredRecipientCount.equals(totalRecipientCount)) {
                    if (!isAllMessagesRead) {
                        message = getContext().getString(R.string.msg_delivered);
                        messageCheckMarkSendVisibility = View.VISIBLE;
                        messageStatusVisibility = View.VISIBLE;
                    } else {
                        // do not show anything if all are read (message updated below)
                        messageCheckMarkSendVisibility = View.VISIBLE;
                        messageStatusVisibility = View.GONE;
                    }
                } else {
                    // cases for deliveredRecipientCount > totalRecipientCount not handled
                    messageCheckMarkSendVisibility = View.GONE;
                    messageStatusVisibility = View.GONE;
                }
            } else {
                // case when some are not yet delivered
                message = getContext().getString(R.string.msg_delivered_with_count, Integer.toString(deliveredRecipientCount), Integer.toString(totalRecipientCount));
                messageCheckMarkSendVisibility = View.GONE;
                messageStatusVisibility = View.VISIBLE;
            }

            // update messages read by all
            if (openedRecipientCount < totalRecipientCount) {
                readMessage = getContext().getString(R.string.msg_read_with_count, Integer.toString(openedRecipientCount), Integer.toString(totalRecipientCount));
                messageCheckMarkVisibility = View.GONE;
                messageStatusVisibility = View.VISIBLE;
            } else if (isAllMessagesRead) {
                readMessage = getContext().getString(R.string.msg_read);
                messageCheckMarkVisibility = View.VISIBLE;
                messageStatusVisibility = View.VISIBLE;
            }
        } else if (chatMessage.isDelivered()) {
            message = chatMessage.statusString();
            messageCheckMarkSendVisibility = View.VISIBLE;
            messageCheckMarkVisibility = View.GONE;
            messageStatusVisibility = View.VISIBLE;
        } else if (chatMessage.deliveryStatus == 298) {
            readMessage = getContext().getString(R.string.msg_read);
            messageCheckMarkSendVisibility = View.VISIBLE;
            messageCheckMarkVisibility = View.VISIBLE;
            messageStatusVisibility = View.VISIBLE;
        } else {
            message = chatMessage.statusString();
            messageCheckMarkSendVisibility = View.GONE;
            messageCheckMarkVisibility = View.GONE;
            messageStatusVisibility = View.VISIBLE;
        }

        // A sending message, whether matched by its status text or by isSending, loses both check
        // marks whatever the branches above chose, and it flags the avatar spinner below. A
        // message recalled before it was sent is treated the same way.
        if (chatMessage.statusString().equals(getContext().getString(R.string.sending))
                || chatMessage.isSending()
                || chatMessage.recalledStatus == ChatMessage.RecalledStatus.RECALLED_AND_NOT_SENT) {
            messageCheckMarkSendVisibility = View.GONE;
            messageCheckMarkVisibility = View.GONE;
            isSendingStatus = true;
        }

        holder.infoStatusMsgCheckMarkSend.setVisibility(messageCheckMarkSendVisibility);
        holder.infoStatusMsgCheckMarkView.setVisibility(messageCheckMarkVisibility);
        holder.infoStatusMsgLabel.setVisibility(messageStatusVisibility);
        boolean isDeliveryStatus = !TextUtils.isEmpty(message);
        boolean isReadStatus = !TextUtils.isEmpty(readMessage);
        // When both parts exist they are joined through the msg_status_text format; otherwise
        // whichever part is non-empty is shown.
        if (isDeliveryStatus && isReadStatus)
            holder.infoStatusMsgLabel.setText(getContext().getString(R.string.msg_status_text, message, readMessage));
        else
            holder.infoStatusMsgLabel.setText(TextUtils.isEmpty(message) ? readMessage : message);

        // The whole status row follows the label's visibility, so a hidden label also hides both
        // check marks with it.
        holder.infoStatusMsg.setVisibility(messageStatusVisibility);

        // Show progress bar on avatar view while sending
        if (holder.avatarLoading != null) {
            holder.avatar.setVisibility(isSendingStatus ? View.GONE : View.VISIBLE);
            holder.avatarLoading.setVisibility(isSendingStatus ? View.VISIBLE : View.GONE);
        }

        // The error mark is handled only for outgoing rows; incoming holders never assign
        // errorMark.
        if (holder instanceof ViewHolderOutMessage) {

            if (chatMessage.recalledStatus == ChatMessage.RecalledStatus.NOT_RECALLED) {
                // A message that is not recalled and is neither sending nor sent is treated as
                // failed. Its avatar and spinner are replaced by a tappable error mark.
                if (!chatMessage.isSending() && !chatMessage.isSent()) {
                    holder.errorMark.setVisibility(View.VISIBLE);
                    holder.avatar.setVisibility(View.GONE);
                    holder.avatarLoading.setVisibility(View.GONE);
                    // The listener reads the message from the tag when tapped, so after this
                    // holder is recycled a tap acts on the message bound most recently.
                    holder.errorMark.setTag(chatMessage);
                    holder.errorMark.setOnClickListener(v -> {
                        if (mContext instanceof ChatActivity) {
                            ((ChatActivity) getContext()).resendMessage((ChatMessage) v.getTag());
                            // Rebinds the row so the resent message's new sending state replaces
                            // the error mark.
                            notifyItemChanged(holder.getAdapterPosition());
                        } else if (mContext instanceof Activity) {
                            ((Activity) mContext).finish();
                        }
                    });
                } else {
                    holder.errorMark.setVisibility(View.GONE);
                }
            } else {
                holder.errorMark.setVisibility(View.GONE);
                // Replaces whatever status text was set earlier with the recalled text.
                holder.infoStatusMsgLabel.setText(getContext().getString(R.string.msg_recalled));
            }
        }
    }

    /**
     * Request building rendering view holder for marker item.
     *
     * @param msg    chat message to fill
     * @param holder view holder
     */
    private void fillMarker(ChatMessage msg, ViewHolderMarker holder) {
        // Event rows store the event in the message body; ChatEventHelper turns it into display
        // text, and the care-channel flag is passed along to that call.
        holder.messageText.setText(ChatEventHelper.eventToString(msg.message, isCareChannel));
        holder.messageDate.setText(msg.timestamp.toFormattedDate(true));
    }

    /**
     * Request building rendering view holder for message item.
     *
     * @param msg    chat message to fill
     * @param holder view holder
     */
    private void fillMessage(ChatMessage msg, final ViewHolderMessage holder) {
        final Context context = getContext();
        // Holders are reused, so the selected state is set on every bind rather than only when it
        // changes.
        holder.itemView.setSelected(batchSelected.contains(msg));

        holder.senderName.setVisibility(View.VISIBLE);
        if (msg.isSentByUser())
            holder.senderName.setText(context.getString(R.string.me));
        else
            holder.senderName.setText(msg.fromUserDisplayName);
        holder.messageText.setText(getSmiledText(msg.message));
        // The QliqAssist hint is shown only when replaceTelSpans returns true for this text.
        boolean result = PhoneUtils.replaceTelSpans(mContext, holder.messageText, actionModeListener);
        holder.qliqAssistedHint.setVisibility(result ? View.VISIBLE : View.GONE);

        // Strike-through is set or cleared on every bind because a recycled holder may still carry
        // the flag from a recalled message.
        if (msg.recalledStatus != ChatMessage.RecalledStatus.NOT_RECALLED) {
            holder.messageText.setPaintFlags(holder.messageText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.attachmentName.setPaintFlags(holder.messageText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.messageText.setPaintFlags(holder.messageText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.attachmentName.setPaintFlags(holder.messageText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Acknowledge messaging
        if (msg.ackRequired || msg.isAcked() || (msg.priority == ChatMessage.Priority.URGENT && msg.isSentByUser() && TextUtils.equals(msg.subject, "SOS!!!"))) {
            // Own messages only reach outgoing holders, whose ackPanel is cast to a TextView.
            // Branches for other senders use ackCheck and ackInfo, which only the incoming holder
            // assigns.
            if (msg.isAcked()) {
                if (msg.isSentByUser()) {
                    holder.ackPanel.setVisibility(View.VISIBLE);
                    ((TextView) holder.ackPanel).setText(context.getString(R.string.acknowledged));
                    ((TextView) holder.ackPanel).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_checked), null, null, null);
                } else { // show the panel, but not the checkbox
                    holder.ackPanel.setVisibility(View.VISIBLE);
                    holder.ackCheck.setVisibility(View.GONE);
                    holder.ackInfo.setVisibility(View.VISIBLE);
                }
            } else {
                // An unacknowledged incoming message gets an unchecked checkbox. The sender sees a
                // partial count such as "Acknowledged by 2 of 5" only when 0 < acked < total;
                // zero, or a count that reaches the total without isAcked, shows the
                // not-acknowledged text with no icon.
                holder.ackPanel.setVisibility(View.VISIBLE);
                if (!msg.isSentByUser()) {
                    holder.ackCheck.setVisibility(View.VISIBLE);
                    holder.ackInfo.setVisibility(View.GONE);
                    holder.ackCheck.setChecked(false);
                } else {
                    if (msg.ackedRecipientCount > 0 && msg
                            .ackedRecipientCount < msg.totalRecipientCount) {
                        ((TextView) holder.ackPanel).setText("Acknowledged by " + msg
                                .ackedRecipientCount + " of " + msg.totalRecipientCount);
                        ((TextView) holder.ackPanel).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_checked), null, null, null);
                    } else {
                        ((TextView) holder.ackPanel).setText(context.getString(R.string.not_acknowledged));
                        ((TextView) holder.ackPanel).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            }
        } else {
            holder.ackPanel.setVisibility(View.GONE);
        }

        configureStatusIndicators(holder, msg);

        // The time label uses the message's most recent event timestamp rather than a fixed send
        // time; a null timestamp gives an empty label.
        final UnixTimestamp timestamp = msg.recentEventTimestamp();
        holder.msgTime.setText(stringWithTimeAndDate(timestamp));

        if (msg.hasAttachment) {
            // Only the first attachment is displayed, and it may be null even when hasAttachment
            // is set.
            ChatMessageAttachment attach = msg.getFirstAttachment();
            holder.attachmentThumbnail.setVisibility(View.VISIBLE);
            holder.attachmentPanel.setVisibility(View.VISIBLE);
            String mime = null;
            if (attach != null) {
                mime = attach.mime;
                // Because && binds tighter than ||, any non-empty MIME value counts as usable.
                // Only a null or empty one reaches the file-extension lookup, which replaces it
                // when the platform map knows that extension.
                boolean mimeStatus = !TextUtils.isEmpty(mime) || MimeTypeMap.getSingleton().hasMimeType(mime) && (MediaUtils.isImage(mime) || MediaUtils.isVideo(mime) || MediaUtils.isAudio(mime));
                if (!mimeStatus) {
                    final String extension = UriPathUtils.getExtension(attach.fileName);
                    final String retrievedMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (retrievedMime != null) {
                        mime = retrievedMime;
                    }
                }
            }

            Bitmap bitmap = null;

            if (attach != null) {
                // Audio thumbnails are decoded with the no-argument overload and all other types
                // with the 4.0f argument.
                if (MediaUtils.isAudio(mime)) {
                    bitmap = attach.getThumbnailBitmap();
                } else {
                    bitmap = attach.getThumbnailBitmap(4.0f);
                }
            }

            // Falls back to a bundled icon when no thumbnail can be decoded, including when there
            // is no attachment object at all.
            if (bitmap == null) {
                // if cannot decode thumbnail from data, use a default image
                if (attach != null)
                    Log.e(TAG, "Cannot decode bitmap thumbnail: " + attach.thumbnail);
                bitmap = getThumbForAttachment(attach);
            }

            holder.attachmentThumbnail.setImageBitmap(bitmap);
            holder.attachmentName.setText(attach != null ? attach.fileName : null);
            // The thumbnail carries the attachment as its default tag and the message under
            // R.id.new_message; ThumbnailImageOnClickListener reads both tags back.
            holder.attachmentThumbnail.setTag(attach);
            holder.attachmentThumbnail.setTag(R.id.new_message, msg);

            // The border and caption are updated only when the layout has a border view and the
            // MIME type is known. Images and videos get a type-specific border, and any other type
            // gets the generic file caption without a border.
            if (holder.attachmentBorder != null && !TextUtils.isEmpty(mime)) {
                holder.attachmentBorder.setVisibility(View.GONE);
                holder.attachmentInfo.setVisibility(View.VISIBLE);
                if (MediaUtils.isImage(mime)) {
                    holder.attachmentBorder.setVisibility(View.VISIBLE);
                    holder.attachmentBorder.setImageResource(R.drawable.attach_image_border);
                    holder.attachmentInfo.setText(R.string.image_attached);
                } else if (MediaUtils.isVideo(mime)) {
                    holder.attachmentBorder.setVisibility(View.VISIBLE);
                    holder.attachmentBorder.setImageResource(R.drawable.attach_video_border);
                    holder.attachmentInfo.setText(R.string.video_attached);
                } else {
                    holder.attachmentInfo.setText(R.string.file_attached);
                }
            }

            // The progress bar is shown only for attachment status codes 1 or 2 with progress
            // inside 0..100; anything else hides it.
            if (attach != null && (attach.status == 2 || attach.status == 1) && (attach.progress <= 100 && attach.progress >= 0)) {
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setProgress(attach.progress);
            } else {
                holder.progress.setVisibility(View.INVISIBLE);
            }

            // attachmentRecalled exists only in the outgoing layout, so incoming rows never show
            // the recalled overlay.
            if (holder.attachmentRecalled != null) {
                if (msg.recalledStatus != ChatMessage.RecalledStatus.NOT_RECALLED) {
                    holder.attachmentRecalled.setVisibility(View.VISIBLE);
                    holder.attachmentBorder.setImageResource(R.drawable.attach_image_del_border);
                } else
                    holder.attachmentRecalled.setVisibility(View.GONE);
            }
        } else {
            // A row without an attachment clears every attachment view and the tag. This keeps a
            // recycled holder from showing a stale thumbnail, and the null tag makes the thumbnail
            // click listener do nothing.
            holder.attachmentPanel.setVisibility(View.GONE);
            holder.attachmentThumbnail.setVisibility(View.INVISIBLE);
            holder.progress.setVisibility(View.INVISIBLE);
            holder.attachmentThumbnail.setImageBitmap(null);
            holder.attachmentThumbnail.setTag(null);
            if (holder.attachmentBorder != null) {
                holder.attachmentBorder.setVisibility(View.GONE);
            }

            if (holder.attachmentRecalled != null) {
                holder.attachmentRecalled.setVisibility(View.GONE);
            }
        }

        // NORMAL hides the badge. Each of the other three known priorities sets its own background
        // and label; priority must not be null, since equals is called on it.
        if (msg.priority.equals(ChatMessage.Priority.NORMAL)) {
            holder.priority.setVisibility(View.GONE);
        } else {
            holder.priority.setVisibility(View.VISIBLE);
            if (msg.priority.equals(ChatMessage.Priority.FOR_YOUR_INFORMATION)) {
                holder.priority.setBackgroundResource(R.drawable.message_status_fyi);
                holder.priority.setText(R.string.priority_fyi);
            }
            if (msg.priority.equals(ChatMessage.Priority.AS_SOON_AS_POSSIBLE)) {
                holder.priority.setBackgroundResource(R.drawable.message_status_asap);
                holder.priority.setText(R.string.priority_asap);
            }
            if (msg.priority.equals(ChatMessage.Priority.URGENT)) {
                holder.priority.setBackgroundResource(R.drawable.message_status_urgent);
                holder.priority.setText(R.string.priority_urgent);
            }
        }

        QliqUser qliqUser;
        // The first bind for a sender reads the user from QliqUserDAO and later binds reuse the
        // cached value, including a cached null.
        if (mUsersMap.containsKey(msg.fromUserId)) {
            qliqUser = mUsersMap.get(msg.fromUserId);
        } else {
            qliqUser = QliqUserDAO.getUserWithId(msg.fromUserId);
            mUsersMap.put(msg.fromUserId, qliqUser);
        }

        // A known user gets their avatar URL with a letter fallback; an unknown sender gets
        // letters from the display name, or the group default image when the name is empty.
        if (qliqUser != null) {
            AvatarLetterUtils.setQliqUserAvatar(holder.avatar, qliqUser.avatarUrl, msg.fromUserDisplayName);
        } else if (TextUtils.isEmpty(msg.fromUserDisplayName)) {
            holder.avatar.setImageDrawable(null);
            holder.avatar.setImageResource(R.drawable.group_default_avatar);
        } else {
            AvatarLetterUtils.setQliqUserAvatar(holder.avatar, null, msg.fromUserDisplayName);
        }
    }

    private Context getContext() {
        return mContext;
    }

    private static CharSequence getSmiledText(String text) {
        // Returns the text with emoticon spans added by the shared SmileyParser instance.
        return SmileyParser.getInstance().addSmileySpans(text);
    }

    /**
     * A resource icon chosen from the attachment's MIME type and file name, or the
     * unsupported-file icon when there is no attachment.
     */
    private Bitmap getThumbForAttachment(ChatMessageAttachment attach) {
        if (attach != null) {
            return MediaUtils.getThumbnailFromResources(getContext(), attach.mime, attach.fileName, true);
        }

        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_received_unsupported_file);
    }

    /**
     * Inserts a batch at a position and notifies only that range, so the list can animate the
     * insert. Empty batches and positions outside 0..size are ignored, and any exception is logged
     * and dropped. Example: with 10 items, addItems of 3 inserts at 10 and notifies range (10, 3).
     */
    private void insertItems(List<ChatMessage> items, int position) {
        try {
            int itemCount = items.size();
            if (itemCount > 0 && position >= 0 && position <= mListObjects.size()) {
                mListObjects.addAll(position, items);
                notifyItemRangeInserted(position, itemCount);
            }
        } catch (Throwable t) {
            Log.e(TAG, t);
        }
    }

    /**
     * Persists the read state of an incoming message and triggers sending of the read status. It
     * does nothing while the chat screen is not resumed, is finishing or sits behind a lock
     * screen. Sending needs QliqService to be running with a connection; when either is missing,
     * the chat activity is closed. mContext must be a ChatActivity, since it is cast without a
     * check.
     */
    private void markMessageRead(final ChatMessage msg, final ViewHolderMessage holder) {
        if (msg.isRead()) return; // message is already marked as read

        if (!((ChatActivity)mContext).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            // If chat activity is not resumed do not send read status
            return;
        }

        if (((ChatActivity)mContext).isFinishing()) {
            // If chat activity is finishing do not send read status
            return;
        }

        // Check screen lock status, read status is only marked while the device is unlocked
        KeyguardManager myKM = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardLocked = false;
        try {
            // isKeyguardLocked exists only from API 16. Any failure while calling it leaves the
            // device treated as unlocked, and the restricted-input check below still applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                isKeyguardLocked = myKM.isKeyguardLocked();
            }
        } catch (Throwable e) {
        }
        if (myKM.inKeyguardRestrictedInputMode() || isKeyguardLocked) {
            // Stop marking as read while the screen is locked
            Log.i(TAG, "Setting Read status skipped since in keyguardRestrictedInputMode");
            return;
        }

        AsyncManager.getInstance().execute(() -> {
            if (QliqConnect.saveMessageAsRead(msg)) {
                Log.i(TAG, "saveMessageAsRead for uuid: " + msg.getUuid());
                if (QliqService.isRunning()) {

                    QliqConnect qliqConnect = QliqService.getInstance().getConnect();
                    if (qliqConnect != null) {
                        qliqConnect.startSending();
                    } else {
                        Log.e(TAG, "qliqConnect == null, skipping sending READ_STATUS");
                        ((ChatActivity) mContext).finish();
                    }
                } else {
                    Log.e(TAG, "QliqService not started, skipping sending READ_STATUS");
                    ((ChatActivity) mContext).finish();
                }

                // View.postDelayed runs the runnable on the view's UI thread, whichever thread
                // AsyncManager used. The 3 second delay gives the status time to update before the
                // row is rebound.
                holder.linearLayout.postDelayed(() -> {
                    if (((ChatActivity) this.mContext).isFinishing()) {
                        return;
                    }
                    notifyItemChanged(holder.getAdapterPosition()); // force update status indicators
                }, 3000);
            } else {
                Log.e(TAG, String.format(Locale.US, "Save message as read error %d", msg.messageId));
            }
        });
    }

    /**
     * Request building rendering view holder for message received item.
     *
     * @param msg    chat message to fill
     * @param holder view holder
     */
    private void setInView(final ChatMessage msg, final ViewHolderMessage holder) {
        // set data to holder
        holder.ackCheck.setTag(holder);
        // The read flag is taken before fillMessage and before the delayed read marking, so this
        // bind shows the unread (blue) bubble until a later rebind.
        boolean read = msg.isRead();
        // Keep paddings across the background change
        int paddingLeft = holder.linearLayout.getPaddingLeft();
        int paddingRight = holder.linearLayout.getPaddingRight();
        int paddingTop = holder.linearLayout.getPaddingTop();
        int paddingBottom = holder.linearLayout.getPaddingBottom();
        // setBackgroundResource can replace the view's padding with the new drawable's, which is
        // why the padding is read first and written back after.
        holder.linearLayout.setBackgroundResource(!read ? R.drawable.bg_bubble_left_blue : R.drawable.bg_bubble_left_gray);
        holder.linearLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        if (!read) {
            // Mark the message as read after a short delay
            holder.linearLayout.postDelayed(() -> markMessageRead(msg, holder), 500);
        }

        fillMessage(msg, holder);//Fill message

        View ackPanel = holder.ackPanel;
        ackPanel.setTag(holder);

        // The listener is replaced on every bind so it captures the message now bound.
        // fillMessage's setChecked(false) runs before this replacement, which is harmless because
        // only a checked state triggers any work.
        CheckBox checkBox = holder.itemView.findViewById(R.id.chat_row_in_ack);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // When there is no service instance, or sending fails, the box is unchecked again so
            // the user can retry. That uncheck re-enters this listener with false and does
            // nothing.
            if (isChecked) {
                try {
                    QliqService qliqService = QliqService.getInstance();
                    if (qliqService != null) {
                        qliqService.getConnect().sendAck(msg);
                        ackPanel.setVisibility(View.GONE);
                    } else {
                        buttonView.setChecked(false);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    buttonView.setChecked(false);
                }
            }
        });

        //Adjust width, based on the message length
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.group.getLayoutParams();
        if (layoutParams != null) {
            float senderLength = paintSender.measureText(holder.senderName.getText().toString());
            float msgLength = paintDate.measureText(holder.msgTime.getText().toString());
            //Get padding between elements
            int padding = Helper.convertDpToPixel(30, getContext().getResources());
            //Get total width between sender + date + region between
            int totalWidth = (int) (senderLength + msgLength + padding);
            //Get message length
            int textWidth = (int) paintText.measureText(holder.messageText.getText().toString());
            //If message + space between is wider we'll set it width instead
            totalWidth = Math.max(totalWidth, textWidth);
            //Set width to a group
            layoutParams.width = Math.min(mMaxWidth, (totalWidth + paddingText));

            holder.group.setLayoutParams(layoutParams);
        }
    }

    /**
     * Formats as a leading space, a short month with two-digit day, another space and a 12-hour
     * time with its AM/PM marker. A null timestamp gives an empty string.
     */
    private String stringWithTimeAndDate(UnixTimestamp timestamp) {
        if (timestamp == null)
            return "";
        Date date = new Date(timestamp.getTimeInMillis());
        return " " + fmtDate.format(date) + " " + fmtTime.format(date);
    }

    /**
     * Single messages go to the top of the list at index 0.
     */
    public void addItem(ChatMessage item) {
        List<ChatMessage> list = new ArrayList<>();
        list.add(item);
        insertItems(list, 0);
    }

    /**
     * Appends the batch after the last current item.
     */
    public void addItems(List<ChatMessage> items) {
        insertItems(items, getItemCount());
    }

    /**
     * Only the message list is emptied; the selection set and the user cache are kept.
     */
    public void clear() {
        mListObjects.clear();
        notifyDataSetChanged();
    }

    /**
     * No notification is sent, so rows keep their highlight until they are next bound.
     */
    public void clearSelection() {
        batchSelected.clear();
    }

    /**
     * Returns null instead of throwing for any position outside the list. This includes the -1
     * that getAdapterPosition reports for a holder no longer bound.
     */
    public ChatMessage getItem(int position) {
        if (position >= 0 && position < mListObjects.size()) {
            return mListObjects.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return mListObjects.size();
    }

    @Override
    public int getItemViewType(int position) {
        final ChatMessage item = getItem(position);
        if (item != null && item.type == ChatMessage.Type.NORMAL)
            return item.isSentByUser() ? VIEW_TYPE_OUT : VIEW_TYPE_IN;
        else
            return VIEW_TYPE_EVENT;
    }

    /**
     * Returns a copy, so later toggles do not change a set already handed out, and callers cannot
     * modify it.
     */
    public Set<ChatMessage> getSelectedItems() {
        return Collections.unmodifiableSet(new HashSet<>(batchSelected));
    }

    /**
     * Outgoing rows skip setInView, so they get no bubble tint, read marking, ack listener or
     * width adjustment. The fallback holder from onCreateViewHolder matches no branch and stays
     * empty.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ChatMessage item = getItem(position);
        if (holder instanceof ViewHolderMarker) {
            fillMarker(item, (ViewHolderMarker) holder);
        } else if (holder instanceof ViewHolderOutMessage) {
            fillMessage(item, (ViewHolderOutMessage) holder);
        } else if (holder instanceof ViewHolderInMessage) {
            setInView(item, (ViewHolderInMessage) holder);
        }
    }

    /**
     * Request to create view holder for proper item view type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns the three types handled here, so the empty fallback view
        // below is reached only for other view type values.
        if (viewType == VIEW_TYPE_EVENT) {
            return new ViewHolderMarker(mInflater.inflate(R.layout.chat_row_marker, parent, false));

        } else if (viewType == VIEW_TYPE_IN) {
            return new ViewHolderInMessage(mInflater.inflate(R.layout.chat_row_in, parent, false));

        } else if (viewType == VIEW_TYPE_OUT) {
            return new ViewHolderOutMessage(mInflater.inflate(R.layout.chat_row_out, parent, false));
        }

        // Fallback for unknown view types
        return new RecyclerView.ViewHolder(new View(mContext)) {
        };
    }

    /**
     * Ignores positions outside the list. A removed message stays in the selection set if it was
     * selected.
     */
    public void remove(int position) {
        if (position >= 0 && position < mListObjects.size()) {
            mListObjects.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Set.remove returns false when the message was absent, so one call flips membership. No row
     * is notified of the change.
     */
    public void toggleSelection(ChatMessage message) {
        if (!batchSelected.remove(message)) {
            batchSelected.add(message);
        }
    }

    /**
     * pos must be within the list, since List.set throws otherwise. Only that row is rebound.
     */
    public void updateItem(ChatMessage item, int pos) {
        mListObjects.set(pos, item);
        notifyItemChanged(pos);
    }

    /**
     * Holds the two text views of an event marker row.
     */
    private static class ViewHolderMarker extends RecyclerView.ViewHolder {
        final TextView messageText;
        final TextView messageDate;

        ViewHolderMarker(View view) {
            super(view);
            messageText = view.findViewById(R.id.chat_row_marker_text);
            messageDate = view.findViewById(R.id.chat_row_marker_date);
        }
    }

    /**
     * The outgoing layout provides the spinner, error mark and recalled overlay. ackCheck, ackInfo
     * and linearLayout stay null, which binding code for own messages never touches.
     */
    private class ViewHolderOutMessage extends ViewHolderMessage {

        private ViewHolderOutMessage(View convertView) {
            super(convertView);
            group = convertView.findViewById(R.id.chat_row_out);
            senderName = convertView.findViewById(R.id.chat_row_out_sender_name);
            messageText = convertView.findViewById(R.id.chat_row_out_message);
            msgTime = convertView.findViewById(R.id.chat_row_time);
            ackPanel = convertView.findViewById(R.id.chat_row_out_ack_panel);
            attachmentPanel = convertView.findViewById(R.id.attachment_panel);
            attachmentInfo = convertView.findViewById(R.id.attachment_thumbnail_info);
            attachmentName = convertView.findViewById(R.id.attachment_thumbnail_file);
            attachmentBorder = convertView.findViewById(R.id.chat_row_attachment_border);
            attachmentRecalled = convertView.findViewById(R.id.chat_row_attachment_recalled);
            attachmentThumbnail = convertView.findViewById(R.id.chat_row_out_attachment_thumbnail_image);
            attachmentThumbnail.setOnClickListener(mThumbnailImageOnClickListener);
            priority = convertView.findViewById(R.id.chat_row_out_priority);
            progress = convertView.findViewById(R.id.chat_row_out_progress);
            avatar = convertView.findViewById(R.id.icon_avatar);
            avatarLoading = convertView.findViewById(R.id.avatar_loading);
            errorMark = convertView.findViewById(R.id.avatar_error_mark);
            infoStatusMsg = convertView.findViewById(R.id.chat_row_out_info_status_msg);
            infoStatusMsgCheckMarkSend = convertView.findViewById(R.id.check_mark_send);
            infoStatusMsgCheckMarkView = convertView.findViewById(R.id.check_mark_view);
            infoStatusMsgLabel = convertView.findViewById(R.id.delivered_read_count_label);
            qliqAssistedHint = convertView.findViewById(R.id.qliq_assisted_hint);

            setMessageClickListener();
        }
    }

    /**
     * The incoming layout provides the acknowledge checkbox, its info view and the bubble
     * container. avatarLoading, errorMark and attachmentRecalled stay null, which is why binding
     * code checks or avoids them for incoming rows.
     */
    private class ViewHolderInMessage extends ViewHolderMessage {

        private ViewHolderInMessage(View convertView) {
            super(convertView);
            group = convertView.findViewById(R.id.chat_row_in);
            senderName = convertView.findViewById(R.id.chat_row_in_sender_name);
            messageText = convertView.findViewById(R.id.chat_row_in_message);
            msgTime = convertView.findViewById(R.id.chat_row_time);
            ackPanel = convertView.findViewById(R.id.chat_row_in_ack_panel);
            ackCheck = convertView.findViewById(R.id.chat_row_in_ack);
            ackInfo = convertView.findViewById(R.id.chat_row_ack_info);
            attachmentPanel = convertView.findViewById(R.id.attachment_panel);
            attachmentName = convertView.findViewById(R.id.attachment_thumbnail_file);
            attachmentInfo = convertView.findViewById(R.id.attachment_thumbnail_info);
            attachmentBorder = convertView.findViewById(R.id.chat_row_attachment_border);
            attachmentThumbnail = convertView.findViewById(R.id.chat_row_in_attachment_thumbnail_image);
            attachmentThumbnail.setOnClickListener(mThumbnailImageOnClickListener);
            priority = convertView.findViewById(R.id.chat_row_in_priority);
            progress = convertView.findViewById(R.id.chat_row_in_progress);
            avatar = convertView.findViewById(R.id.icon_avatar);
            linearLayout = convertView.findViewById(R.id.chat_row_in_summary);
            infoStatusMsg = convertView.findViewById(R.id.chat_row_in_info_status_msg);
            infoStatusMsgCheckMarkSend = convertView.findViewById(R.id.check_mark_send);
            infoStatusMsgCheckMarkView = convertView.findViewById(R.id.check_mark_view);
            infoStatusMsgLabel = convertView.findViewById(R.id.delivered_read_count_label);
            qliqAssistedHint = convertView.findViewById(R.id.qliq_assisted_hint);

            setMessageClickListener();
        }
    }

    /**
     * Field set shared by both message layouts; each subclass constructor fills the fields its
     * layout provides and leaves the rest null.
     */
    private class ViewHolderMessage extends RecyclerView.ViewHolder {
        TextView senderName;
        TextView messageText;
        TextView msgTime;
        ImageView attachmentBorder;
        ImageView attachmentRecalled;
        ImageView attachmentThumbnail;
        ViewGroup group;
        ViewGroup linearLayout;
        TextView priority;
        TextView attachmentInfo;
        TextView attachmentName;
        View attachmentPanel;
        View ackPanel;
        View ackInfo;
        CheckBox ackCheck;
        ProgressBar progress;
        public long messageId;
        public ImageView avatar;
        View avatarLoading;
        View errorMark;
        LinearLayout infoStatusMsg;
        ImageView infoStatusMsgCheckMarkSend;
        ImageView infoStatusMsgCheckMarkView;
        TextView infoStatusMsgLabel;
        TextView qliqAssistedHint;

        ViewHolderMessage(View convertView) {
            super(convertView);

            // The item is looked up when the click happens, so the handler sees whatever message
            // is now at this holder's position, or null if the holder is no longer bound.
            itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(getItem(getAdapterPosition()));
                }
            });

            itemView.setOnLongClickListener(v -> {
                if (clickListener != null) {
                    // While action mode is active a long press is passed on as a normal click;
                    // otherwise it is passed on as a long click. Returning true consumes the press
                    // either way.
                    if (actionModeListener.isActionMode()) {
                        clickListener.onItemClick(getItem(getAdapterPosition()));
                    } else {
                        clickListener.onItemLongClick(getItem(getAdapterPosition()));
                    }
                }

                return true;
            });
        }

        /**
         * Gives the message text the same click and long-click routing as the whole row, so
         * presses on the text still reach ItemClickListener.
         */
        void setMessageClickListener() {
            messageText.setOnLongClickListener(v -> {
                if (clickListener != null) {
                    if (actionModeListener.isActionMode()) {
                        clickListener.onItemClick(getItem(getAdapterPosition()));
                    } else {
                        clickListener.onItemLongClick(getItem(getAdapterPosition()));
                    }
                }

                return true;
            });

            messageText.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(getItem(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Opens the attachment viewer for a tapped thumbnail, using the two tags set in fillMessage.
     * Rows without an attachment and recalled messages are ignored, as is a tap while the activity
     * is in an invalid state; failures to start the viewer are logged.
     */
    private class ThumbnailImageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ChatMessageAttachment attach = (ChatMessageAttachment) view.getTag();
            ChatMessage msg = (ChatMessage) view.getTag(R.id.new_message);
            if (attach != null && msg.recalledStatus == ChatMessage.RecalledStatus.NOT_RECALLED) {
                try {
                    // Check if chat activity is destroyed or in the background before launching
                    if (BaseActivityUtils.hasInValidState(getContext())) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), AttachmentViewerActivity.class);
                    // The viewer receives only the attachment id under the "ATTACHMENT_ID" extra.
                    intent.putExtra("ATTACHMENT_ID", attach.id);
                    getContext().startActivity(intent);
                } catch (Throwable t) {
                    Log.e(TAG, "Cannot determine attachment's path from attachment : " + attach.id);
                }
            }
        }
    }

    /**
     * Callbacks for row and message-text presses; the item passed in is null when the holder's
     * position is no longer valid.
     */
    public interface ItemClickListener {
        void onItemClick(ChatMessage item);

        void onItemLongClick(ChatMessage item);
    }
}
