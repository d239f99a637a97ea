package com.bravilin.ui.qliqconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.bravilin.databinding.MediaGroupRowBinding;
import com.bravilin.models.qliqconnect.MediaGroup;

/**
 * The media groups of the media library (images, video, audio, documents), each with its picture,
 * name and number of files.
 */
public class MediaGroupListAdapter extends ArrayAdapter<MediaGroup> {

    public MediaGroupListAdapter(Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        MediaGroupRowBinding row;
        if (convertView == null) {
            row = MediaGroupRowBinding.inflate(LayoutInflater.from(getContext()), parent, false);
            row.getRoot().setTag(row);
        } else {
            row = (MediaGroupRowBinding) convertView.getTag();
        }
        MediaGroup group = getItem(position);
        if (group != null) {
            row.groupIcon.setImageDrawable(group.groupImage);
            row.text1.setText(group.name);
            row.text2.setText(String.valueOf(group.numberOfElements));
        }
        return row.getRoot();
    }
}
