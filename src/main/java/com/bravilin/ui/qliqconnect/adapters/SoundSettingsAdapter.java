/*
 * Lists one row per SoundSetting: the event label, the chosen sound's name or "off", and a section
 * header above the rows that start a group. Rows are recycled through convertView, with a
 * ProfileViewHolder cached in its tag. A null item is shown as a fixed escalation row.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.SoundSetting;
import com.bravilin.utils.UserNotifications;

import java.io.File;

public class SoundSettingsAdapter extends ArrayAdapter<SoundSetting> {

    private LayoutInflater mInflater;

    public SoundSettingsAdapter(Context context) {
        super(context, 0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Takes the text between the last separator and the last dot. "/sounds/chime.mp3" gives
     * "chime". If there is no dot after the last separator, as in "/a.b/file" (dot at 2, slash at
     * 4), or the path is null, the result is an empty string.
     */
    private String getSoundName(String filePath) {
        if (filePath != null) {
            int slashIndex = filePath.lastIndexOf(File.separator);
            int dotIndex = filePath.lastIndexOf(".");
            return (dotIndex > slashIndex) ? filePath.substring(slashIndex + 1, dotIndex) : "";
        } else {
            return "";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileViewHolder viewHolder;
        final SoundSetting profileSetting = getItem(position);

        // New rows build the holder once; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.settings_sound_profile_row, parent, false);
            viewHolder = new ProfileViewHolder();
            viewHolder.separatorPanel = convertView.findViewById(R.id.separator_panel);
            viewHolder.separatorBefore = (TextView) convertView.findViewById(R.id.separator_before);
            viewHolder.eventTypeText = (TextView) convertView.findViewById(R.id.settings_sound_event_type);
            viewHolder.soundNameText = (TextView) convertView.findViewById(R.id.settings_sound_name_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProfileViewHolder) convertView.getTag();
        }

        // Visibility is reset on every bind because a recycled row may have had the panel set to
        // GONE.
        viewHolder.separatorPanel.setVisibility(View.VISIBLE);
        if (profileSetting != null) {
            // Incoming message events are labelled by their priority; all other events use the
            // event's own label.
            if ((profileSetting.getEvent() == UserNotifications.SoundEvent.INCOMING) || (profileSetting.getEvent() == UserNotifications.SoundEvent.INCOMING_CARE_CHANNEL)) {
                viewHolder.eventTypeText.setText(profileSetting.getEventPriority().getLabel());
            } else {
                viewHolder.eventTypeText.setText(profileSetting.getEvent().getLabel());
            }
            if (profileSetting.getProfile().isSound()) {
                viewHolder.soundNameText.setText(getSoundName(profileSetting.getProfile().getSoundFilePath()));
            } else {
                viewHolder.soundNameText.setText(R.string.off);
            }

            // The NORMAL-priority incoming rows carry the section headers, and so does every
            // SENDING row; every other row hides the panel.
            if ((profileSetting.getEvent() == UserNotifications.SoundEvent.INCOMING) && (profileSetting.getEventPriority() == UserNotifications.EventPriority.NORMAL)) {
                viewHolder.separatorBefore.setText(R.string.incoming_messages);
            } else if ((profileSetting.getEvent() == UserNotifications.SoundEvent.INCOMING_CARE_CHANNEL) && (profileSetting.getEventPriority() == UserNotifications.EventPriority.NORMAL)) {
                viewHolder.separatorBefore.setText(R.string.incoming_care_channel_messages);
            } else if (profileSetting.getEvent() == UserNotifications.SoundEvent.SENDING) {
                viewHolder.separatorBefore.setText(R.string.others);
            } else {
                viewHolder.separatorPanel.setVisibility(View.GONE);
            }
        } else {
            // A null item is shown as the escalation row, with fixed text and its own header.
            viewHolder.eventTypeText.setText(R.string.event_type_text_escalated_call);
            viewHolder.soundNameText.setText(R.string.sound_name_text_notify);
            viewHolder.separatorBefore.setVisibility(View.VISIBLE);
            viewHolder.separatorBefore.setText(R.string.escalation);
        }

        return convertView;
    }

    /**
     * Caches the row's views so getView avoids findViewById on recycled rows.
     */
    static class ProfileViewHolder {
        View separatorPanel;
        TextView separatorBefore;
        TextView eventTypeText;
        TextView soundNameText;
    }
}
