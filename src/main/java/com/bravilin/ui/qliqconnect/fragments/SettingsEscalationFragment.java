/*
 * Shows the stored escalation phone number and three escalation switches (weekdays, weeknights,
 * weekends), and on save sends them to the server. onCreateView must run first, because it binds
 * the view fields that onActivityCreated fills from EscalatedCallInfo.load. A save checks the
 * number, builds a new EscalatedCallInfo from the widgets and passes it to an inner AsyncTask.
 * That task calls the web service off the main thread under a progress dialog, then reports the
 * result. The stored copy is written only after a successful server update.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.EscalatedCallInfo;
import com.bravilin.services.web.UpdateEscalatedCallNotifyInfoService;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.utils.Log;
import com.bravilin.utils.UIUtils;

/**
 * Implements an option screen for handling escalations.
 */
public class SettingsEscalationFragment extends Fragment {
    /**
     * These view fields are set only in onCreateView, so they are usable only once the view has
     * been inflated.
     */
    private EditText mPhoneNumberEditText;
    private CompoundButton mWeekdaysCheckBox;
    private CompoundButton mWeeknightsCheckBox;
    private CompoundButton mWeekendsCheckBox;
    private Button mSaveButton;

    /**
     * Nothing is stored locally here; the values only reach storage through the task's
     * onPostExecute after the server accepts them.
     */
    private void onSaveClicked() {
        String newPhoneNnumber = mPhoneNumberEditText.getText().toString().trim();

        // An empty field skips the check and is sent as an empty number. Otherwise the trimmed
        // text must be 10 to 13 digits with an optional leading plus: "+1234567890" passes, while
        // "123-456-7890" (dashes) and "123456789" (nine digits) show the error and stop the save.
        if (!TextUtils.isEmpty(newPhoneNnumber) && !newPhoneNnumber.matches("^[+]?[0-9]{10,13}$")) {
            UIUtils.showMessage(getActivity(), getString(R.string.alert_dialog_invalid_phone_title), getString(R.string.alert_dialog_only_digits_and_sign));
            return;
        }

        EscalatedCallInfo info = new EscalatedCallInfo();
        info.setEscalationNumber(newPhoneNnumber);
        info.setEscalateWeekdays(mWeekdaysCheckBox.isChecked());
        info.setEscalateWeeknights(mWeeknightsCheckBox.isChecked());
        info.setEscalateWeekends(mWeekendsCheckBox.isChecked());

        // The activity becomes the task's context for the dialog, the service, the strings and the
        // local save.
        new UpdateEscalatedCallNotifyInfoTask(getActivity()).execute(info);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity)requireActivity()).setTitleText(getResources().getString(R.string.escalation_settings));

        // Stored values overwrite the layout defaults, but the number field is left as laid out
        // when no number is stored.
        EscalatedCallInfo info = EscalatedCallInfo.load(requireActivity());
        if (!TextUtils.isEmpty(info.getEscalationNumber())) {
            mPhoneNumberEditText.setText(info.getEscalationNumber());
        }
        mWeekdaysCheckBox.setChecked(info.isEscalateWeekdays());
        mWeeknightsCheckBox.setChecked(info.isEscalateWeeknights());
        mWeekendsCheckBox.setChecked(info.isEscalateWeekends());

        mSaveButton.setOnClickListener(v -> {
            onSaveClicked();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.settings_fragment_escalation, container, false);
        mPhoneNumberEditText = root.findViewById(R.id.settings_escalation_phone_number_edit_text);
        mWeekdaysCheckBox = root.findViewById(R.id.settings_escalation_weekdays_text_view);
        mWeeknightsCheckBox = root.findViewById(R.id.settings_escalation_weeknights_text_view);
        mWeekendsCheckBox = root.findViewById(R.id.settings_escalation_weekends_text_view);
        mSaveButton = root.findViewById(R.id.settings_escalation_save_button);
        return root;
    }

    /**
     * The inner class keeps a reference to the fragment, which the lint warning is suppressed for.
     */
    @SuppressLint("StaticFieldLeak")
    private class UpdateEscalatedCallNotifyInfoTask extends AsyncTask<EscalatedCallInfo, Void, Boolean> {
        Context mContext;
        ProgressDialog mDialog;

        /**
         * Initializes new task.
         *
         * @param ctx context
         */
        UpdateEscalatedCallNotifyInfoTask(Context ctx) {
            mContext = ctx;
        }

        /**
         * Set in doInBackground and read in onPostExecute, so the object saved locally is the same
         * one sent to the server.
         */
        EscalatedCallInfo mInfo;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks input until onPostExecute hides it.
            mDialog = new ProgressDialog(mContext);
            mDialog.setIndeterminate(true);
            mDialog.setMessage(getString(R.string.progress_dialog_saving_on_server));
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(EscalatedCallInfo... params) {
            // Only the first argument is used; onSaveClicked always passes exactly one.
            mInfo = params[0];
            // Credentials are read from QliqPreferences on the worker thread and sent with this
            // request.
            String username = QliqPreferences.getUserName();
            String password = QliqPreferences.getPassword();

            // Any Throwable from the service is logged and turned into false, so onPostExecute
            // shows the failure message.
            try {
                return new UpdateEscalatedCallNotifyInfoService(mContext).update(username, password, mInfo);
            } catch (Throwable e) {
                Log.e("UpdateEscalatedCallNotifyInfoTask", "Cannot execute webservice", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            UIUtils.hideProgress(mDialog);

            // The local copy changes only when the server update succeeded, so a failed request
            // never leaves local settings ahead of the server. Strings come from mContext, as the
            // fragment may have left its activity by now; with no activity no message shows.
            if (result) {
                mInfo.save(mContext);
                UIUtils.showMessage(getActivity(), mContext.getString(R.string.alert_dialog_success_title), mContext.getString(R.string.alert_dialog_saved_message));
            } else {
                UIUtils.showMessage(getActivity(), mContext.getString(R.string.alert_dialog_error_title), mContext.getString(R.string.alert_dialog_cannot_save_settings));
            }
        }
    }
}
