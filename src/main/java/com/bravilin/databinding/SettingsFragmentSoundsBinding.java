/*
 * Binds the sounds settings layout, whose root is a LinearLayout, to three SwitchCompat toggles,
 * two separator views and a ListView. Both inflate overloads feed into bind. bind checks the six
 * IDs in alphabetical order, breaks out on the first null, and throws a NullPointerException
 * naming that ID; otherwise it passes the found views to the private constructor.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

/**
 * A view binding class for the layout {@code settings_fragment_sounds}. Instances can be created
 * using {@link #inflate} or {@link #bind}; the root view is available via {@link #getRoot()}.
 */
public final class SettingsFragmentSoundsBinding implements ViewBinding {
    @NonNull
    public final SwitchCompat settingsBatteryOptimization;

    @NonNull
    public final SwitchCompat settingsNetworkAlert;

    /**
     * Both delimiter fields are typed as plain View, so bind does no cast for them and accepts a
     * view of any class under these IDs.
     */
    @NonNull
    public final View settingsNetworkAlertDelimiter;

    @NonNull
    public final SwitchCompat settingsScreenAlert;

    @NonNull
    public final View settingsScreenAlertDelimiter;

    @NonNull
    public final ListView settingsSoundProfilesList;

    /**
     * bind casts the root to LinearLayout, so the layout's root must be of that class.
     */
    @NonNull
    private final LinearLayout rootView;

    private SettingsFragmentSoundsBinding(@NonNull LinearLayout rootView,
            @NonNull SwitchCompat settingsBatteryOptimization,
            @NonNull SwitchCompat settingsNetworkAlert, @NonNull View settingsNetworkAlertDelimiter,
            @NonNull SwitchCompat settingsScreenAlert, @NonNull View settingsScreenAlertDelimiter,
            @NonNull ListView settingsSoundProfilesList) {
        this.rootView = rootView;
        this.settingsBatteryOptimization = settingsBatteryOptimization;
        this.settingsNetworkAlert = settingsNetworkAlert;
        this.settingsNetworkAlertDelimiter = settingsNetworkAlertDelimiter;
        this.settingsScreenAlert = settingsScreenAlert;
        this.settingsScreenAlertDelimiter = settingsScreenAlertDelimiter;
        this.settingsSoundProfilesList = settingsSoundProfilesList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsFragmentSoundsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsFragmentSoundsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout root for bind. parent, when given,
        // supplies layout params, and the view is added to it separately.
        View root = inflater.inflate(R.layout.settings_fragment_sounds, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the layout's root or an ancestor of all six IDs, because findViewById
     * searches only that view and its descendants.
     */
    @NonNull
    public static SettingsFragmentSoundsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.settings_battery_optimization;
            // A view with this ID but of another class fails the cast with ClassCastException
            // before the null check is reached.
            SwitchCompat settingsBatteryOptimization = (SwitchCompat) rootView.findViewById(id);
            if (settingsBatteryOptimization == null) {
                break missingId;
            }

            id = R.id.settings_network_alert;
            SwitchCompat settingsNetworkAlert = (SwitchCompat) rootView.findViewById(id);
            if (settingsNetworkAlert == null) {
                break missingId;
            }

            id = R.id.settings_network_alert_delimiter;
            View settingsNetworkAlertDelimiter = rootView.findViewById(id);
            if (settingsNetworkAlertDelimiter == null) {
                break missingId;
            }

            id = R.id.settings_screen_alert;
            SwitchCompat settingsScreenAlert = (SwitchCompat) rootView.findViewById(id);
            if (settingsScreenAlert == null) {
                break missingId;
            }

            id = R.id.settings_screen_alert_delimiter;
            View settingsScreenAlertDelimiter = rootView.findViewById(id);
            if (settingsScreenAlertDelimiter == null) {
                break missingId;
            }

            id = R.id.settings_sound_profiles_list;
            ListView settingsSoundProfilesList = (ListView) rootView.findViewById(id);
            if (settingsSoundProfilesList == null) {
                break missingId;
            }

            // Reached only after all six lookups returned a view. The arguments must keep the
            // constructor's order, because three of them share the SwitchCompat type.
            return new SettingsFragmentSoundsBinding((LinearLayout) rootView,
                    settingsBatteryOptimization, settingsNetworkAlert, settingsNetworkAlertDelimiter,
                    settingsScreenAlert, settingsScreenAlertDelimiter, settingsSoundProfilesList);
        }
        // Example: if both settings_network_alert and settings_screen_alert are absent, the
        // network alert lookup runs first and breaks, so only its name is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
