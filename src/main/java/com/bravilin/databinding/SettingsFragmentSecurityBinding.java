/*
 * Wraps the security settings screen, whose root is a ScrollView, in one object that holds a typed
 * binding for each of its fourteen row views. Both inflate overloads end in bind, and callers that
 * already have the view tree can call bind directly. bind looks up every row by ID, wraps each one
 * in that row type's own binding class, and passes them all to the private constructor. If any row
 * is missing, bind throws a NullPointerException naming the first missing ID, so a constructed
 * instance exists only after all fourteen lookups found a view.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

/**
 * A view binding class for the layout {@code settings_fragment_security}. Instances can be created
 * using {@link #inflate} or {@link #bind}; the root view is available via {@link #getRoot()}.
 */
public final class SettingsFragmentSecurityBinding implements ViewBinding {
    /**
     * The two SettingsGroupRowNewBinding fields wrap the views with IDs admin_settings and
     * device_settings. bind builds each one from the found view before it looks up the next ID.
     */
    @NonNull
    public final SettingsGroupRowNewBinding adminSettings;

    @NonNull
    public final SettingsGroupRowNewBinding deviceSettings;

    /**
     * Of the remaining rows, three use SettingsGroupWithArrowRowBinding (delete data, password,
     * reset PIN), six use SettingsGroupWithSwitchRowBinding and three use
     * SettingsGroupWithLabelRowBinding. bind passes the found view straight to that class's bind,
     * so changing a row's type here means changing its call in bind as well.
     */
    @NonNull
    public final SettingsGroupWithArrowRowBinding settingsDeleteDataRow;

    @NonNull
    public final SettingsGroupWithSwitchRowBinding settingsSecurityBlockScreenshotsRow;

    @NonNull
    public final SettingsGroupWithSwitchRowBinding settingsSecurityDeleteMediaUponExpiryRow;

    @NonNull
    public final SettingsGroupWithSwitchRowBinding settingsSecurityEnforcePinRow;

    @NonNull
    public final SettingsGroupWithLabelRowBinding settingsSecurityFailedLoginLockoutTimeRow;

    @NonNull
    public final SettingsGroupWithLabelRowBinding settingsSecurityInactiveTimeRow;

    @NonNull
    public final SettingsGroupWithLabelRowBinding settingsSecurityKeepMessageForRow;

    @NonNull
    public final SettingsGroupWithArrowRowBinding settingsSecurityPasswordRow;

    @NonNull
    public final SettingsGroupWithSwitchRowBinding settingsSecurityRememberPasswordRow;

    @NonNull
    public final SettingsGroupWithArrowRowBinding settingsSecurityResetPinRow;

    @NonNull
    public final SettingsGroupWithSwitchRowBinding settingsSecurityUseFingerprintRow;

    @NonNull
    public final SettingsGroupWithSwitchRowBinding settingsSecurityUsePinRow;

    /**
     * Typed as ScrollView because bind casts the root to that class. A layout whose root is any
     * other class makes bind throw ClassCastException, and only after all fourteen lookups have
     * succeeded.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Private, so instances come only from bind after every lookup has returned a view. It only
     * stores references and runs no checks of its own.
     */
    private SettingsFragmentSecurityBinding(@NonNull ScrollView rootView,
            @NonNull SettingsGroupRowNewBinding adminSettings,
            @NonNull SettingsGroupRowNewBinding deviceSettings,
            @NonNull SettingsGroupWithArrowRowBinding settingsDeleteDataRow,
            @NonNull SettingsGroupWithSwitchRowBinding settingsSecurityBlockScreenshotsRow,
            @NonNull SettingsGroupWithSwitchRowBinding settingsSecurityDeleteMediaUponExpiryRow,
            @NonNull SettingsGroupWithSwitchRowBinding settingsSecurityEnforcePinRow,
            @NonNull SettingsGroupWithLabelRowBinding settingsSecurityFailedLoginLockoutTimeRow,
            @NonNull SettingsGroupWithLabelRowBinding settingsSecurityInactiveTimeRow,
            @NonNull SettingsGroupWithLabelRowBinding settingsSecurityKeepMessageForRow,
            @NonNull SettingsGroupWithArrowRowBinding settingsSecurityPasswordRow,
            @NonNull SettingsGroupWithSwitchRowBinding settingsSecurityRememberPasswordRow,
            @NonNull SettingsGroupWithArrowRowBinding settingsSecurityResetPinRow,
            @NonNull SettingsGroupWithSwitchRowBinding settingsSecurityUseFingerprintRow,
            @NonNull SettingsGroupWithSwitchRowBinding settingsSecurityUsePinRow) {
        this.rootView = rootView;
        this.adminSettings = adminSettings;
        this.deviceSettings = deviceSettings;
        this.settingsDeleteDataRow = settingsDeleteDataRow;
        this.settingsSecurityBlockScreenshotsRow = settingsSecurityBlockScreenshotsRow;
        this.settingsSecurityDeleteMediaUponExpiryRow = settingsSecurityDeleteMediaUponExpiryRow;
        this.settingsSecurityEnforcePinRow = settingsSecurityEnforcePinRow;
        this.settingsSecurityFailedLoginLockoutTimeRow = settingsSecurityFailedLoginLockoutTimeRow;
        this.settingsSecurityInactiveTimeRow = settingsSecurityInactiveTimeRow;
        this.settingsSecurityKeepMessageForRow = settingsSecurityKeepMessageForRow;
        this.settingsSecurityPasswordRow = settingsSecurityPasswordRow;
        this.settingsSecurityRememberPasswordRow = settingsSecurityRememberPasswordRow;
        this.settingsSecurityResetPinRow = settingsSecurityResetPinRow;
        this.settingsSecurityUseFingerprintRow = settingsSecurityUseFingerprintRow;
        this.settingsSecurityUsePinRow = settingsSecurityUsePinRow;
    }

    /**
     * Returns the narrower ScrollView type instead of View, so callers can use scrolling methods
     * without a cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes have no container to resolve
     * against and the view stays detached until the caller adds it somewhere.
     */
    @NonNull
    public static SettingsFragmentSecurityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. When attachToParent is true, parent is
     * dereferenced to add the view.
     */
    @NonNull
    public static SettingsFragmentSecurityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes attachToRoot false even when attaching, so inflate returns the layout's own root
        // rather than parent, which is what bind needs. parent still supplies the layout params,
        // and the view is added by hand below.
        View root = inflater.inflate(R.layout.settings_fragment_security, parent, false);
        if (attachToParent) {
            // The view is added before bind runs, so if bind then throws, the view stays attached
            // to parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the fourteen row views in alphabetical order of their IDs and wraps each one as
     * soon as it is found. A missing view is therefore reported before any later lookup runs.
     * rootView must be the layout's ScrollView root, because the final step casts it.
     */
    @NonNull
    public static SettingsFragmentSecurityBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress. The error path after the block reads it to name
        // the view that was not found.
        int id;
        // Leaving this labeled block any way other than the innermost return means some lookup
        // returned null.
        missingId: {
            id = R.id.admin_settings;
            // findViewById searches rootView itself and all its descendants, so a row nested at
            // any depth is found.
            View adminSettings = rootView.findViewById(id);
            if (adminSettings != null) {
                // The row binding is built immediately, before the next lookup, so an exception
                // from that class's bind surfaces ahead of a missing-ID error for any later row.
                SettingsGroupRowNewBinding binding_adminSettings = SettingsGroupRowNewBinding.bind(adminSettings);
                id = R.id.device_settings;
                View deviceSettings = rootView.findViewById(id);
                if (deviceSettings != null) {
                    SettingsGroupRowNewBinding binding_deviceSettings = SettingsGroupRowNewBinding.bind(deviceSettings);
                    id = R.id.settings_delete_data_row;
                    View settingsDeleteDataRow = rootView.findViewById(id);
                    if (settingsDeleteDataRow != null) {
                        SettingsGroupWithArrowRowBinding binding_settingsDeleteDataRow = SettingsGroupWithArrowRowBinding.bind(settingsDeleteDataRow);
                        id = R.id.settings_security_block_screenshots_row;
                        View settingsSecurityBlockScreenshotsRow = rootView.findViewById(id);
                        if (settingsSecurityBlockScreenshotsRow != null) {
                            SettingsGroupWithSwitchRowBinding binding_settingsSecurityBlockScreenshotsRow = SettingsGroupWithSwitchRowBinding.bind(settingsSecurityBlockScreenshotsRow);
                            id = R.id.settings_security_delete_media_upon_expiry_row;
                            View settingsSecurityDeleteMediaUponExpiryRow = rootView.findViewById(id);
                            if (settingsSecurityDeleteMediaUponExpiryRow != null) {
                                SettingsGroupWithSwitchRowBinding binding_settingsSecurityDeleteMediaUponExpiryRow = SettingsGroupWithSwitchRowBinding.bind(settingsSecurityDeleteMediaUponExpiryRow);
                                id = R.id.settings_security_enforce_pin_row;
                                View settingsSecurityEnforcePinRow = rootView.findViewById(id);
                                if (settingsSecurityEnforcePinRow != null) {
                                    SettingsGroupWithSwitchRowBinding binding_settingsSecurityEnforcePinRow = SettingsGroupWithSwitchRowBinding.bind(settingsSecurityEnforcePinRow);
                                    id = R.id.settings_security_failed_login_lockout_time_row;
                                    View settingsSecurityFailedLoginLockoutTimeRow = rootView.findViewById(id);
                                    if (settingsSecurityFailedLoginLockoutTimeRow != null) {
                                        SettingsGroupWithLabelRowBinding binding_settingsSecurityFailedLoginLockoutTimeRow = SettingsGroupWithLabelRowBinding.bind(settingsSecurityFailedLoginLockoutTimeRow);
                                        id = R.id.settings_security_inactive_time_row;
                                        View settingsSecurityInactiveTimeRow = rootView.findViewById(id);
                                        if (settingsSecurityInactiveTimeRow != null) {
                                            SettingsGroupWithLabelRowBinding binding_settingsSecurityInactiveTimeRow = SettingsGroupWithLabelRowBinding.bind(settingsSecurityInactiveTimeRow);
                                            id = R.id.settings_security_keep_message_for_row;
                                            View settingsSecurityKeepMessageForRow = rootView.findViewById(id);
                                            if (settingsSecurityKeepMessageForRow != null) {
                                                SettingsGroupWithLabelRowBinding binding_settingsSecurityKeepMessageForRow = SettingsGroupWithLabelRowBinding.bind(settingsSecurityKeepMessageForRow);
                                                id = R.id.settings_security_password_row;
                                                View settingsSecurityPasswordRow = rootView.findViewById(id);
                                                if (settingsSecurityPasswordRow != null) {
                                                    SettingsGroupWithArrowRowBinding binding_settingsSecurityPasswordRow = SettingsGroupWithArrowRowBinding.bind(settingsSecurityPasswordRow);
                                                    id = R.id.settings_security_remember_password_row;
                                                    View settingsSecurityRememberPasswordRow = rootView.findViewById(id);
                                                    if (settingsSecurityRememberPasswordRow != null) {
                                                        SettingsGroupWithSwitchRowBinding binding_settingsSecurityRememberPasswordRow = SettingsGroupWithSwitchRowBinding.bind(settingsSecurityRememberPasswordRow);
                                                        id = R.id.settings_security_reset_pin_row;
                                                        View settingsSecurityResetPinRow = rootView.findViewById(id);
                                                        if (settingsSecurityResetPinRow != null) {
                                                            SettingsGroupWithArrowRowBinding binding_settingsSecurityResetPinRow = SettingsGroupWithArrowRowBinding.bind(settingsSecurityResetPinRow);
                                                            id = R.id.settings_security_use_fingerprint_row;
                                                            View settingsSecurityUseFingerprintRow = rootView.findViewById(id);
                                                            if (settingsSecurityUseFingerprintRow != null) {
                                                                SettingsGroupWithSwitchRowBinding binding_settingsSecurityUseFingerprintRow = SettingsGroupWithSwitchRowBinding.bind(settingsSecurityUseFingerprintRow);
                                                                id = R.id.settings_security_use_pin_row;
                                                                View settingsSecurityUsePinRow = rootView.findViewById(id);
                                                                if (settingsSecurityUsePinRow != null) {
                                                                    SettingsGroupWithSwitchRowBinding binding_settingsSecurityUsePinRow = SettingsGroupWithSwitchRowBinding.bind(settingsSecurityUsePinRow);
                                                                    // Arguments follow the constructor's parameter
                                                                    // order. Swapping two rows of the same binding type
                                                                    // would still compile but would put the wrong view
                                                                    // into a field.
                                                                    return new SettingsFragmentSecurityBinding((ScrollView) rootView, binding_adminSettings, binding_deviceSettings, binding_settingsDeleteDataRow, binding_settingsSecurityBlockScreenshotsRow, binding_settingsSecurityDeleteMediaUponExpiryRow, binding_settingsSecurityEnforcePinRow, binding_settingsSecurityFailedLoginLockoutTimeRow, binding_settingsSecurityInactiveTimeRow, binding_settingsSecurityKeepMessageForRow, binding_settingsSecurityPasswordRow, binding_settingsSecurityRememberPasswordRow, binding_settingsSecurityResetPinRow, binding_settingsSecurityUseFingerprintRow, binding_settingsSecurityUsePinRow);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Each failed null check falls through its closing braces to this point. The break
            // ends the labeled block and sends control to the error path, with id still set to the
            // failed lookup.
            break missingId;
        }
        // Example: if both settings_security_password_row and settings_security_use_pin_row are
        // absent, id was last set to the password row before its check failed. Only that ID
        // appears in the message, in the resource name's package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, so callers never receive a binding with an empty
        // field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
