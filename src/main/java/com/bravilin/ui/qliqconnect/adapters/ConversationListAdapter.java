/*
 * Adapts a list of AdaptableConversation items for a pinned-section list view, drawing each item
 * as one of three rows: a pinned section header, a plain two-line info row, or a full conversation
 * row. getItemViewType picks the row kind from the item, getView inflates or recycles the matching
 * layout, and isItemViewTypePinned tells the list which kind stays pinned. The selection methods
 * and the checkmark in each conversation row share one position-keyed SparseBooleanArray. Paging
 * is driven from getView: once setLoadNextPage(true) has been called, binding the last
 * conversation row asks the Listener for another page.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.AdaptableConversation;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.qx.web.Encounter;
import com.bravilin.qx.web.EncounterDao;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.IconGenerator;

public class ConversationListAdapter extends FilterableListAdapter<AdaptableConversation>
        implements PinnedSectionListView.PinnedSectionListAdapter {
    private final LayoutInflater mInflater;
    /**
     * Holds only selected positions, because deselecting deletes the key, so its size is the
     * selected count. Keys are list positions, not conversation ids.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private boolean mCanLoadNextPage = false;
    /**
     * No-op default, so getView can call loadMoreData before setListener without a null check.
     */
    private Listener mListener = new Listener() {
        @Override
        public void loadMoreData(int limit, int offset) {
        }
    };

    private final IconGenerator mIconGenerator;
    /**
     * When true, conversation rows show patient and encounter data looked up by conversation uuid
     * instead of the item's recipient and subject text.
     */
    private final boolean careChannels;

    public ConversationListAdapter(Context context, boolean careChannels) {
        super(context, 0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectedItemsIds = new SparseBooleanArray();
        mIconGenerator = new IconGenerator(context);
        this.careChannels = careChannels;
    }

    @Override
    public int getItemViewType(int position) {
        // The header flag is checked first, so a header item is type 1 even if it also carries a
        // conversation. An item with neither the flag nor a conversation becomes an info row.
        if (getItem(position).pinnedHeader) {
            return 1;
        } else if (getItem(position).conversation != null) {
            return 0;
        } else {
            return 2;
        }
    }

    public boolean getLoadNextPage() {
        return mCanLoadNextPage;
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        Conversation conversation;
        ViewHolder viewHolder;
        TextView textView;
        AdaptableConversation item = getItem(position);
        conversation = item.conversation;
        // The view type decides which holder class sits in convertView's tag, and the list passes
        // back only views of the same type, so the casts below match.
        int itemViewType = getItemViewType(position);
        View view = convertView;
        // 1: pinned section header
        if (itemViewType == 1) {
            if (view == null) {
                view = this.mInflater.inflate(R.layout.row_pinned_header, parent, false);
            }
            textView = (TextView) view.findViewById(R.id.row_header_text);
            textView.setText(item.recipientNameText);
            view.setClickable(true);
            return view;
        } else if (getItemViewType(position) == 2) {
            // 2: info row without a conversation
            InfoViewHolder infoViewHolder;
            if (view == null) {
                infoViewHolder = new InfoViewHolder();
                view = this.mInflater.inflate(R.layout.row_pair_data, parent, false);
                infoViewHolder.title = (TextView) view.findViewById(R.id.contact_title);
                infoViewHolder.subtitle = (TextView) view.findViewById(R.id.contact_subtitle);
                view.setTag(infoViewHolder);
            } else {
                infoViewHolder = (InfoViewHolder) view.getTag();
            }
            infoViewHolder.title.setText(item.recipientNameText);
            infoViewHolder.subtitle.setText(item.messageLastMessage);
            return view;
        } else {
            if (view == null) {
                viewHolder = new ViewHolder();
                view = this.mInflater.inflate(R.layout.conversation_list_item, parent, false);
                viewHolder.itemView = view.findViewById(R.id.conversations_list_row);
                viewHolder.rowTimestamp = (TextView) view.findViewById(R.id.conversations_list_row_timestamp);
                viewHolder.rowName = (TextView) view.findViewById(R.id.conversations_list_row_name);
                viewHolder.rowSubject = (TextView) view.findViewById(R.id.conversations_list_row_subject);
                viewHolder.rowInfo = (TextView) view.findViewById(R.id.conversation_list_row_info);
                viewHolder.checkmark = view.findViewById(R.id.checkmark);
                viewHolder.iconAvatar = (ImageView) view.findViewById(R.id.icon_avatar);
                viewHolder.iconMuted = (ImageView) view.findViewById(R.id.conversation_muted);
                viewHolder.iconArchived = (ImageView) view.findViewById(R.id.conversation_archived);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            BitmapDrawable unreadCount;
            // A zero or negative count yields null, which also clears a badge left on a recycled
            // row by the compound drawable call below.
            if (item.unreadMessageCount > 0) {
                unreadCount = new BitmapDrawable(viewHolder.rowName.getContext().getResources(), mIconGenerator.makeIcon(String.valueOf(item.unreadMessageCount)));
            } else {
                unreadCount = null;
            }

            if(careChannels) {
                // Expects an encounter to exist for the uuid. The patient name is both the row
                // name and the source of the letter avatar, since no avatar URL is passed.
                final Encounter encounter = EncounterDao.selectOneByUuid(conversation.uuid);
                final String patientName = encounter.getPatient().fullName();
                final String summaryText = encounter.summaryTextForRecentsList();

                viewHolder.rowName.setText(patientName);
                viewHolder.rowSubject.setText(summaryText);
                viewHolder.rowInfo.setText(item.recipientNameText);
                AvatarLetterUtils.setQliqUserAvatar(viewHolder.iconAvatar, null, patientName);
            } else {
                viewHolder.rowName.setText(item.recipientNameText);
                viewHolder.rowSubject.setText(item.recipientData.subject);
                viewHolder.rowInfo.setText(item.messageLastMessage);
                AvatarLetterUtils.setConversationAvatar(viewHolder.iconAvatar, item);
            }
            // The badge goes in the right-hand slot, so 3 unread messages show an icon reading "3"
            // to the right of the name.
            viewHolder.rowName.setCompoundDrawablesWithIntrinsicBounds(null, null, unreadCount, null);
            viewHolder.rowTimestamp.setText(item.latestTimestampText);
            // Every visibility is set on each bind, so a recycled row never keeps the checkmark,
            // mute or archive icon of the item it showed before.
            viewHolder.checkmark.setVisibility(mSelectedItemsIds.get(position) ? View.VISIBLE : View.GONE);
            viewHolder.iconMuted.setVisibility(conversation.isMuted ? View.VISIBLE : View.GONE);
            viewHolder.iconArchived.setVisibility(conversation.archived ? View.VISIBLE : View.GONE);
        }
        // Reached only for conversation rows, since header and info rows return earlier. It asks
        // for 200 items starting at the offset from getAllCount(). The flag is not cleared here,
        // so each rebind of the last row while it is true calls the listener again.
        if (position == getCount() - 1 && this.mCanLoadNextPage) {
            this.mListener.loadMoreData(200, this.getAllCount());
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns (0, 1 and 2) so that recycling keeps
        // the row kinds apart.
        return 3;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    /**
     * Replaces the array instead of clearing it, so an array obtained earlier from getSelectedIds
     * no longer tracks selection.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Selecting stores true and deselecting removes the key, which keeps getSelectedCount equal to
     * the number of selected rows. notifyDataSetChanged redraws the checkmarks.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setLoadNextPage(boolean loadNextPage) {
        mCanLoadNextPage = loadNextPage;
    }

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    private static class InfoViewHolder {
        public TextView subtitle;
        public TextView title;
    }

    private static class ViewHolder {
        public View checkmark;
        ImageView iconArchived;
        ImageView iconAvatar;
        ImageView iconMuted;
        View itemView;
        TextView rowInfo;
        TextView rowName;
        TextView rowSubject;
        TextView rowTimestamp;
    }

    public interface Listener {
        void loadMoreData(int limit, int offset);
    }
}
