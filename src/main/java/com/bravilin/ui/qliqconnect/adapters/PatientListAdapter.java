/*
 * Shows patients as name-only rows in a RecyclerView and reports a tapped patient through
 * OnItemClickListener. The loading footer is not separate state: it is a JavaPatient appended to
 * the same list, and getItemViewType treats any entry with a null or empty uuid as that footer.
 * showFooter adds and removes this entry and records its index in mFooterPos. New rows go into the
 * list at once, but insert notifications wait on the main looper while the RecyclerView is
 * computing layout.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.R;
import com.bravilin.ui.qliqconnect.UploadToEmrActivity;

import java.util.List;

public class PatientListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(UploadToEmrActivity.JavaPatient patient);
    }

    /**
     * View type ids chosen in getItemViewType from the uuid and checked in onCreateViewHolder.
     */
    private static final int ITEM_VIEW_PATIENT = 1;
    private static final int ITEM_VIEW_FOOTER = 2;

    private Context mContext;
    private List<UploadToEmrActivity.JavaPatient> mPatients;
    private RecyclerView mListView;
    private OnItemClickListener mClickListener;

    /**
     * -1 means no footer has been added. Otherwise it holds the index where the footer was
     * inserted. The progress bar is shown only when this is above 0.
     */
    private int mFooterPos = -1;

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        View loadingMoreView;

        private FooterViewHolder(View v) {
            super(v);
            this.loadingMoreView = v.findViewById(R.id.progress_bar);
        }
    }

    private final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        private ViewHolder(View v) {
            super(v);
            this.text = (TextView) v.findViewById(R.id.note);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position can be NO_POSITION during a pending change; the click is then
                    // dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && mClickListener != null) {
                        mClickListener.onItemClick(getItem(position));
                    }
                }
            });
        }
    }

    public PatientListAdapter(Context context, List<UploadToEmrActivity.JavaPatient> conversations, OnItemClickListener clickListener, RecyclerView listView) {
        this.mContext = context;
        this.mPatients = conversations;
        this.mClickListener = clickListener;
        this.mListView = listView;
    }

    /**
     * The list changes right away. RecyclerView throws IllegalStateException if notified during a
     * layout pass, so in that case the notification is posted to the main thread.
     */
    private void insertItemInternal(UploadToEmrActivity.JavaPatient pendingUpload, int position) {
        this.mPatients.add(position, pendingUpload);

        if (!mListView.isComputingLayout()) {
            notifyItemInserted(position);
        } else {
            postNotifyItemInserted(new Handler(Looper.getMainLooper()), position);
        }
    }

    /**
     * Posts itself again each time until layout has finished, then notifies. Any
     * IllegalStateException that still occurs is caught and printed.
     */
    private void postNotifyItemInserted(final Handler handler, final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!mListView.isComputingLayout()) {
                    try {
                        notifyItemInserted(position);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    postNotifyItemInserted(handler, position);
                }
            }
        });
    }

    private void removeItemInternal(int position) {
        // Positions outside the list, or a null list, are ignored without notifying.
        if (mPatients != null && position >= 0 && position < mPatients.size()) {
            this.mPatients.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addItems(List<UploadToEmrActivity.JavaPatient> patients) {
        // The old count is the index of the first new row; 10 rows plus 5 patients gives
        // notifyItemRangeInserted(10, 5).
        final int previousDataSize = getItemCount();
        final int size = patients.size();
        this.mPatients.addAll(patients);
        notifyItemRangeInserted(previousDataSize, size);
    }

    /**
     * Gets the patient at the given position
     */
    public UploadToEmrActivity.JavaPatient getItem(int position) {
        // Returns null for any position at or past the end of the list.
        if (position < mPatients.size()) {
            return mPatients.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (mPatients != null) {
            return mPatients.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any patient whose uuid is null or empty is shown as the loading footer.
        return TextUtils.isEmpty(getItem(position).uuid) ? ITEM_VIEW_FOOTER : ITEM_VIEW_PATIENT;
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).loadingMoreView.setVisibility(mFooterPos > 0 ? View.VISIBLE : View.GONE);
            } else {
                // Patient rows show only the display name.
                final UploadToEmrActivity.JavaPatient pendingUpload = getItem(position);
                ((ViewHolder) holder).text.setText(pendingUpload.displayName);
            }
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, final int viewType) {
        // Footer rows reuse the shared loading-more layout; every other row uses patient_row.
        if (viewType == ITEM_VIEW_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_loading_more, parent, false));
        }

        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.patient_row, parent, false));
    }

    /**
     * Showing only adds a footer when none is recorded. Example: with 8 patients the footer goes
     * in at index 8 and mFooterPos becomes 8. Hiding scans down from the last row, removes the
     * first footer it finds, and resets mFooterPos to -1.
     */
    public void showFooter(boolean show) {
        if (show) {
            if (mFooterPos == -1) {
                mFooterPos = getItemCount();
                insertItemInternal(new UploadToEmrActivity.JavaPatient(), mFooterPos);
            }
        } else {
            if (mFooterPos > 0) {
                // The scan stops before index 0, and the break removes at most one footer.
                for (int i = getItemCount() - 1; i > 0 ; --i) {
                    if (getItemViewType(i) == ITEM_VIEW_FOOTER) {
                        removeItemInternal(i);
                        break;
                    }
                }
            }
            mFooterPos = -1;
        }
    }
}
