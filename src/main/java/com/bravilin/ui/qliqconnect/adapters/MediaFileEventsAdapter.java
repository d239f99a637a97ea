/*
 * Shows media upload events in a RecyclerView, one row per event with its type and timestamp. The
 * adapter keeps the given list by reference and reads it on each count and bind.
 * onCreateViewHolder always builds the inner ViewHolder, which onBindViewHolder casts back to.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.R;
import com.bravilin.ui.qliqconnect.fragments.MediaUploadEventsFragment;

import java.util.List;

public class MediaFileEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "MediaFileEventsAdapter";

    private Context mContext;
    private List<MediaUploadEventsFragment.JavaMediaFileUploadEvent> mObjects;

    public MediaFileEventsAdapter(Context context, List<MediaUploadEventsFragment.JavaMediaFileUploadEvent> objects) {
        mContext = context;
        mObjects = objects;
    }

    public MediaUploadEventsFragment.JavaMediaFileUploadEvent getItem(int position) {
        // Positions past the end return null instead of throwing.
        if (position < mObjects.size()) {
            return mObjects.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is requested.
        return mObjects != null ? mObjects.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            final MediaUploadEventsFragment.JavaMediaFileUploadEvent vmEvent = getItem(position);
            // The cast holds because onCreateViewHolder creates only this holder type, whatever
            // the viewType.
            final ViewHolder vHolder = (ViewHolder) holder;
            vHolder.name.setText(vmEvent.type);
            vHolder.date.setText(vmEvent.timestamp);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.media_event_row, parent, false));
    }

    private final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView date;
        public final TextView name;

        private ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.message);
            date = (TextView) v.findViewById(R.id.timestamp);
        }
    }
}
