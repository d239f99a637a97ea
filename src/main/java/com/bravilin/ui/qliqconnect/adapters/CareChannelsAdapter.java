package com.bravilin.ui.qliqconnect.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.AdaptableConversation;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.qx.web.CareChannelDao;
import com.bravilin.qx.web.Encounter;
import com.bravilin.qx.web.EncounterDao;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.IconGenerator;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists care channel conversations. A null entry at position 0 stands for the archive header row
 * rather than a conversation.
 */
public class CareChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "CareChannelsAdapter";
    private Context mContext;
    private List<AdaptableConversation> mObjects;
    private OnItemClickListener mClickListener;
    /**
     * Keeps selection across rebinds. Individual add, remove and contains calls are synchronized,
     * and getSelectedItems copies the set before handing it out.
     */
    private final Set<AdaptableConversation> batchSelected = Collections.synchronizedSet(new HashSet<AdaptableConversation>());
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private IconGenerator mIconGenerator;

    public CareChannelsAdapter(Context context, List<AdaptableConversation> conversationList,
                               OnItemClickListener listener) {
        mContext = context;
        mObjects = conversationList;
        mClickListener = listener;
        mIconGenerator = new IconGenerator(mContext);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return mObjects != null ? mObjects.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is checked for the header; every other position is bound as a
        // conversation row.
        if (position == 0) {
            return getItem(position) == null ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        boolean isHeader = viewType == VIEW_TYPE_HEADER;

        if (isHeader) {
            return new HeaderViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.archive_coversation_panel, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.conversation_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // The type is recomputed from the position, so the cast below matches the holder that
        // onCreateViewHolder built for it.
        boolean isHeader = getItemViewType(position) == VIEW_TYPE_HEADER;
        if (isHeader) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.bindView();
        } else if (viewHolder != null) {

            AdaptableConversation rec = getItem(position);
            Conversation conv = rec.conversation;
            ViewHolder holder = (ViewHolder) viewHolder;

            BitmapDrawable d;
            if (rec.unreadMessageCount > 0) {
                d = new BitmapDrawable(holder.rowName.getContext().getResources(),
                        mIconGenerator.makeIcon(String.valueOf(rec.unreadMessageCount)));
            } else {
                d = null;
            }

            // A uuid that matches a care channel shows the encounter's patient name, summary and
            // photo. Any other conversation falls back to its recipient data.
            final boolean existsWithUuid = CareChannelDao.existsWithUuid(conv.uuid);
            if (existsWithUuid) {
                Encounter encounter = EncounterDao.selectOneByUuid(conv.uuid);
                final String parsePatientPhoto = parsePatientPhoto(encounter.getRawJson());
                String patientName = encounter.getPatient().fullName();
                String displayName = encounter.summaryTextForRecentsList();

                holder.rowName.setText(patientName);
                holder.rowSubject.setText(displayName);
                holder.rowInfo.setText(rec.recipientNameText);
                // A null or empty photo string falls back to a letter avatar built from the
                // patient name.
                if (TextUtils.isEmpty(parsePatientPhoto)) {
                    AvatarLetterUtils.setQliqUserAvatar(holder.iconAvatar, null, patientName);
                } else {
                    holder.iconAvatar.setImageBitmap(ChatMessageAttachment
                            .getThumbnailBitmap(parsePatientPhoto));
                }
            } else {
                holder.rowName.setText(rec.recipientNameText);
                holder.rowSubject.setText(rec.recipientData.subject);
                holder.rowInfo.setText(rec.messageLastMessage);
                AvatarLetterUtils.setConversationAvatar(holder.iconAvatar, rec);
            }

            holder.rowName.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            holder.rowTimestamp.setText(rec.latestTimestampText);
            // The checkmark follows batchSelected, and toggleSelection refreshes every row so this
            // stays current.
            boolean selected = batchSelected.contains(rec);
            holder.checkmark.setVisibility(selected ? View.VISIBLE : View.GONE);

            holder.iconMuted.setVisibility(conv.isMuted ? View.VISIBLE : View.GONE);
            holder.iconArchived.setVisibility(conv.archived ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns patient.reference's matching entry in "contained" (by exact "id" equality) and its
     * photo.data string. For example, reference "p1" with contained
     * [{"id":"p1","photo":{"data":"X"}}] gives "X". An empty reference, no match, or any missing
     * key or parse error returns null.
     */
    public static String parsePatientPhoto(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject patient = object.getJSONObject("patient");
            final String patientId = patient.getString("reference");
            if (!TextUtils.isEmpty(patientId)) {
                JSONArray contained = object.getJSONArray("contained");
                int length = contained.length();
                for (int i = 0; i < length; i++) {
                    JSONObject containedItem = contained.getJSONObject(i);
                    final String itemId = containedItem.getString("id");
                    if (TextUtils.equals(itemId, patientId)) {
                        JSONObject photo = containedItem.getJSONObject("photo");
                        return photo.getString("data");
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

    private final class ViewHolder extends RecyclerView.ViewHolder {
        TextView rowTimestamp;
        TextView rowName;
        TextView rowSubject;
        TextView rowInfo;
        View checkmark;
        ImageView iconAvatar;
        ImageView iconMuted;
        ImageView iconArchived;

        private ViewHolder(View convertView) {
            super(convertView);
            rowTimestamp = (TextView) convertView.findViewById(R.id.conversations_list_row_timestamp);
            rowName = (TextView) convertView.findViewById(R.id.conversations_list_row_name);
            rowSubject = (TextView) convertView.findViewById(R.id.conversations_list_row_subject);
            rowInfo = (TextView) convertView.findViewById(R.id.conversation_list_row_info);
            checkmark = convertView.findViewById(R.id.checkmark);
            iconAvatar = (ImageView) convertView.findViewById(R.id.icon_avatar);
            iconMuted = (ImageView) convertView.findViewById(R.id.conversation_muted);
            iconArchived = (ImageView) convertView.findViewById(R.id.conversation_archived);
            convertView.setOnClickListener(v -> {
                // The position is read at click time, so it reflects moves made since the bind.
                int pos = getAdapterPosition();
                if (mClickListener != null) {
                    mClickListener.onItemClick(getItem(pos), pos);
                }
            });
        }
    }

    public void setItems(List<AdaptableConversation> conversationList) {
        // Keeps the caller's list reference, so the caller's later changes show up after the next
        // notify.
        mObjects = conversationList;
        notifyDataSetChanged();
    }

    public AdaptableConversation getItem(int position) {
        // Positions at or past the end give null, the same value that marks the header at position
        // 0.
        return position < mObjects.size() ? mObjects.get(position) : null;
    }

    public void toggleSelection(AdaptableConversation conv) {
        // A failed remove means the item was not selected, so one call flips its state. Every row
        // is refreshed because the item's position is not known here.
        if (!batchSelected.remove(conv)) {
            batchSelected.add(conv);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        batchSelected.clear();
    }

    public int getSelectedCount() {
        return batchSelected.size();
    }

    public Set<AdaptableConversation> getSelectedItems() {
        // Returns a snapshot, so later toggles do not change it and callers cannot modify the
        // selection.
        return Collections.unmodifiableSet(new HashSet<>(batchSelected));
    }


    public interface OnItemClickListener {
        void onItemClick(AdaptableConversation item, int position);
    }

    private final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvCount;
        TextView archName;

        /**
         * Queries the database on every bind, so the badge and count reflect the data at bind
         * time. As with items, a zero count clears the badge.
         */
        void bindView() {
            int unreadCareChannelArchivedMessagesCount =
                    ChatMessageDAO.getUnreadCareChannelArchivedMessagesCount();
            BitmapDrawable d;
            if (unreadCareChannelArchivedMessagesCount > 0) {
                d = new BitmapDrawable(archName.getContext().getResources(),
                        mIconGenerator.makeIcon(String.valueOf(unreadCareChannelArchivedMessagesCount)));
            } else {
                d = null;
            }
            archName.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

            List<AdaptableConversation> archivedConversations = ConversationDAO
                    .getCareChannelConversationsArchived(true);
            final int archivedCount = archivedConversations.size();
            tvCount.setText(tvCount.getResources()
                    .getString(R.string.archive_conversation_count, archivedCount));
        }

        private HeaderViewHolder(View convertView) {
            super(convertView);
            tvCount = (TextView) convertView.findViewById(R.id.archive_conversation_count);
            archName = (TextView) convertView.findViewById(R.id.archive_coversation_name);
            // The title is set once per view; bindView only updates the badge and the count.
            archName.setText(R.string.archive_care_channels_title);
            convertView.setOnClickListener(v -> {
                if (mClickListener != null) {
                    // A header click reports a null item at position 0, matching the null entry
                    // that marks the header.
                    mClickListener.onItemClick(null, 0);
                }
            });
        }
    }

}
