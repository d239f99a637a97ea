/*
 * Shows the top-level sound settings: a list of per-event SoundSettings that is reloaded in the
 * background on every resume, plus three switches backed by KeychainUtils boolean values. Tapping
 * a list entry replaces this screen with SettingsSoundDetailsFragment for that event and priority.
 * The null entry added at the end of the list opens SettingsEscalationFragment instead. The bottom
 * toolbar menu offers a confirmed reset to default sounds, which reinitialises them and reloads
 * the list, and a shortcut to the device sound settings.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravilin.R;
import com.bravilin.databinding.SettingsFragmentSoundsBinding;
import com.bravilin.models.qliqconnect.SoundSetting;
import com.bravilin.services.db.SoundSettingsDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.adapters.SoundSettingsAdapter;
import com.bravilin.utils.Intents;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.KeychainUtils;
import com.bravilin.utils.UserNotifications;
import com.bravilin.utils.UserNotifications.SoundEvent;

import java.util.List;

/**
 * The qliqConnect sound and notification settings fragment.
 */
public class SettingsSoundsFragment extends BaseSettingsFragment {

    /**
     * Created in initListView and filled by LoadSoundSettingTask. Its last item is null.
     */
    private ArrayAdapter<SoundSetting> mAdapter;
    private SettingsFragmentSoundsBinding binding;

    private void initListView(final View rootView) {
        final ListView soundSettingsList = (ListView) rootView.findViewById(R.id.settings_sound_profiles_list);
        mAdapter = new SoundSettingsAdapter(getActivity());
        soundSettingsList.setAdapter(mAdapter);
        // A null item leads to escalation settings, and any other item leads to its details
        // screen. The transaction goes on the back stack, so Back returns here and onResume
        // reloads the list.
        soundSettingsList.setOnItemClickListener((parent, view, position, id) -> {
            SoundSetting setting = mAdapter.getItem(position);
            Fragment newFragment;
            if(setting != null) {
                newFragment = SettingsSoundDetailsFragment.newInstance(setting.getEvent(), setting.getEventPriority());
            } else {
               newFragment = new SettingsEscalationFragment();
            }
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        });
    }

    private void loadSoundSettings() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once.
        new LoadSoundSettingTask().execute(null, null, null);
    }

    public static SettingsSoundsFragment newInstance() {
        SettingsSoundsFragment fragment = new SettingsSoundsFragment();
        return fragment;
    }

    @SuppressLint("StaticFieldLeak")
    private void resetSounds() {

        // Reinitialises the sounds off the main thread, then reloads the list on the main thread.
        // The activity check inside doInBackground skips the reset when the screen has gone.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                if (getActivity() == null || getActivity().isFinishing())
                    return null;

                UserNotifications.initSounds(getActivity());

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                loadSoundSettings();
            }
        }.execute(null, null, null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SettingsFragmentSoundsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.settingsScreenAlert.setOnCheckedChangeListener(null);
        binding.settingsBatteryOptimization.setOnCheckedChangeListener(null);
        binding.settingsNetworkAlert.setOnCheckedChangeListener(null);
        binding = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.settings_sound_reset_defaults) {
            // The reset runs only from the dialog's positive button. Cancel just closes the
            // dialog.
            new AlertDialog.Builder(requireActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.reset_to_defaults)
                    .setMessage(R.string.confirm_reset_to_defaults)
                    .setPositiveButton(R.string.reset, (dialog, which) -> resetSounds())
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            // Returning true marks the menu item as handled.
            return true;
        } else if (itemId == R.id.system_settings_sound) {
            Intents.openDeviceSoundsSettings(requireActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) requireActivity()).setTitleText(getResources().getString(R.string.settings_sounds));
        // Reloading on every resume makes the list reflect changes stored while another screen was
        // shown.
        loadSoundSettings();
    }

    @Override

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListView(view);
        // The bottom toolbar belongs to the activity. Its menu is cleared before inflating, so
        // items from a previous screen are removed.
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar_bottom);
        if(toolbar != null) {
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_settings_sound);
            toolbar.setVisibility(View.VISIBLE);
        }
        KeyboardListener.hideSoftInput(getActivity());

        // Each switch is set from its stored value before its listener is attached, so setting the
        // initial state writes nothing. The defaults are true here and for battery optimization,
        // and false for the network alert.
        boolean withFullscreenAlerts = KeychainUtils.getBooleanValue("USE_FULL_SCREEN_PUSH", true);
        binding.settingsScreenAlert.setChecked(withFullscreenAlerts);
        binding.settingsScreenAlert.setOnCheckedChangeListener((buttonView, isChecked) -> KeychainUtils.setBooleanValue("USE_FULL_SCREEN_PUSH", isChecked));

        // On Android 10 (API level 29) and later, the full-screen alert switch and its divider are
        // hidden, but the listener attached above stays in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.settingsScreenAlert.setVisibility(View.GONE);
            binding.settingsScreenAlertDelimiter.setVisibility(View.GONE);
        }

        boolean withBatteryOptimization = KeychainUtils.getBooleanValue("USE_BATTERY_OPTIMIZATION_ALERT", true);
        binding.settingsBatteryOptimization.setChecked(withBatteryOptimization);
        binding.settingsBatteryOptimization.setOnCheckedChangeListener((buttonView, isChecked) -> {
            KeychainUtils.setBooleanValue("USE_BATTERY_OPTIMIZATION_ALERT", isChecked);
            // Turning the battery optimization alert off also removes that key from the default
            // SharedPreferences. Turning it on leaves that key untouched.
            if (!isChecked) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.remove("KEY_DATE_BATTERY_OPTIMIZATION");
                editor.apply();
            }
        });

        boolean withNetworkAlert = KeychainUtils.getBooleanValue("USE_NETWORK_ALERT", false);
        binding.settingsNetworkAlert.setChecked(withNetworkAlert);
        binding.settingsNetworkAlert.setOnCheckedChangeListener((buttonView, isChecked) -> KeychainUtils.setBooleanValue("USE_NETWORK_ALERT", isChecked));
        // The network alert row is shown only when isNonGcmMode returns true.
        if(!UserNotifications.isNonGcmMode(requireContext())) {
            binding.settingsNetworkAlert.setVisibility(View.GONE);
            binding.settingsNetworkAlertDelimiter.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadSoundSettingTask extends AsyncTask<Void, Void, List<SoundSetting>> {

        @Override
        protected List<SoundSetting> doInBackground(Void... voids) {
            return SoundSettingsDAO.getSoundSettings();
        }

        /**
         * Rebuilds the list so that SENDING and ACK follow all other events, in that order,
         * followed by the null entry. For example, A, SENDING, B, ACK becomes A, B, SENDING, ACK,
         * null. If an event appears twice, the later entry replaces the earlier one.
         */
        @Override
        protected void onPostExecute(List<SoundSetting> soundSettings) {
            mAdapter.clear();
            SoundSetting sendingSound = null;
            SoundSetting ackSound = null;
            for (SoundSetting setting : soundSettings) {
                if (setting.getEvent() == SoundEvent.SENDING){
                    sendingSound = setting;
                    continue;
                }
                if (setting.getEvent() == SoundEvent.ACK){
                    ackSound = setting;
                    continue;
                }
                mAdapter.add(setting);
            }

            if(sendingSound != null) {
                mAdapter.add(sendingSound);
            }

            if(ackSound != null) {
                mAdapter.add(ackSound);
            }

            // null entry opens the escalation settings
            mAdapter.add(null);

            mAdapter.notifyDataSetChanged();

        }
    }
}
