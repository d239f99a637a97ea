/*
 * Edits the sound and vibration profile of one notification event and priority, which are passed
 * in through newInstance arguments and read back in onCreate. onCreateView finds the widgets.
 * onActivityCreated then loads the matching SoundSetting from SoundSettingsDAO, copies its profile
 * into the widgets and attaches the listeners. The listeners write every change straight into that
 * shared profile object, and onPause stores it through SoundNotificationProfileDAO and stops any
 * preview sound. The nested LoadSoundsTask builds a similar divider-and-clip list by scanning two
 * asset folders in the background.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.SettingsSoundFile;
import com.bravilin.models.qliqconnect.SettingsSoundFile.SoundType;
import com.bravilin.models.qliqconnect.SoundSetting;
import com.bravilin.services.db.SoundNotificationProfileDAO;
import com.bravilin.services.db.SoundSettingsDAO;
import com.bravilin.ui.qliqconnect.adapters.SoundFileAdapter;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.UserNotifications;
import com.bravilin.utils.UserNotifications.EventPriority;
import com.bravilin.utils.UserNotifications.SoundEvent;
import com.bravilin.utils.UserNotifications.Volume;
import com.bravilin.widget.CenteredRadioImageButton;
import com.bravilin.widget.SegmentedRadioGroup;
import com.reginald.editspinner.EditSpinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The qliqConnect sound and notification settings fragment for per notification events sound and notification settings.
 */
public class SettingsSoundDetailsFragment extends BaseSettingsFragment {

    /**
     * Bundle keys shared by newInstance, which writes the values, and onCreate, which reads them
     * back.
     */
    private static final String KEY_EVENT = "event";
    private static final String KEY_PRIORITY = "priority";

    /**
     * Set in onCreateView; the widget fields below are also found there, so onActivityCreated and
     * initView depend on onCreateView having run first.
     */
    private ViewGroup mRootView;
    private ListView mSoundsList;
    /**
     * Loaded in onActivityCreated. Every listener edits its profile in place, and onPause saves
     * that same profile object.
     */
    private SoundSetting mSoundSetting;
    /**
     * Read from the arguments in onCreate and stays null when no arguments were given.
     */
    private EventPriority mPriority;

    /**
     * One listener serves both check boxes and tells them apart by identity. Turning sound on or
     * off also shows or hides the sound list and the volume row. Turning vibrate on gives a single
     * vibration as a preview.
     */
    CompoundButton.OnCheckedChangeListener mCompoundChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == mSoundChBx) {
                mSoundSetting.getProfile().setSound(isChecked);
                soundEnabled(isChecked);
            } else if (buttonView == mVibrateChBx) {
                mSoundSetting.getProfile().setVibrate(isChecked);
                if (isChecked) {
                    UserNotifications.vibrate(getActivity());
                }
            }
        }
    };

    /**
     * Handles clicks on the three volume buttons. It updates the profile and plays a preview only
     * when the volume really changes. For example, with MEDIUM stored, tapping High sets HIGH and
     * plays the HIGH variant, while tapping High again does nothing.
     */
    View.OnClickListener mVolumeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // LOW is kept as the fallback when the view matches none of the three buttons.
            Volume volume = Volume.LOW;
            if (v == mVolumeLowRb) {
                volume = Volume.LOW;
            } else if (v == mVolumeMediumRb) {
                volume = Volume.MEDIUM;
            } else if (v == mVolumeHighRb) {
                volume = Volume.HIGH;
            }

            if (mSoundSetting.getProfile().getVolume() != volume) {
                mSoundSetting.getProfile().setVolume(volume);

                String fileName = mSoundSetting.getProfile().getSoundFilePath();
                // A failed lookup or playback is only printed. The new volume has already been
                // written, so it is still saved in onPause.
                try {
                    String sourceFileName = UserNotifications.getSoundFilePathByVolume(fileName, volume);
                    MediaUtils.playSound(getActivity(), sourceFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };
    private CenteredRadioImageButton mVolumeLowRb;
    private CenteredRadioImageButton mVolumeMediumRb;
    private CenteredRadioImageButton mVolumeHighRb;
    private SegmentedRadioGroup mVolumeRadioGroup;
    private CompoundButton mVibrateChBx, mSoundChBx;
    private EditSpinner intervalRemindIn;
    private LinearLayout mLinearLayoutVolume;
    private SoundEvent mSoundEvent;

    /**
     * Copies the stored profile into the widgets. It runs before onActivityCreated attaches the
     * check box listeners, so these setChecked calls do not write back to the profile or trigger
     * the vibrate preview.
     */
    private void initView() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (mSoundSetting.getProfile().isVibrate()) {
            mVibrateChBx.setChecked(true);
        } else {
            mVibrateChBx.setChecked(false);
        }

        // The listener is not attached yet, so visibility of the sound list and volume row is set
        // here directly rather than through the sound check box.
        soundEnabled(mSoundSetting.getProfile().isSound());

        if (mSoundSetting.getProfile().isSound()) {
            mSoundChBx.setChecked(true);
        } else {
            mSoundChBx.setChecked(false);
        }

        // There is no default branch, so a volume outside LOW, MEDIUM and HIGH leaves the radio
        // group unchanged.
        switch (mSoundSetting.getProfile().getVolume()) {
            case LOW:
                mVolumeRadioGroup.check(mVolumeLowRb.getId());
                break;
            case MEDIUM:
                mVolumeRadioGroup.check(mVolumeMediumRb.getId());
                break;
            case HIGH:
                mVolumeRadioGroup.check(mVolumeHighRb.getId());
                break;
        }

        setRemindSpinnerValue();
    }

    /**
     * Appends a fixed catalogue of 13 entries: a divider and five clips under qliqSounds, then a
     * divider and six clips under miscSounds. Paths are relative to those asset folders, the same
     * folder names LoadSoundsTask scans. The adapter is not cleared first, so a second call would
     * duplicate every entry.
     */
    private void loadSounds(ArrayAdapter<SettingsSoundFile> adapter) {
        if (getActivity() == null || getActivity().isFinishing()) return;

        SettingsSoundFile sfqliqsounds = new SettingsSoundFile();
        sfqliqsounds.setSoundType(SoundType.GROUP_DIVIDER);
        sfqliqsounds.setName(getString(R.string.qliqsounds));
        adapter.add(sfqliqsounds);
        SettingsSoundFile sf = new SettingsSoundFile();
        sf.setName("Acknowledgement.mp3");
        sf.setFilePath("qliqSounds/Acknowledgement.mp3");
        sf.setSoundType(SoundType.SOUND_CLIP);
        adapter.add(sf); //Acknowledgement
        sf = new SettingsSoundFile();
        sf.setName("Send.mp3");
        sf.setFilePath("qliqSounds/Send.mp3");
        sf.setSoundType(SoundType.SOUND_CLIP);
        adapter.add(sf); //Send
        sf = new SettingsSoundFile();
        sf.setName("Urgent.mp3");
        sf.setFilePath("qliqSounds/Urgent.mp3");
        sf.setSoundType(SoundType.SOUND_CLIP);
        adapter.add(sf); //Urgent
        sf = new SettingsSoundFile();
        sf.setName("qliqChime.mp3");
        sf.setFilePath("qliqSounds/qliqChime.mp3");
        sf.setSoundType(SoundType.SOUND_CLIP);
        adapter.add(sf); //qliqChime
        sf = new SettingsSoundFile();
        sf.setName("Pager.mp3");
        sf.setFilePath("qliqSounds/Pager.mp3");
        sf.setSoundType(SoundType.SOUND_CLIP);
        adapter.add(sf); //Pager


        // Add misc sounds
        SettingsSoundFile sfsounds = new SettingsSoundFile();
        sfsounds.setSoundType(SoundType.GROUP_DIVIDER);
        sfsounds.setName(getString(R.string.sounds)); //Sounds
        adapter.add(sfsounds);
        sf = new SettingsSoundFile();
        sf.setName("Bamboo.wav");
        sf.setFilePath("miscSounds/Bamboo.wav");
        sf.setSoundType(SoundType.SOUND_CLIP);
        adapter.add(sf); //Bamboo
        sf = new SettingsSoundFile();
        sf.setName("Chopsticks.wav");
        sf.setFilePath("miscSounds/Chopsticks.wav");
        sf.setSoundType(SoundType.SOUND_CLIP);
        adapter.add(sf); //Chopsticks
        sf = new SettingsSoundFile();
        sf.setName("Droplet.wav");
        sf.setFilePath("miscSounds/Droplet.wav");
        sf.setSoundType(SoundType.SOUND_CLIP);
        adapter.add(sf); //Droplet
        sf = new SettingsSoundFile();
        sf.setName("Horn.wav");
        sf.setFilePath("miscSounds/Horn.wav");
        sf.setSoundType(SoundType.SOUND_CLIP);
        adapter.add(sf); //Horn
        sf = new SettingsSoundFile();
        sf.setName("Star.wav");
        sf.setFilePath("miscSounds/Star.wav");
        sf.setSoundType(SoundType.SOUND_CLIP);
        adapter.add(sf); //Star
        sf = new SettingsSoundFile();
        sf.setName("Zing.wav");
        sf.setFilePath("miscSounds/Zing.wav");
        sf.setSoundType(SoundType.SOUND_CLIP);
        adapter.add(sf); //Zing
    }


    /**
     * Puts the event and priority into the arguments so they come back in onCreate when the system
     * recreates the fragment.
     */
    public static SettingsSoundDetailsFragment newInstance(final SoundEvent ev, final EventPriority priority) {
        SettingsSoundDetailsFragment fragment = new SettingsSoundDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_EVENT, ev);
        args.putSerializable(KEY_PRIORITY, priority);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Relies on two resource arrays of equal length. Index i of the description array labels value
     * i of the integer array. The first value equal to the stored interval picks the shown item;
     * for example, if the interval equals reminders[2], item 2 is selected. If no value matches,
     * no item is selected.
     */
    private void setRemindSpinnerValue() {
        int val = mSoundSetting.getProfile().getReminderInterval();
        String[] reminderInterval = getResources().getStringArray(R.array.sounds_setting_remind_desc);
        int[] reminders = getResources().getIntArray(R.array.sounds_setting_remind);


        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, reminderInterval);
        intervalRemindIn.setAdapter(arrayAdapter);
        // Hides the soft keyboard whenever the dropdown opens, since the spinner is also an
        // editable field.
        intervalRemindIn.setOnShowListener(() -> KeyboardListener.hideSoftInput(requireActivity()));

        for (int i = 0; i < reminders.length; i++) {
            if (val == reminders[i]) {
                intervalRemindIn.selectItem(i);
                break;
            }
        }

        // Maps the clicked row position back to its integer value and stores it in the profile.
        // Text typed into the field does not pass through this listener.
        intervalRemindIn.setOnItemClickListener((parent, view, position, id) -> {
            int selected = reminders[position];
            mSoundSetting.getProfile().setReminderInterval(selected);
        });

    }

    /**
     * GONE removes the list and volume row from the layout, so the rows below move up.
     */
    private void soundEnabled(boolean enabled) {
        if (enabled) {
            mSoundsList.setVisibility(View.VISIBLE);
            mLinearLayoutVolume.setVisibility(View.VISIBLE);
        } else {
            mSoundsList.setVisibility(View.GONE);
            mLinearLayoutVolume.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skips all setup while the activity is absent or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;

        // If no arguments were supplied, both lookup keys are null here.
        mSoundSetting = SoundSettingsDAO.getSoundSetting(mSoundEvent, mPriority);
        initView();

        // Attached only after initView so the initial state does not fire them.
        mVibrateChBx.setOnCheckedChangeListener(mCompoundChangeListener);
        mSoundChBx.setOnCheckedChangeListener(mCompoundChangeListener);
        mVolumeHighRb.setOnClickListener(mVolumeOnClick);
        mVolumeMediumRb.setOnClickListener(mVolumeOnClick);
        mVolumeLowRb.setOnClickListener(mVolumeOnClick);


        // The adapter is given the loaded setting, and its list is filled only after it is
        // attached to the ListView.
        final SoundFileAdapter adapter = new SoundFileAdapter(getActivity(), mSoundSetting);
        mSoundsList.setAdapter(adapter);

        loadSounds(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the event and priority stay null.
        if (args != null) {
            mSoundEvent = (SoundEvent) args.getSerializable(KEY_EVENT);
            mPriority = (EventPriority) args.getSerializable(KEY_PRIORITY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.settings_fragment_sound_details, container, false);
        mSoundsList = (ListView) mRootView.findViewById(R.id.settings_sounds_notification_profiles_list);

        // The rows reuse a layout that holds a view with the id settings_group_name, so each title
        // is looked up inside its own section rather than from the root.
        View settingsSection = mRootView.findViewById(R.id.settings);
        TextView groupTitle = (TextView) settingsSection.findViewById(R.id.settings_group_name);
        groupTitle.setText(R.string.settings);

        View vibrateSection = mRootView.findViewById(R.id.settings_sounds_vibrate_row);
        mVibrateChBx = getCheckBox(vibrateSection);
        TextView vibrateText = (TextView) vibrateSection.findViewById(R.id.settings_group_name);
        vibrateText.setText(R.string.settings_vibrate);

        View soundSection = mRootView.findViewById(R.id.settings_sounds_row);
        mSoundChBx = getCheckBox(soundSection);
        TextView soundText = (TextView) soundSection.findViewById(R.id.settings_group_name);
        soundText.setText(R.string.settings_sound);

        mVolumeRadioGroup = (SegmentedRadioGroup) mRootView.findViewById(R.id.segment_members);
        mVolumeLowRb =  (CenteredRadioImageButton) mRootView.findViewById(R.id.volume_low);
        mVolumeMediumRb = ( CenteredRadioImageButton) mRootView.findViewById(R.id.volume_medium);
        mVolumeHighRb = (CenteredRadioImageButton) mRootView.findViewById(R.id.volume_high);
        intervalRemindIn = (EditSpinner) mRootView.findViewById(R.id.intervalRemindIn);
        mLinearLayoutVolume = (LinearLayout) mRootView.findViewById(R.id.ll_volume);

        return mRootView;
    }



    @Override
    public void onPause() {
        super.onPause();

        // The save is skipped when the activity is finishing. Otherwise the profile is written on
        // every pause, changed or not.
        if (getActivity() == null || getActivity().isFinishing()) return;

        // save settings
        SoundNotificationProfileDAO.saveNotificationProfile(mSoundSetting.getProfile());
        // Stops a volume preview that may still be playing.
        MediaUtils.stopPlayback();
    }

    /**
     * Static nested task that keeps only the context and adapter it is given. It scans the two
     * asset folders off the main thread and replaces the adapter contents with the result.
     */
    public static class LoadSoundsTask extends AsyncTask<Void, Void, List<SettingsSoundFile>> {

        private final ArrayAdapter<SettingsSoundFile> mAdapter;
        private final Context mContext;

        public LoadSoundsTask(final Context ctx, final ArrayAdapter<SettingsSoundFile> adapter) {
            mContext = ctx;
            mAdapter = adapter;
        }

        private static String getSoundName(final String name) {
            String ext = "";
            if (name.contains(Pattern.quote("."))) {
               ext = name.substring(name.lastIndexOf("."));
            }
            return ext.isEmpty() ? name : ext;
        }

        /**
         * Lists one asset folder and throws IOException if it cannot be read. A name with exactly
         * one underscore and one dot after it is reduced to its base and extension; for example,
         * Bell_loud.mp3 becomes Bell.mp3. Repeated results are kept once, in first-seen order.
         * Names with any other shape pass through unchanged.
         */
        public static List<SettingsSoundFile> getSounds(final Context ctx, final String path) throws IOException {

            List<SettingsSoundFile> list = new ArrayList<>();

            List<String> availbleSoundFiles = new ArrayList<>();

            String[] sounds = ctx.getAssets().list(path);
            for (String sound : sounds) {
                String[] fileParts = sound.split("_");
                if (fileParts.length == 2) {
                    String[] parts = fileParts[1].split("\\.");
                    if (parts.length == 2) {
                        sound = fileParts[0] + "." + parts[1];
                    }
                }
                if (!availbleSoundFiles.contains(sound)) {
                    availbleSoundFiles.add(sound);
                }

            }

            for (String filename : availbleSoundFiles) {
                SettingsSoundFile sf = new SettingsSoundFile();
                // The path combines the folder and the reduced name, so it may not match an actual
                // asset name.
                String filePath = path + File.separatorChar + filename;
                sf.setName(getSoundName(filename));
                sf.setFilePath(filePath);
                sf.setSoundType(SoundType.SOUND_CLIP);
                list.add(sf);
            }

            return list;

        }

        @Override
        protected List<SettingsSoundFile> doInBackground(Void... voids) {


            List<SettingsSoundFile> list = new ArrayList<>();


            // Both folders are read before anything is added. If either read fails, the catch
            // returns an empty list.
            try {
                List<SettingsSoundFile> qlisoundsList = getSounds(mContext, "qliqSounds");
                List<SettingsSoundFile> soundsList = getSounds(mContext, "miscSounds");

                // A divider goes before each folder's clips, giving the same layout as loadSounds.
                SettingsSoundFile sf = new SettingsSoundFile();
                sf.setSoundType(SoundType.GROUP_DIVIDER);
                sf.setName(mContext.getString(R.string.qliqsounds));
                list.add(sf);
                list.addAll(qlisoundsList);

                SettingsSoundFile sfmisc = new SettingsSoundFile();
                sfmisc.setSoundType(SoundType.GROUP_DIVIDER);
                sfmisc.setName(mContext.getString(R.string.sounds));
                list.add(sfmisc);
                list.addAll(soundsList);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return list;

        }

        /**
         * Runs on the main thread. It clears the adapter, so earlier entries, including those from
         * loadSounds, are replaced rather than added to.
         */
        @Override
        protected void onPostExecute(List<SettingsSoundFile> settingsSoundFiles) {
            super.onPostExecute(settingsSoundFiles);

            mAdapter.clear();
            for (SettingsSoundFile soundFile : settingsSoundFiles) {
                mAdapter.add(soundFile);
            }
            mAdapter.notifyDataSetChanged();

        }
    }

}
