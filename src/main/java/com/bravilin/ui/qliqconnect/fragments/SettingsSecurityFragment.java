/*
 * Builds the security settings screen. Each row is an included layout whose settings_group_name
 * label and checkbox are filled from SecuritySettings.getSaved and other stored preferences. The
 * enforce-PIN, remember-password and block-screenshots switches are admin-controlled, as is
 * use-PIN when a PIN is enforced and stored: each reverts every toggle and shows a message, so the
 * administrator's values stay on screen. The use-PIN switch starts SetPinActivity with request
 * code 1000, and onActivityResult stores the returned PIN and calls setPinChangeListener again to
 * rebind the switch. Password reset runs only after a confirmation dialog, on
 * ResetPasswordAsyncTask, which calls the web service off the main thread and reports the outcome
 * only while the fragment is still attached.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.ResetPasswordService;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.login.SetPinActivity;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.SettingsActivity;
import com.bravilin.utils.FingerprintUiHelper;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.SecurityUtils;
import com.bravilin.utils.UIUtils;

public class SettingsSecurityFragment extends BaseSettingsFragment {

    /**
     * Kept as a field because onActivityResult and setPinChangeListener rebind and reset this
     * switch after the PIN screen returns.
     */
    private CompoundButton usePinCheckBox;
    private CompoundButton mEnforcePinCheckBox;
    private CompoundButton mRememberPasswordCheckBox;
    private CompoundButton mBlockScreenshotsCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_fragment_security, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseActivity activity = (SettingsActivity) getActivity();
        if (activity != null) {
            activity.setTitleText(getResources().getString(R.string.settings_security));
            // Returns before any view setup when the host is finishing, so no listeners or dialogs
            // are wired to a closing screen.
            if (getActivity().isFinishing()) {
                return;
            }
        }
        initMembersViews();
        // The bottom toolbar is part of the activity layout, so it is hidden through
        // requireActivity rather than through this fragment's view.
        UIUtils.setGone(requireActivity().findViewById(R.id.toolbar_bottom));
    }

    private void initMembersViews() {
        View view = getView();
        // Without a view there is nothing to bind, so no rows are set up.
        if (view == null) {
            return;
        }
        View myView = null;
        ((TextView) view.findViewById(R.id.admin_settings).findViewById(R.id.settings_group_name)).setText(R.string.settings_admin);
        ((TextView) view.findViewById(R.id.device_settings).findViewById(R.id.settings_group_name)).setText(R.string.settings_device);

        myView = view.findViewById(R.id.settings_security_password_row);
        ((TextView) myView.findViewById(R.id.settings_group_name)).setText(R.string.settings_reset_password);
        // The reset-password row opens a confirmation dialog; no request is sent from the click
        // itself.
        myView.findViewById(R.id.settings_linear_name).setOnClickListener((View v) -> showRestorePassWebView());

        myView = view.findViewById(R.id.settings_delete_data_row);
        ((TextView) myView.findViewById(R.id.settings_group_name)).setText(R.string.settings_delete_data);
        myView.findViewById(R.id.settings_linear_name).setOnClickListener((View v) -> deleteData());

        myView = view.findViewById(R.id.settings_security_delete_media_upon_expiry_row);
        CompoundButton deleteMediaCheckBox = getCheckBox(myView);
        ((TextView) myView.findViewById(R.id.settings_group_name)).setText(R.string.settings_delete_media);
        // Defaults to true when DeleteMediaUponExpiryKey has never been stored. Every toggle
        // writes the new value straight back with apply, which saves asynchronously.
        deleteMediaCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("DeleteMediaUponExpiryKey", true));
        deleteMediaCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("DeleteMediaUponExpiryKey", isChecked).apply());


        // Read once and shared by all the admin rows below; none of those rows writes
        // SecuritySettings back.
        SecuritySettings securitySettings = SecuritySettings.getSaved(getActivity());
        myView = view.findViewById(R.id.settings_security_enforce_pin_row);
        mEnforcePinCheckBox = getCheckBox(myView);
        TextView setText = (TextView) myView.findViewById(R.id.settings_group_name);
        mEnforcePinCheckBox.setChecked(securitySettings.enforcePin);
        // The checked-change listener flips the box back and the click listener shows the admin
        // message, so a tap leaves the saved enforcePin value on screen.
        mEnforcePinCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> mEnforcePinCheckBox.setChecked(!isChecked));
        mEnforcePinCheckBox.setOnClickListener((v) -> changeAdminSettings());
        setText.setText(R.string.settings_enforce_pin);

        myView = view.findViewById(R.id.settings_security_remember_password_row);
        mRememberPasswordCheckBox = getCheckBox(myView);
        // Clearing the listener first means that setting the saved value cannot reach the revert
        // listener installed below.
        mRememberPasswordCheckBox.setOnCheckedChangeListener(null);
        mRememberPasswordCheckBox.setChecked(securitySettings.rememberPassword);
        ((TextView) myView.findViewById(R.id.settings_group_name)).setText(R.string.settings_remember_password);
        mRememberPasswordCheckBox.setOnClickListener((v) -> changeAdminSettings());
        mRememberPasswordCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> mRememberPasswordCheckBox.setChecked(!isChecked));

        myView = view.findViewById(R.id.settings_security_block_screenshots_row);
        mBlockScreenshotsCheckBox = getCheckBox(myView);
        setText = (TextView) myView.findViewById(R.id.settings_group_name);
        // The box shows the inverse of blockScreenshots: it is checked when the saved flag is
        // false.
        mBlockScreenshotsCheckBox.setChecked(!securitySettings.blockScreenshots);
        mBlockScreenshotsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> mBlockScreenshotsCheckBox.setChecked(!isChecked));
        mBlockScreenshotsCheckBox.setOnClickListener((v) -> changeAdminSettings());
        setText.setText(R.string.settings_block_screenshots);

        myView = view.findViewById(R.id.settings_security_reset_pin_row);
        ((TextView) myView.findViewById(R.id.settings_group_name)).setText(R.string.settings_reset_pin);
        // Reset PIN opens the same SetPinActivity in edit mode as the use-PIN switch, so its
        // result also arrives in onActivityResult under code 1000.
        myView.findViewById(R.id.settings_linear_name).setOnClickListener((View v) -> showEnterPin(true));

        myView = view.findViewById(R.id.settings_security_inactive_time_row);
        // Integer division by 60, so a stored 300 shows as 5 and 90 truncates to 1. lockOutTime
        // below is shown the same way.
        int mVal = securitySettings.inactivityTime / 60;
        ((TextView) myView.findViewById(R.id.settings_group_name)).setText(R.string.settings_inactive_time);
        ((TextView) myView.findViewById(R.id.settings_group_name_value)).setText(
                getString(R.string.settings_time_value, String.valueOf(mVal)));

        myView.findViewById(R.id.settings_delemiter).setVisibility(View.VISIBLE);
        // The delimiter under the inactivity row is shown only while the inactivity lock is on.
        if (!securitySettings.inactivityLock) {
            myView.findViewById(R.id.settings_delemiter).setVisibility(View.GONE);
        }

        myView = view.findViewById(R.id.settings_security_failed_login_lockout_time_row);
        mVal = securitySettings.lockOutTime / 60;
        ((TextView) myView.findViewById(R.id.settings_group_name)).setText(R.string.settings_lockout_time);
        ((TextView) myView.findViewById(R.id.settings_group_name_value)).setText(
                getString(R.string.settings_time_value, String.valueOf(mVal)));
        myView.setVisibility(View.VISIBLE);

        myView = view.findViewById(R.id.settings_security_keep_message_for_row);
        ((TextView) myView.findViewById(R.id.settings_group_name)).setText(R.string.settings_keep_message_for);
        TextView nameValue = (TextView) myView.findViewById(R.id.settings_group_name_value);
        // keepMessageFor is both the plural quantity and the format argument, so 1 selects the
        // singular form and 30 selects the plural form showing 30.
        nameValue.setText(getResources().getQuantityString(R.plurals.count_days, securitySettings.keepMessageFor, securitySettings.keepMessageFor));
        myView.setVisibility(View.VISIBLE);

        myView = view.findViewById(R.id.settings_security_use_pin_row);
        usePinCheckBox = getCheckBox(myView);
        ((TextView) myView.findViewById(R.id.settings_group_name)).setText(R.string.settings_use_pin);
        // The switch is set before setPinChangeListener installs any listener, so this initial
        // value launches no PIN screen.
        usePinCheckBox.setChecked(SecurityUtils.getPinLogon());
        setPinChangeListener();
        myView = view.findViewById(R.id.settings_security_use_fingerprint_row);
        FingerprintUiHelper fingerprintUiHelper = new FingerprintUiHelper(getActivity());
        // Without fingerprint hardware the row is hidden, but its checkbox below is still bound.
        if (!fingerprintUiHelper.isHardwareDetected()) { // no hardware detected
            myView.setVisibility(View.GONE);
        }
        CompoundButton useFingerprintCheckbox = getCheckBox(myView);
        ((TextView) myView.findViewById(R.id.settings_group_name)).setText(R.string.settings_use_fingerprint);
        useFingerprintCheckbox.setChecked(SecurityUtils.getFingerprintLogon(getActivity()));
        useFingerprintCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Checking with no usable fingerprint setup unchecks the box, stores false and
                // offers the system security settings. The uncheck fires this listener again with
                // false, which stores false once more.
                if (!new FingerprintUiHelper(getActivity()).isFingerprintAuthAvailable()) {
                    useFingerprintCheckbox.setChecked(false);
                    SecurityUtils.saveFingerprintLogon(false);
                    showSecuritySettingsDialog();
                } else {
                    SecurityUtils.saveFingerprintLogon(true);
                }
            } else {
                SecurityUtils.saveFingerprintLogon(false);
            }
        });

    }

    /**
     * Chooses one of two bindings for the use-PIN switch. When a PIN is enforced and one is
     * stored, the switch is forced on and locked like the other admin rows. Otherwise checking it
     * asks for a new PIN, and unchecking turns PIN login off and clears the PIN stored for
     * getQliqId.
     */
    private void setPinChangeListener() {
        SecuritySettings securitySettings = SecuritySettings.getSaved(getActivity());
        if (securitySettings.enforcePin && !TextUtils.isEmpty(QliqPreferences.getPin())) {
            usePinCheckBox.setChecked(true);
            usePinCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> usePinCheckBox.setChecked(!isChecked));
            usePinCheckBox.setOnClickListener(view -> changeAdminSettings());
        } else {
            usePinCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // The PIN is not saved here; onActivityResult saves it when SetPinActivity
                    // returns one.
                    showEnterPin(true);
                } else {
                    QliqPreferences.setPinLogin(false);
                    QliqPreferences.setPin(null, QliqPreferences.getQliqId());
                }
            });
        }
    }

    private void changeAdminSettings() {
        UIUtils.showMessage(getActivity(), null, getString(R.string.change_admin_settings_message));
    }

    /**
     * Request code 1000 is the only case onActivityResult handles. useEditMode is passed as the
     * EDIT_PIN_MODE boolean extra.
     */
    private void showEnterPin(boolean useEditMode) {
        Intent intent = new Intent(getActivity(), SetPinActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("EDIT_PIN_MODE", useEditMode);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1000);
    }

    /**
     * Shows the account email and the password rules, and starts the reset only from the positive
     * button; cancel just closes the dialog.
     */
    private void showRestorePassWebView() {
        QliqUser user = QliqUserDAO.getMyUser();
        String mess = getString(R.string.settings_forget_password_email_text, user.email);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.settings_reset_password);
        builder.setMessage(mess + "\n\n" + getString(R.string.settings_forget_password_rules));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.settings_reset_password, (dialog, id) -> new ResetPasswordAsyncTask().execute());
        builder.setNegativeButton(R.string.alert_dialog_cancel, (dialog, id) -> {
        });
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void showSecuritySettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(getString(R.string.no_fingerprint_added));
        builder.setPositiveButton(getString(R.string.alert_add_fingerprint), (dialog, which) -> startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS)));
        builder.setNegativeButton(getString(R.string.alert_dialog_cancel), (dialog, which) -> {
        });
        UIUtils.showDialog(getActivity(), builder);
    }

    /**
     * SecurityUtils.doResetData runs only after the user confirms with Yes.
     */
    private void deleteData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.warning);
        builder.setMessage(getString(R.string.reset_confirm));
        builder.setPositiveButton(getString(R.string.alert_dialog_yes), (dialog, which) -> SecurityUtils.doResetData(getActivity()));
        builder.setNegativeButton(getString(R.string.alert_dialog_no), (dialog, which) -> {
        });
        UIUtils.showDialog(getActivity(), builder);
    }

    /**
     * Does nothing when the fragment is detached or no view has focus.
     */
    private void hideKeyboardInput() {
        View focusedView = null;
        if (getActivity() != null) {
            focusedView = getActivity().getCurrentFocus();
        }
        if (focusedView != null) {
            KeyboardListener.hideSoftInput(getActivity(), focusedView);
        }
    }

    /**
     * As an inner class the task calls the fragment's getActivity and isAdded, which onPostExecute
     * checks before touching the UI.
     */
    @SuppressLint("StaticFieldLeak")
    private class ResetPasswordAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                QliqUser myUser = QliqUserDAO.getMyUser();
                // A missing user or any exception yields false, which onPostExecute reports with
                // the no-internet error.
                if (myUser != null) {
                    ResetPasswordService service = new ResetPasswordService(getActivity());
                    String qliqId = String.valueOf(myUser.qliqId);
                    String email = myUser.email;
                    return service.resetPassword(QliqPreferences.getUserName(), email, qliqId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The task can finish after the fragment is detached, so the result is dropped unless
            // the fragment is still added to an activity.
            if (getActivity() != null && isAdded()) {
                if (result) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.settings_forget_report_dialog_title)
                            .setMessage(R.string.settings_forget_report_dialog_message)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                // Closing the success dialog also hides any soft keyboard left
                                // open.
                                hideKeyboardInput();
                            }).show();
                } else {
                    LoginActivity.showError(getActivity(), getString(R.string.no_internet));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                // A new PIN counts only when SetPinActivity returns RESULT_CANCELED with non-null
                // data; the PIN is read from the Pin extra.
                if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    QliqPreferences.setPinLogin(true);
                    SecurityUtils.saveCurrentUserPin(data.getStringExtra("Pin"));
                    // The listener is removed first so that checking the box cannot start
                    // SetPinActivity again. setPinChangeListener then rebinds it, and locks it if
                    // a PIN is enforced.
                    usePinCheckBox.setOnCheckedChangeListener(null);
                    usePinCheckBox.setChecked(SecurityUtils.getPinLogon());
                    setPinChangeListener();
                } else {
                    // Any other outcome unchecks the box. If the box was checked and the normal
                    // listener is bound, that also clears PIN login and the stored PIN, including
                    // when the request came from the reset-PIN row.
                    usePinCheckBox.setChecked(false);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
