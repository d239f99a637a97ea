/*
 * Binds the sound details layout, whose root is a LinearLayout, to ten typed fields. Seven are
 * plain views cast to their declared class: an EditSpinner, a LinearLayout, a SegmentedRadioGroup,
 * a ListView and three CenteredRadioImageButton views. The other three are row bindings built from
 * the views found under their IDs. Both inflate overloads end in bind, which checks each ID in
 * turn and throws on the first one it cannot find. The private constructor only stores what bind
 * hands it.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.CenteredRadioImageButton;
import com.bravilin.widget.SegmentedRadioGroup;
import com.reginald.editspinner.EditSpinner;

/**
 * A view binding class for the layout {@code settings_fragment_sound_details}. Instances can be
 * created using {@link #inflate} or {@link #bind}; the root view is available via {@link #getRoot()}.
 */
public final class SettingsFragmentSoundDetailsBinding implements ViewBinding {
    /**
     * Plain view fields hold the found view as-is after its cast. settings, settingsSoundsRow and
     * settingsSoundsVibrateRow instead hold binding objects created from the found view.
     */
    @NonNull
    public final EditSpinner intervalRemindIn;

    @NonNull
    public final LinearLayout llVolume;

    @NonNull
    public final SegmentedRadioGroup segmentMembers;

    @NonNull
    public final SettingsGroupRowNewBinding settings;

    @NonNull
    public final ListView settingsSoundsNotificationProfilesList;

    @NonNull
    public final SettingsGroupWithSwitchRowBinding settingsSoundsRow;

    @NonNull
    public final SettingsGroupWithSwitchRowBinding settingsSoundsVibrateRow;

    @NonNull
    public final CenteredRadioImageButton volumeHigh;

    @NonNull
    public final CenteredRadioImageButton volumeLow;

    @NonNull
    public final CenteredRadioImageButton volumeMedium;

    /**
     * bind casts the root to LinearLayout, so a layout with any other root class throws
     * ClassCastException once every lookup has passed.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Private, so the only way to get an instance is through bind, after all ten lookups succeed.
     */
    private SettingsFragmentSoundDetailsBinding(@NonNull LinearLayout rootView,
            @NonNull EditSpinner intervalRemindIn, @NonNull LinearLayout llVolume,
            @NonNull SegmentedRadioGroup segmentMembers, @NonNull SettingsGroupRowNewBinding settings,
            @NonNull ListView settingsSoundsNotificationProfilesList,
            @NonNull SettingsGroupWithSwitchRowBinding settingsSoundsRow,
            @NonNull SettingsGroupWithSwitchRowBinding settingsSoundsVibrateRow,
            @NonNull CenteredRadioImageButton volumeHigh,
            @NonNull CenteredRadioImageButton volumeLow,
            @NonNull CenteredRadioImageButton volumeMedium) {
        this.rootView = rootView;
        this.intervalRemindIn = intervalRemindIn;
        this.llVolume = llVolume;
        this.segmentMembers = segmentMembers;
        this.settings = settings;
        this.settingsSoundsNotificationProfilesList = settingsSoundsNotificationProfilesList;
        this.settingsSoundsRow = settingsSoundsRow;
        this.settingsSoundsVibrateRow = settingsSoundsVibrateRow;
        this.volumeHigh = volumeHigh;
        this.volumeLow = volumeLow;
        this.volumeMedium = volumeMedium;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsFragmentSoundDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsFragmentSoundDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the layout's own root as the return value while still using parent
        // for layout params. Attaching is done separately so bind always receives that root.
        View root = inflater.inflate(R.layout.settings_fragment_sound_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Unlike the nested checks in the security binding, each lookup here breaks out as soon as it
     * gets null. Lookups run in alphabetical order of ID, and that order decides which ID is
     * reported when several are missing.
     */
    @NonNull
    public static SettingsFragmentSoundDetailsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.intervalRemindIn;
            // The cast runs before the null check. A view with this ID but of another class throws
            // ClassCastException here instead of producing the missing-ID error.
            EditSpinner intervalRemindIn = (EditSpinner) rootView.findViewById(id);
            if (intervalRemindIn == null) {
                break missingId;
            }

            id = R.id.ll_volume;
            LinearLayout llVolume = (LinearLayout) rootView.findViewById(id);
            if (llVolume == null) {
                break missingId;
            }

            id = R.id.segment_members;
            SegmentedRadioGroup segmentMembers = (SegmentedRadioGroup) rootView.findViewById(id);
            if (segmentMembers == null) {
                break missingId;
            }

            id = R.id.settings;
            View settings = rootView.findViewById(id);
            if (settings == null) {
                break missingId;
            }
            // Wrapped only after the null check, because this binding is built from the found
            // view.
            SettingsGroupRowNewBinding binding_settings = SettingsGroupRowNewBinding.bind(settings);

            id = R.id.settings_sounds_notification_profiles_list;
            ListView settingsSoundsNotificationProfilesList = (ListView) rootView.findViewById(id);
            if (settingsSoundsNotificationProfilesList == null) {
                break missingId;
            }

            id = R.id.settings_sounds_row;
            View settingsSoundsRow = rootView.findViewById(id);
            if (settingsSoundsRow == null) {
                break missingId;
            }
            // Both switch rows share SettingsGroupWithSwitchRowBinding. Each gets its own instance
            // built from its own found view.
            SettingsGroupWithSwitchRowBinding binding_settingsSoundsRow = SettingsGroupWithSwitchRowBinding.bind(settingsSoundsRow);

            id = R.id.settings_sounds_vibrate_row;
            View settingsSoundsVibrateRow = rootView.findViewById(id);
            if (settingsSoundsVibrateRow == null) {
                break missingId;
            }
            SettingsGroupWithSwitchRowBinding binding_settingsSoundsVibrateRow = SettingsGroupWithSwitchRowBinding.bind(settingsSoundsVibrateRow);

            id = R.id.volume_high;
            CenteredRadioImageButton volumeHigh = (CenteredRadioImageButton) rootView.findViewById(id);
            if (volumeHigh == null) {
                break missingId;
            }

            id = R.id.volume_low;
            CenteredRadioImageButton volumeLow = (CenteredRadioImageButton) rootView.findViewById(id);
            if (volumeLow == null) {
                break missingId;
            }

            // volume_medium is checked last because of alphabetical order. If both volume_low and
            // volume_medium are missing, only volume_low is named.
            id = R.id.volume_medium;
            CenteredRadioImageButton volumeMedium = (CenteredRadioImageButton) rootView.findViewById(id);
            if (volumeMedium == null) {
                break missingId;
            }

            return new SettingsFragmentSoundDetailsBinding((LinearLayout) rootView, intervalRemindIn,
                    llVolume, segmentMembers, binding_settings, settingsSoundsNotificationProfilesList,
                    binding_settingsSoundsRow, binding_settingsSoundsVibrateRow, volumeHigh, volumeLow,
                    volumeMedium);
        }
        // id still holds the last ID tried, which is the one that returned null. It is turned into
        // its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
