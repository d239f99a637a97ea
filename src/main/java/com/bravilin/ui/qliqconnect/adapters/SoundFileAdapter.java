/*
 * Lists the available notification sounds with group dividers and keeps exactly one sound checked,
 * like a radio group, for one SoundSetting. getView inflates a new row each time and records each
 * row's RadioButton in mRadioButtons, tagged with its position. Checking a button unchecks every
 * other recorded button, plays the sound at the profile's volume and saves its path through the
 * DAO. A row's initial checked state comes from comparing its file path with the profile's saved
 * path.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.SettingsSoundFile;
import com.bravilin.models.qliqconnect.SoundSetting;
import com.bravilin.services.db.SoundNotificationProfileDAO;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.UserNotifications;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to list all available sound notifications
 * <p/>
 * Ensures only one sound selection at a time (radio button like behavior)
 * <p/>
 * Dependent on SettingsSoundFile which abstracts the list of available sounds
 */
public class SoundFileAdapter extends ArrayAdapter<SettingsSoundFile> {

    /**
     * Taken from the context's layout inflater service once and used to inflate both divider and
     * sound rows.
     */
    private LayoutInflater mInflater;
    /**
     * Each non-divider row's button is added on every getView call, replacing the button kept
     * earlier for the same position. The list is used to uncheck all other rows.
     */
    private final List<RadioButton> mRadioButtons = new ArrayList<>();
    /**
     * May be null; saveSoundFilePath and the initial check in getView guard against that.
     */
    private SoundSetting mSoundSetting;

    public SoundFileAdapter(Context context, SoundSetting soundSetting) {
        super(context, 0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mSoundSetting = soundSetting;
    }

    /**
     * Writes the chosen path into the profile, then saves the whole profile.
     */
    private void saveSoundFilePath(SettingsSoundFile file) {
        if (mSoundSetting != null) {
            mSoundSetting.getProfile().setSoundFilePath(file.getFilePath());
            SoundNotificationProfileDAO.saveNotificationProfile(mSoundSetting.getProfile());
        }
    }

    /**
     * Only checks the button when the saved path matches exactly; it never unchecks.
     */
    private void setRadioButtonState(int position, RadioButton radioButton) {
        SettingsSoundFile soundFile = getItem(position);
        String path = mSoundSetting.getProfile().getSoundFilePath();
        if (path != null && path.equals(soundFile.getFilePath())) {
            radioButton.setChecked(true);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SettingsSoundFile item = getItem(position);
        View view;

        // Divider rows get no radio button and no click handling, only the name text set below.
        if (item.getSoundType() == SettingsSoundFile.SoundType.GROUP_DIVIDER) {
            view = mInflater.inflate(R.layout.settings_sounds_divider, parent, false);
        } else {
            view = mInflater.inflate(R.layout.settings_sound_row, parent, false);

            final RadioButton radioButton = (RadioButton) view.findViewById(R.id.sound_list_row_radiobutton);
            // Buttons from earlier getView calls for this position are dropped, so each position
            // keeps one button in the list. The loop runs backwards so removing an entry does not
            // shift the indices still to be visited.
            for (int i = mRadioButtons.size() - 1; i >= 0; i--) {
                if (Integer.valueOf(position).equals(mRadioButtons.get(i).getTag())) {
                    mRadioButtons.remove(i);
                }
            }
            radioButton.setTag(position);
            mRadioButtons.add(radioButton);
            setRadioButtonState(position, radioButton);

            // Tapping anywhere on the row checks its button, which fires the checked listener
            // below, and then saves the path.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButton.setChecked(true);
                    saveSoundFilePath(item);
                }
            });

            // This comparison ignores case and sets the state either way. It runs before the
            // listener is attached, so the initial state neither plays a sound nor saves.
            if ((mSoundSetting != null) && item.getFilePath().equalsIgnoreCase(mSoundSetting.getProfile().getSoundFilePath())) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Unchecking the other buttons fires their listeners with false, which do
                        // nothing.
                        for (RadioButton otherRadioButton : mRadioButtons) {
                            if (buttonView != otherRadioButton) {
                                otherRadioButton.setChecked(false);
                            }
                        }
                        // A playback failure is caught and printed so the selection is still
                        // saved.
                        try {
                            MediaUtils.playSound(getContext(), UserNotifications.getSoundFilePathByVolume(item.getFilePath(), mSoundSetting.getProfile().getVolume()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveSoundFilePath(item);
                    }
                }
            });
        }

        ((TextView) view.findViewById(R.id.sound_list_row_name)).setText(item.getName());

        // A new view is returned on every call; convertView is never reused.
        return view;
    }
}
