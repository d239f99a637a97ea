/*
 * Shows a paged list of pending media uploads in a RecyclerView, with one extra loading row at the
 * end while the network state is LOADING. getItemCount adds that row to the paged count,
 * getItemViewType marks the last position as the loading row, and onCreateViewHolder inflates a
 * matching holder. Only upload rows are bound; the loading row only shows a progress bar.
 * setNetworkState compares whether the extra row existed before and after the change and sends the
 * matching insert, remove or change notification. Row taps are passed to the OnItemClickListener.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.network.NetworkState;
import com.bravilin.ui.qliqconnect.AttachmentViewerActivity;
import com.bravilin.ui.qliqconnect.media.JavaMediaFileUpload;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.UriPathUtils;

public class MediaFileUploadAdapter extends PagedListAdapter<JavaMediaFileUpload, RecyclerView.ViewHolder> {

    //
    // Static Fields
    //

    public static final String TAG = "MediaFileUploadAdapter";

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder to choose the
     * row layout.
     */
    private static final int ITEM_VIEW_UPLOAD = 1;
    private static final int ITEM_VIEW_TYPE_LOADING = 2;

    private Context mContext;
    private OnItemClickListener mClickListener;
    /**
     * Null means no loading row; only LOADING adds the extra row.
     */
    @Nullable
    private NetworkState networkState;

    public interface OnItemClickListener {
        void onItemClick(JavaMediaFileUpload pendingUpload);
    }

    public MediaFileUploadAdapter(Context context, OnItemClickListener clickListener) {
        // The diff callback lets PagedListAdapter work out row changes each time a new paged list
        // is submitted.
        super(JavaMediaFileUpload.DIFF_CALLBACK);
        mContext = context;
        mClickListener = clickListener;
    }

    /**
     * True only while the state is LOADING; null or any other state gives no extra row.
     */
    private boolean hasExtraRow() {
        return networkState != null && networkState == NetworkState.LOADING;
    }

    @Override
    public int getItemCount() {
        // With 20 paged items and LOADING the count is 21, and index 20 is the loading row.
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the loading row; every other position, including
        // placeholders, is an upload row.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return ITEM_VIEW_TYPE_LOADING;
        } else {
            return ITEM_VIEW_UPLOAD;
        }
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders have nothing to bind. getItem can return null for a paging placeholder
        // that is not loaded yet, and bind handles that case.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(getItem(position));
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_LOADING) {
            return new FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_loading_more, parent, false));
        }

        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.media_upload_row, parent, false));
    }

    public void setNetworkState(@Nullable final NetworkState newNetworkState) {
        // Both the old state and the old extra-row flag are read before the field changes, so the
        // two can be compared afterwards.
        final NetworkState previousState = this.networkState;
        final boolean previousExtraRow = hasExtraRow();
        this.networkState = newNetworkState;
        final boolean newExtraRow = hasExtraRow();
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                // The loading row sits right after all paged items, so its index is the paged
                // count; with 20 items it is removed or inserted at index 20.
                notifyItemRemoved(super.getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (newExtraRow && previousState != newNetworkState) {
            // The row stays in place, so it is refreshed rather than inserted or removed.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Row for one upload: name, time label, status, type icon and two checkmark images whose
     * visibility comes from the upload's hidden flags.
     */
    private final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;
        final TextView date;
        final ImageView icon;
        final ImageView checkMarkQliqCloud;
        final ImageView checkMarkQliqStor;

        private ViewHolder(View v) {
            super(v);
            this.name = v.findViewById(R.id.name);
            this.status = v.findViewById(R.id.row_info);
            this.date = v.findViewById(R.id.row_timestamp);
            this.icon = v.findViewById(R.id.icon);
            this.checkMarkQliqCloud = v.findViewById(R.id.CheckMarkQliqCloud);
            this.checkMarkQliqStor = v.findViewById(R.id.CheckMarkQliqStor);
            v.setOnClickListener(view -> {
                // The position can be NO_POSITION while the row is being removed or a data change
                // is still pending; the click is then ignored. getItem can return null for a
                // placeholder row.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mClickListener != null) {
                    mClickListener.onItemClick(getItem(position));
                }
            });
        }

        private void bind(@Nullable JavaMediaFileUpload pendingUpload) {
            // A null item is a paging placeholder, so the recycled row's old text and image are
            // cleared.
            if (pendingUpload == null) {
                // Placeholder
                clear();
            } else {
                this.name.setText(pendingUpload.displayName);
                this.date.setText(pendingUpload.timeLabel);
                // A stored thumbnail string is turned into a bitmap. Without one, the icon comes
                // from the MIME type found for the display name's extension.
                if (!TextUtils.isEmpty(pendingUpload.thumbnail)) {
                    this.icon.setImageBitmap(ChatMessageAttachment.getThumbnailBitmap(pendingUpload.thumbnail));
                } else {
                    String fileExtension = UriPathUtils.getExtension(pendingUpload.displayName);
                    String fileType = AttachmentViewerActivity.getMimeTypeFromExtension(fileExtension);
                    if (MediaUtils.isBarcodeFile(fileType)) {
                        this.icon.setImageResource(R.drawable.ic_received_yml_file);
                    } else if (MediaUtils.isDocumentFile(fileType)) {
                        // The checks run in order and the first substring match wins, so
                        // "application/pdf" gets the PDF icon before any later test.
                        if (fileType.contains("pdf")) {
                            this.icon.setImageResource(R.drawable.ic_received_pdf_file);
                        } else if (fileType.contains("excel") || fileType.contains("spreadsheetml")) {
                            this.icon.setImageResource(R.drawable.ic_received_xls_file);
                        } else if (fileType.contains("rtf")) {
                            this.icon.setImageResource(R.drawable.ic_received_rtf_file);
                        } else if (MediaUtils.isTextFile(fileType) || fileType.contains("text")) {
                            this.icon.setImageResource(R.drawable.ic_received_txt_file);
                        } else if (fileType.contains("word")) {
                            this.icon.setImageResource(R.drawable.ic_received_doc_file);
                        } else {
                            this.icon.setImageResource(R.drawable.ic_received_unsupported_file);
                        }
                    } else if (MediaUtils.isAudio(fileType)) {
                        this.icon.setImageResource(R.drawable.ic_received_audio_file);
                    } else {
                        this.icon.setImageResource(R.drawable.ic_received_unsupported_file);
                    }
                }
                // The status text is red for failed uploads and uses the main button color
                // otherwise.
                this.status.setText(pendingUpload.statusMessage);
                this.status.setTextColor(ContextCompat.getColor(mContext, (pendingUpload.isFailed ? R.color.red : R.color.color_main_button)));
                // GONE rather than INVISIBLE, so a hidden checkmark takes up no space in the row.
                this.checkMarkQliqCloud.setVisibility(pendingUpload.checkMarkQliqCloudHidden ? View.GONE : View.VISIBLE);
                this.checkMarkQliqStor.setVisibility(pendingUpload.checkMarkQliqStorHidden ? View.GONE : View.VISIBLE);
            }

        }

        /**
         * Resets the name, date, status text and icon for placeholder rows.
         */
        private void clear() {
            this.name.setText(null);
            this.date.setText(null);
            this.status.setText(null);
            this.icon.setImageBitmap(null);
        }

    }

    /**
     * Holds the progress bar of the loading row; onBindViewHolder never binds it.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        final View loadingMoreView;

        private FooterViewHolder(View v) {
            super(v);
            this.loadingMoreView = v.findViewById(R.id.progress_bar);
        }
    }

}
