/*
 * Collects a feedback subject and comments and sends them through SupportFeedbackService on a
 * background task. The send button belongs to the host SettingsActivity layout rather than to this
 * fragment. It is configured in onActivityCreated, enabled only while the trimmed comments are
 * non-empty, and hidden again in onDestroy. A sent report shows a toast and goes back; a failure
 * shows a centred toast whose text depends on whether the device is online.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.services.web.SupportFeedbackService;
import com.bravilin.ui.qliqconnect.SettingsActivity;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.Log;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.UIUtils;

public class SettingsSendFeedbackFragment extends Fragment implements View.OnClickListener {

	private SettingsActivity mParentActivity;
	private TextView mSendFeedbackButton;
	private EditText mReportSubjectText;
	private EditText mReportCommentText;

	/**
	 * Both fields share this watcher, but only the comments text decides whether sending is
	 * enabled.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateUi();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	public static SettingsSendFeedbackFragment newInstance() {

		SettingsSendFeedbackFragment f = new SettingsSendFeedbackFragment();

		return f;
	}

	private void updateUi() {
		// The button enables only when the trimmed comments are non-empty, the same rule onClick
		// uses before sending.
		mSendFeedbackButton.setEnabled(TextUtils.getTrimmedLength(mReportCommentText.getText()) > 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View eachPage = inflater.inflate(R.layout.settings_fragment_report_error, container, false);
		mReportSubjectText = (EditText) eachPage.findViewById(R.id.settings_support_error_report_subject);
		mReportSubjectText.addTextChangedListener(textWatcher);
		mReportCommentText = (EditText) eachPage.findViewById(R.id.settings_support_error_report_comments);
		mReportCommentText.setHint(R.string.settings_support_send_feedback_hint);
		mReportCommentText.addTextChangedListener(textWatcher);
		eachPage.findViewById(R.id.settings_support_error_report_doc_img).setVisibility(View.GONE);
		return eachPage;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParentActivity = (SettingsActivity) getActivity();
		if(mParentActivity != null) {
			mParentActivity.hideTitle();
			// report_button is looked up among the activity's views because it sits outside this
			// fragment's layout.
			mSendFeedbackButton = (TextView) mParentActivity.findViewById(R.id.report_button);
			mSendFeedbackButton.setVisibility(View.VISIBLE);
			mSendFeedbackButton.setText(R.string.settings_support_send_feedback);
			mSendFeedbackButton.setOnClickListener(this);
			// The button stays disabled until the watcher sees non-blank comment text.
			mSendFeedbackButton.setEnabled(false);
		}
	}


	@Override
	public void onClick(View view) {
		if (view == mSendFeedbackButton) {
			String reportSubject = mReportSubjectText.getText().toString().trim();
			String reportComments = mReportCommentText.getText().toString().trim();
			// Repeats the trimmed-empty check, so a click with whitespace-only comments starts no
			// task.
			if (!(reportComments.length() == 0)) {
				new SendFeedbackTask(getActivity(), reportSubject, reportComments).execute();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The button lives in the activity layout, so it must be hidden here; otherwise it stays
		// visible after this fragment is gone.
		mSendFeedbackButton.setVisibility(View.GONE);
	}
	
	@SuppressLint("StaticFieldLeak")
	class SendFeedbackTask extends AsyncTask<Void, Void, Boolean> {
		
		private Context ctx;
		private ProgressDialog dialog;
		private String subject;
		private String comments;

		SendFeedbackTask(Context ctx, String reportSubject, String reportComments) {
			this.ctx = ctx;
			this.subject = reportSubject;
			this.comments = reportComments;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows an indeterminate progress dialog with an empty title on the main thread before
			// the request starts.
			dialog = ProgressDialog.show(ctx, "", ctx.getString(R.string.sending_feedback), true);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean answer = false;
			SupportFeedbackService feedbackService = new SupportFeedbackService(ctx);
			String userName = QliqPreferences.getUserName();
			String password = QliqPreferences.getPassword();
			// Only spaces are encoded, as %20; every other character in the user name passes
			// through unchanged.
			userName = userName.replace(" ", "%20");
			String uuid = Device.getUuid(ctx);
			try {
				answer = feedbackService.sendFeedback(userName, password, uuid, subject, comments);
			} catch (Exception ex) {
				Log.e(SettingsSendFeedbackFragment.class.getSimpleName(), ex.toString());

			}
			return answer;
		}

		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog is hidden first, whatever the result.
			UIUtils.hideProgress(dialog);
			if(result) {
				// The success path touches the activity only while it is attached and not
				// finishing; the failure toasts use the stored ctx instead.
				if(getActivity() != null && !getActivity().isFinishing() && isAdded()) {
					Toast.makeText(ctx, "Feedback successfully sent", Toast.LENGTH_SHORT).show();
					getActivity().onBackPressed();
				}
			} else {
				Toast toast;
				// Connectivity is checked when the task ends. When online, the generic send-error
				// text is shown; when offline, the no-internet message is shown.
				if (NetworkUtils.hasInternetConnection(ctx)) {
					toast = Toast.makeText(ctx, "Error occurred during sending feedback", Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(ctx, ctx.getString(R.string.unable_send_no_internet), Toast.LENGTH_SHORT);
				}
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard for whichever field has focus, if either does.
		if (mReportSubjectText.hasFocus()) {
			KeyboardListener.hideSoftInput(getActivity(), mReportSubjectText);
		} else if  (mReportCommentText.hasFocus()) {
			KeyboardListener.hideSoftInput(getActivity(), mReportCommentText);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume focuses the subject field and shows the keyboard for it.
		mReportSubjectText.requestFocus();
		KeyboardListener.showSoftInput(mParentActivity, mReportSubjectText);
	}
}
