/*
 * Collects a subject, a description and an attach-database choice, then sends them as an error
 * report through ReportIncidentService on a background task. The send button belongs to the host
 * SettingsActivity's toolbar, not to this layout. onActivityCreated shows it and routes its
 * clicks, and those of the layout three levels above it, to onClick; onDestroy hides it and
 * removes those listeners. The text watcher enables the button when either field has text, and
 * onClick also requires a description. On success the task shows the returned incident number and
 * goes back; on failure its message depends on connectivity.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.services.web.ReportIncidentService;
import com.bravilin.ui.qliqconnect.SettingsActivity;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.Log;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.UIUtils;

public class SettingsReportErrorFragment extends Fragment implements View.OnClickListener {

    private EditText mReportSubjectText;
    private EditText mReportCommentText;
    private CheckBox mAttachDatabaseCheckBox;
    /**
     * Found in the activity's view tree, not in this fragment's layout; null until
     * onActivityCreated.
     */
    private TextView mSendReportButton;
    private SettingsActivity mParentActivity;

    /**
     * Shared by both text fields; every edit re-evaluates whether sending is allowed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateUi();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public static SettingsReportErrorFragment newInstance() {
        SettingsReportErrorFragment fragment = new SettingsReportErrorFragment();
        return fragment;
    }

    /**
     * Enabled when either field has text, so a subject alone enables the button, but onClick then
     * asks for a description.
     */
    private void updateUi() {

        mSendReportButton.setEnabled(!TextUtils.isEmpty(mReportSubjectText.getText()) || !TextUtils.isEmpty(mReportCommentText.getText()));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a SettingsActivity.
        mParentActivity = (SettingsActivity) getActivity();

        if (mParentActivity != null) {

            mParentActivity.hideTitle();
            mSendReportButton = mParentActivity.findViewById(R.id.report_button);
            mSendReportButton.setVisibility(View.VISIBLE);
            mSendReportButton.setText(getResources().getString(R.string.settings_support_send_report));
            mSendReportButton.setOnClickListener(this);
            // Starts disabled; the watcher enables it once either field gets text.
            mSendReportButton.setEnabled(false);
            try {

                // Makes the layout three levels above the button send on tap as well; the try
                // guards against a parent chain that is shorter or contains a non-View.
                View rlayout = (View) mSendReportButton.getParent().getParent().getParent();
                if (rlayout != null) {
                    rlayout.setClickable(true);
                    rlayout.setOnClickListener(this);
                }
            } catch (Throwable thr) {

                thr.printStackTrace();
            }

            // Hides the activity's bottom toolbar while this screen is shown.
            UIUtils.setGone(requireActivity().findViewById(R.id.toolbar_bottom));
        }
    }

    @Override
    public void onClick(View view) {

        // Taps from the surrounding layout also arrive here, so the button's enabled state is
        // checked on every path.
        if (mSendReportButton.isEnabled() == false)
            return;

        final String subject = mReportSubjectText.getText().toString().trim();
        final String comments = mReportCommentText.getText().toString().trim();
        final boolean attachDatabase = mAttachDatabaseCheckBox.isChecked();

        // A report with a subject but no description is refused with a message, and nothing is
        // sent.
        if (comments.length() == 0)
            UIUtils
                    .showMessage(
                            getActivity(),
                            null,
                            "Please provide a brief description of the issue in order to send Error Report");
        else {
            // Starts the task only while the fragment is attached to an activity.
            if (getActivity() != null && isAdded())
                new SendErrorReportTask(getActivity(), subject, comments,
                        attachDatabase).execute();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.settings_fragment_report_error, container, false);

        mAttachDatabaseCheckBox = rootView.findViewById(
                R.id.settings_support_error_report_attach_database);

        mReportSubjectText = rootView.findViewById(
                R.id.settings_support_error_report_subject);
        mReportSubjectText.addTextChangedListener(textWatcher);

        mReportCommentText = rootView.findViewById(
                R.id.settings_support_error_report_comments);
        mReportCommentText
                .setHint(R.string.settings_support_send_to_support_hint);
        mReportCommentText.addTextChangedListener(textWatcher);

        return rootView;
    }

    /**
     * Hides the shared toolbar button and removes this fragment as the click listener on it and on
     * its surrounding layout, so the activity stops calling into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UIUtils.setGone(mSendReportButton);
        if (mSendReportButton != null) {
            mSendReportButton.setOnClickListener(null);
            try {
                View rlayout = (View) mSendReportButton.getParent().getParent().getParent();
                if (rlayout != null)
                    rlayout.setOnClickListener(null);
            } catch (Throwable thr) {

                thr.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard for whichever field has focus.
        if (mReportSubjectText.hasFocus())
            KeyboardListener
                    .hideSoftInput(getActivity(), mReportSubjectText);
        else if (mReportCommentText.hasFocus())
            KeyboardListener.hideSoftInput(
                    getActivity(), mReportCommentText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus in the subject field and opens the keyboard each time the screen resumes.
        if (mReportSubjectText != null && getActivity() != null) {
            mReportSubjectText.requestFocus();
            KeyboardListener.showSoftInput(mParentActivity,
                    mReportSubjectText);
        }
    }

    /**
     * Non-static inner class so onPostExecute can check the fragment's attachment.
     */
    @SuppressLint("StaticFieldLeak")
    class SendErrorReportTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;
        private Context ctx;
        private String subject;
        private String comments;
        private boolean attachDatabase;

        SendErrorReportTask(Context context, String subject, String comments,
                            boolean attachDatabase) {
            ctx = context;
            this.subject = subject;
            this.comments = comments;
            this.attachDatabase = attachDatabase;

        }

        @Override
        protected void onPreExecute() {
            // Shows an indeterminate progress dialog with an empty title on the UI thread.
            dialog = ProgressDialog.show(ctx, "",
                    ctx.getString(R.string.sending_error_report), true);
        }

        @Override
        protected String doInBackground(Void... params) {

            ReportIncidentService service = new ReportIncidentService(ctx);

            // Credentials come from stored preferences, and the device is identified by its UUID.
            String userName = QliqPreferences.getUserName();
            String password = QliqPreferences.getPassword();
            String deviceId = Device.getUuid(ctx);

            // Stays null if the call throws, which onPostExecute treats as a failure.
            String message = null;
            try {
                message = service.sendErrorReportWithDefaultAttachments(ctx, userName,
                        password, deviceId, subject, comments, null, attachDatabase, true);
            } catch (Throwable e) {

                Log.e(this.getClass().getSimpleName(), e.toString());
            }

            return message;
        }

        @SuppressLint("ShowToast")
        @Override
        protected void onPostExecute(String result) {
            // Dismisses the dialog before the attachment check, so it closes even if the screen
            // has gone.
            UIUtils.hideProgress(dialog);

            try {

                if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                    return;

                // A non-empty result is the incident number; for example, a result of 1234 is
                // shown as "Incident number: 1234" before the screen goes back.
                if (!TextUtils.isEmpty(result)) {

                    Toast.makeText(ctx,
                            "Error report successfully sent\n"
                                    + "Incident number: " + result,
                            Toast.LENGTH_SHORT).show();

                    getActivity().onBackPressed();
                } else {
                    Toast toast = null;
                    // Connectivity is checked when the task finishes, not when it started, to
                    // choose between a general failure message and a no-internet message.
                    if (NetworkUtils.hasInternetConnection(ctx))
                        toast = Toast.makeText(ctx,
                                "Error occurred during sending error report",
                                Toast.LENGTH_SHORT);
                    else {

                        // cannot send error report without internet
                        // connection
                        toast = Toast.makeText(ctx, ctx.getString(R.string.unable_send_no_internet), Toast.LENGTH_SHORT);
                    }
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } catch (Throwable thr) {

                // The tag gets a "2" suffix so these errors can be told apart from the
                // doInBackground log.
                Log.e(this.getClass().getSimpleName() + "2", thr.toString());
            }
        }
    }
}
