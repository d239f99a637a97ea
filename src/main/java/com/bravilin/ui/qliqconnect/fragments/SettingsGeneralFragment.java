/*
 * Builds the general settings screen from repeated row layouts, each with a label and a check box
 * that getCheckBox from BaseSettingsFragment pulls out. onCreateView sets the labels and keeps the
 * check boxes. onActivityCreated then loads each box's stored state before attaching its listener,
 * so loading fires no listener. Each listener writes its preference through UserNotifications or
 * QliqPreferences. Changing the push option also logs the user out. Turning it off also clears the
 * push registration in the background. The contact button opens a mail-app chooser.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.services.gcm.GcmMessagingUtil;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.QxActivity;
import com.bravilin.utils.UIUtils;
import com.bravilin.utils.UserNotifications;

/**
 * Implements General settings fragment.
 */
public class SettingsGeneralFragment extends BaseSettingsFragment {

    /**
     * Set in onCreateView and used in onActivityCreated, which must run after it.
     */
    private CompoundButton mBatterySavingModeCheckBox;
    private CompoundButton mReceiveAppUpdatesButton;
    private CompoundButton mReceiveNewProductsButton;
    private Button mContactUsButton;
    private CompoundButton mUseGcmCheckBox;
    private CompoundButton mUploadToQliqStorCheckBox;

    /**
     * Recipient used by the contact button's mail intent.
     */
    private static final String CONTACT_US_EMAIL = "support@vendor.example";

    /**
     * Creates mail intent.
     * @param email e-mail to contact us
     * @param emailBody e-mail subject
     * @return intent
     */
    private Intent createEmailIntent(String email, String emailBody) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle mailto. Only spaces are
        // escaped, so a subject "Hello there" becomes "Hello%20there". With the empty subject the
        // contact button passes, the URI ends in "?subject=".
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        final String uriString = "mailto:" + email + "?subject=" + emailBody;
        intent.setData(Uri.parse(uriString.replace(" ", "%20")));
        return intent;
    }

    /**
     * Returns new instance of the fragment.
     * @return settings general fragment
     */
    public static SettingsGeneralFragment newInstance() {
        return new SettingsGeneralFragment();
    }

    /**
     * The suppression covers the anonymous AsyncTask created in the push-option listener below.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity)getActivity()).setTitleText(getResources().getString(R.string.settings_general));

        mBatterySavingModeCheckBox.setChecked(UserNotifications.isBatterySavingModeEnabled(getActivity()));
        // Turning the mode on is stored only when OK is pressed. The dialog cannot be cancelled,
        // so one of its two buttons must be chosen.
        mBatterySavingModeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.save_mode_on_warn);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                    UserNotifications.setBatterySavingModeEnabled(getActivity(), true);
                    dialog.dismiss();
                });
                builder.setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {
                    UserNotifications.setBatterySavingModeEnabled(getActivity(), false);
                    dialog.dismiss();
                    // Unchecking re-enters this listener's else branch, which stores false a
                    // second time.
                    mBatterySavingModeCheckBox.setChecked(false);

                });
                builder.setCancelable(false);
                builder.show();
            } else {
                UserNotifications.setBatterySavingModeEnabled(getActivity(), false);
            }
        });

        mReceiveAppUpdatesButton.setChecked(UserNotifications.isReceiveEmailsAppUpdates(getActivity()));
        mReceiveAppUpdatesButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserNotifications.setReceiveEmailsAppUpdates(getActivity(), isChecked);
        });

        mReceiveNewProductsButton.setChecked(UserNotifications.isReceiveEmailsNewProducts(getActivity()));
        mReceiveNewProductsButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserNotifications.setReceiveEmailsNewProducts(getActivity(), isChecked);
        });

        // If no app can handle the chooser, the ActivityNotFoundException is caught and a short
        // toast is shown instead.
        mContactUsButton.setOnClickListener(v -> {
            try {
                final Intent emailIntent = createEmailIntent(CONTACT_US_EMAIL, "");
                final String title = getResources().getString(R.string.email_selector);
                final Intent theIntent = Intent.createChooser(emailIntent, title);
                startActivity(theIntent);
            } catch (ActivityNotFoundException exc) {
                Toast.makeText(getActivity(), R.string.application_not_available, Toast.LENGTH_SHORT).show();
            }
        });

        // The preference only greys the box out; it still shows the current mode. Checked means
        // non-GCM mode is off.
        boolean isGcmDisabled = QliqPreferences.isDisableGCM();
        mUseGcmCheckBox.setEnabled(!isGcmDisabled);
        mUseGcmCheckBox.setChecked(!UserNotifications.isNonGcmMode(getActivity()));
        mUseGcmCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // The stored flag is the inverse of the box, so checking it stores non-GCM mode as
            // false.
            UserNotifications.setNonGcmModeEnabled(getActivity(),!isChecked);

            if (!isChecked) {
                // drop the push registration in the background
                new AsyncTask<Void, Void, Long>() {
                    @Override
                    protected Long doInBackground(Void... params) {
                        try {
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                            FirebaseInstanceId.getInstance().getInstanceId();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }


                        GcmMessagingUtil.storeRegistrationId(getActivity(), "");
                        return 0L;
                    }
                }.execute(null, null, null);
            }

            // Runs on the main thread right away for both directions, without waiting for the
            // background task above.
            QliqApplication.getApp().doLogout(true, getActivity());
        });

        // This flag comes from QliqPreferences directly and needs no context.
        boolean flag = QliqPreferences.isUploadToQliqStorFlag();
        mUploadToQliqStorCheckBox.setChecked(flag);
        mUploadToQliqStorCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> QliqPreferences.setUploadToQliqStorFlag(isChecked));
        // Hides the host activity's bottom toolbar; nothing in this class shows it again.
        UIUtils.setGone(requireActivity().findViewById(R.id.toolbar_bottom));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.settings_fragment_general, container, false);
        // Each section and row includes a view with the same settings_group_name ID. Searching
        // inside the row first finds the right label.
        TextView tv = (TextView) rootView.findViewById(R.id.settings_support_general_battery).findViewById(R.id.settings_group_name);
        tv.setText(R.string.settings_support_general_battery);
        tv = (TextView) rootView.findViewById(R.id.settings_support_general_notifications).findViewById(R.id.settings_group_name);
        tv.setText(R.string.settings_support_general_notifications);
        tv = (TextView) rootView.findViewById(R.id.settings_general_about).findViewById(R.id.settings_group_name);
        tv.setText(R.string.settings_general_about);

        View view = rootView.findViewById(R.id.settings_general_battery_saving_mode);
        mBatterySavingModeCheckBox = getCheckBox(view);
        tv = (TextView) view.findViewById(R.id.settings_group_name);
        tv.setText(R.string.settings_general_battery_saving_mode);

        view = rootView.findViewById(R.id.settings_general_receive_app_updates);
        mReceiveAppUpdatesButton = getCheckBox(view);
        tv = (TextView) view.findViewById(R.id.settings_group_name);
        tv.setText(R.string.settings_general_receive_app_updates);

        view = rootView.findViewById(R.id.settings_general_emails_new_products);
        mReceiveNewProductsButton = getCheckBox(view);
        tv = (TextView) view.findViewById(R.id.settings_group_name);
        tv.setText(R.string.settings_general_receive_emails_new_products);

        view = rootView.findViewById(R.id.settings_security_use_gcm_row);
        mUseGcmCheckBox = getCheckBox(view);
        tv = (TextView) view.findViewById(R.id.settings_group_name);
        tv.setText(R.string.settings_use_gcm);

        // The snap-sign row only gets a label here; no control from it is kept.
        tv = (TextView) rootView.findViewById(R.id.settings_snap_sign).findViewById(R.id.settings_group_name);
        tv.setText(R.string.settings_snap_sign);



        view = rootView.findViewById(R.id.settings_upload_to_qliq_stor);
        mUploadToQliqStorCheckBox = getCheckBox(view);
        tv = (TextView) view.findViewById(R.id.settings_group_name);
        tv.setText(R.string.media_upload_to_qliq_stor);

        mContactUsButton = (Button)rootView.findViewById(R.id.settings_general_contact_us_button);

        // The cast requires the host to be a QxActivity; any other host throws ClassCastException
        // on click.
        rootView.findViewById(R.id.changeDefaultQliqstor)
                .setOnClickListener(v -> ((QxActivity)getActivity()).changeDefaultQliqstor());

        return rootView;
    }
}
