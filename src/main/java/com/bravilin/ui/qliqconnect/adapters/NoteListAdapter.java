/*
 * Shows a list of on-call group notes in a RecyclerView, one row per note with its author and
 * text. The adapter keeps the caller's list itself rather than a copy. getItemCount reports 0 when
 * that list is null.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.OnCallGroup;

import java.util.List;

public class NoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The same list object the caller passed in, so the caller must notify the adapter after
     * changing it.
     */
    List<OnCallGroup.Note> mNotes;

    public NoteListAdapter(Context context, List<OnCallGroup.Note> notes) {
        this.mContext = context;
        this.mNotes = notes;
    }

    /**
     * Gets the note at the given position
     */
    public OnCallGroup.Note getItem(int position) {
        // Returns null for any position at or past the end of the list.
        if (position < mNotes.size()) {
            return mNotes.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (mNotes != null) {
            return mNotes.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder != null) {
            // Every row uses the single note_row layout, so the holder is always this adapter's
            // ViewHolder.
            OnCallGroup.Note note = getItem(position);
            ((ViewHolder)holder).author.setText(note.author);
            ((ViewHolder) holder).note.setText(note.note);
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, final int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.note_row, parent, false));
    }

    /**
     * Caches the note and author views of a row so binding does not repeat findViewById.
     */
    private final static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView note;
        public final TextView author;

        private ViewHolder(View v) {
            super(v);
            this.note = (TextView) v.findViewById(R.id.note);
            this.author = (TextView) v.findViewById(R.id.author);
        }
    }
}
