/*
 * Shows a support screen with the app version, the server connection state, local storage and
 * message statistics, and live SIP and network counters, plus buttons for error reports, feedback,
 * media browsers, data reset and SIP disconnect. onCreateView binds every view and makes the
 * fragment their click listener. onActivityCreated fills in version and update state and the first
 * server status, and builds the registration broadcast receiver. onResume registers that receiver,
 * starts a background statistics count and starts a 500 ms timer that refreshes the network
 * counters on the UI thread. onPause stops the timer and unregisters the receiver.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.UpdateService;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.sip.SipService;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.media.AudioFilesActivity;
import com.bravilin.ui.qliqconnect.media.DocumentFilesActivity;
import com.bravilin.ui.qliqconnect.media.ImageGridActivity;
import com.bravilin.ui.qliqconnect.media.VideoFilesActivity;
import com.bravilin.ui.settings.SettingsMessagesFragment;
import com.bravilin.utils.AppInfo;
import com.bravilin.utils.FileUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.NetworkActiviyIndicator;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.SecurityUtils;
import com.bravilin.utils.UIUtils;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsSupportFragment extends Fragment implements
        View.OnClickListener {
	
private TextView  mAppVersionText;
    private TextView mServerStatusText;
    private TextView mSoftwareVerStatus;
    private ImageView mServerIcon;
	private TextView mReceivedSipMessagesStatsText;
	private TextView mReceivedSipNotifiesStatsText;
	private TextView mSentSipMessagesStatsText;
	private TextView mReceivedChangeNotificationsStatsText;
	private TextView mSentWebRequestsStatsText;

    private TextView mPhotoStatsText;
    private TextView mVideoStatsText;
    private TextView mAudioStatsText;
    private TextView mDocumentStatsText;
    private TextView mMessageStatsText;
    private TextView mContactsStatsText;
    private TextView mGroupsStatsText;
    
    private Button mResetButton;
    private Button mDisconnectButton;
    private Button mTestCppExceptionsButton;
    private Button mUpdateButton;

    private BroadcastReceiver mServerStatusReceiver;

    private Button mConnectButton;
	
    private Button mReportErrorButton;
	private Button mSendFeedbackButton;
    private View mPhotosRow;
    private View mVideosRow;
    private View mAudioRow;
    private View mDocumentsRow;
    private View mMessagesRow;
    private Timer mRefreshNetworkStatsTimer;
	
	   /**
	    * Inner, non-static task, so onPostExecute can write straight into the fragment's stat text
	    * views. Every counter starts at zero in each new instance, which is why gatherStatistics
	    * creates a fresh task on every call instead of reusing one.
	    */
	   @SuppressLint("StaticFieldLeak")
	class GatherStatisticsTask extends AsyncTask<Void, Void, Void>{
	    	/**
	    	 * Written only on the background thread in doInBackground and read afterwards in
	    	 * onPostExecute, once the background work has finished.
	    	 */
	    	private long photoCount;
	    	private long photoSize;
	    	private long videoCount;
	    	private long videoSize;
	    	private long audioCount;
	    	private long audioSize;
	    	private long documentCount;
	    	private long documentSize;
	    	private long contactCount;
	    	private long groupCount;
	    	private long messageSize;
	    	private long conversationCount;
			@Override
			protected Void doInBackground(Void... params) {
				try {
					messageSize = getDatabaseSize();
					conversationCount = ConversationDAO.getCountConversations();
					List<MediaFile> files = MediaFilesDAO.getMediaFiles();
					for (MediaFile file : files) {
						// Rows without a path can't be measured, so they are left out of both the
						// count and the size.
						if (file.filePath == null) {
							continue;
						}

						// The checks run image, video, document, audio in that order, so a mime
						// type that matches more than one category is counted only under the first
						// match. A type that matches none is ignored.
						if (MediaUtils.isImage(file.mimeType)){
							File f = new File(file.filePath);
							// A row whose file no longer exists on disk adds nothing, so counts
							// reflect files actually present rather than database rows.
							if (f.exists()){
								++photoCount;
								photoSize +=f.length();
							}
						} else if (MediaUtils.isVideo(file.mimeType)){
							File f = new File(file.filePath);
							if (f.exists()){
								++videoCount;
								videoSize +=f.length();
							}
						} else if (MediaUtils.isDocumentFile(file.mimeType)){
							File f = new File(file.filePath);
							if (f.exists()){
								++documentCount;
								documentSize +=f.length();
							}
						} else if (MediaUtils.isAudio(file.mimeType)){
							File f = new File(file.filePath);
							if (f.exists()){
								++audioCount;
								audioSize +=f.length();
							}
						}
					}
					groupCount = QliqGroupDAO.getCountRecs("qliq_group");
					// The contact count is the number of rows in the "qliq_user" table, fetched
					// through the same table-count helper used for groups.
					contactCount = QliqGroupDAO.getCountRecs("qliq_user");
				}catch (Throwable ex){
					Log.e(SettingsSupportFragment.class.getSimpleName(),ex.toString());
				}
				return null;
			}

			@Override
			@SuppressLint("SetTextI18n")
			protected void onPostExecute(Void result) {
				StringBuilder builder = new StringBuilder();
				builder.append(photoCount).append((photoCount==1)?" file (":" files (").
						append(FileUtils.humanReadableByteCount(photoSize, true)).append(")");
				mPhotoStatsText.setText(builder.toString());
				builder = new StringBuilder();
				builder.append(videoCount).append((videoCount==1)?" file (":" files (").
						append(FileUtils.humanReadableByteCount(videoSize, true)).append(")");
				mVideoStatsText.setText(builder.toString());
				builder = new StringBuilder();
				builder.append(audioCount).append((audioCount==1)?" file (":" files (").
						append(FileUtils.humanReadableByteCount(audioSize, true)).append(")");
				mAudioStatsText.setText(builder.toString());
				builder = new StringBuilder();
				// The test is inverted compared with the lines above, but it picks the same word:
				// "file" only when the count is 1.
				builder.append(documentCount).append((documentCount!=1)?" files (":" file (").
						append(FileUtils.humanReadableByteCount(documentSize, true)).append(")");
				mDocumentStatsText.setText(builder.toString());
				builder = new StringBuilder();
				builder.append(conversationCount).append((conversationCount==1)?" thread (":" threads (")
						.append(FileUtils.humanReadableByteCount(messageSize, true)).append(")");
				mMessageStatsText.setText(builder.toString());
				// Contacts and groups are plain numbers with no size attached.
				mContactsStatsText.setText(Long.toString(contactCount));
				mGroupsStatsText.setText(Long.toString(groupCount));
			}
	    }

	/**
	 * Starts a count only while the fragment is added and its activity is present and not
	 * finishing. Otherwise the stat texts keep their previous values. The three nulls fill the
	 * Void varargs parameter.
	 */
	private void gatherStatistics(){
		if (this.getActivity() != null && !this.getActivity().isFinishing() && this.isAdded()) {
			GatherStatisticsTask gatherStatisticsTask = new GatherStatisticsTask();
			gatherStatisticsTask.execute(null,null,null);
		}
	}

	/**
	 * Called on the background thread. It returns the length in bytes of the database file named
	 * after the current user's qliqId plus ".sqlite". It returns 0 when there is no current user,
	 * the fragment has no activity, or the file is missing.
	 */
	private long getDatabaseSize(){
		 QliqUser myUser = QliqUserDAO.getMyUser();
		 if (myUser != null) {
			 if(getActivity() != null) {
				 File f = getActivity().getDatabasePath(myUser.qliqId + ".sqlite");
				 if (f.exists()){
					 return f.length();
				 }
			 }
		 }
		 return 0;
	 }

	
	public static SettingsSupportFragment newInstance() {
		SettingsSupportFragment fragment = new SettingsSupportFragment();
		return fragment;
	}

	public SettingsSupportFragment() {
		// Required empty public constructor
	}

	Handler mRefreshNetworkStatsHandler = new Handler(Looper.getMainLooper());

	/**
	 * Copies the SIP message and notify counters and the change-notification and web-request
	 * counts into their text views. It does nothing unless the service is running and has a SIP
	 * instance, so even the two counters that don't come from SIP stay stale without it. It is
	 * always invoked on the UI thread: directly from lifecycle methods, or through runOnUiThread
	 * from the timer.
	 */
	final void refreshNetworkStats(){
		if(QliqService.isRunning()) {
			SipService sip = QliqService.getInstance().getSip();
			if (sip != null) {
				mReceivedSipMessagesStatsText.setText(String.valueOf(sip.getStatReceivedMessages()));
				mReceivedSipNotifiesStatsText.setText(String.valueOf(sip.getStatReceivedNotifies()));
				mSentSipMessagesStatsText.setText(String.valueOf(sip.getStatSentMessages()));
				mReceivedChangeNotificationsStatsText.setText(String.valueOf(NetworkActiviyIndicator.getInstance().getChangeNotificationCount()));
				mSentWebRequestsStatsText.setText(String.valueOf(NetworkActiviyIndicator.getInstance().getWebRequestsCount()));
			}
		}
	}

    /**
     * Decides from internet connectivity alone, not from SIP registration. Offline shows the
     * warning colour and icon and reveals the connect button; online shows blue with the normal
     * icon and hides it. The registration receiver can later overwrite this with the actual
     * registration result.
     */
    private void setServerStatus() {
        if (!NetworkUtils.hasInternetConnection(getActivity())) {
            if (getView() != null &&
                    getView().findViewById(R.id.settings_server_status_label) != null) {
                ((TextView) getView().findViewById(R.id.settings_server_status_label)).
                setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_server_disconnected));
            }
            mServerStatusText.setText(R.string.server_offline);
            mServerStatusText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_server_disconnected));
            mServerIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.server_icon_warn));
            mConnectButton.setVisibility(View.VISIBLE);
        } else {
            if (getView() != null &&
                    getView().findViewById(R.id.settings_server_status_label) != null) {
                ((TextView) getView().findViewById(R.id.settings_server_status_label)).
                setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_main_blue));
            }
            mServerStatusText.setText(R.string.server_connected);
            mServerStatusText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_main_blue));
            mServerIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.server_icon));
            mConnectButton.setVisibility(View.GONE);
        }

    }
    
    /**
     * Tests if C++ exceptions work fine (compiled properly) by calling the native test method
     * and shows the result in an alert dialog.
     */
    private void testCppExceptions() {
        // The native check runs synchronously on the calling (UI) thread, and the dialog is built
        // only after it returns.
        boolean ok = QliqApplication.getApp().testCppExceptions();
        AlertDialog.Builder dlg = new AlertDialog.Builder(requireActivity());
        dlg.setTitle(R.string.info);
        dlg.setMessage("C++ exceptions " + (ok ? "are good" : "don't work"));
        dlg.create().show();
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// All setup here, including creating the registration receiver, is skipped when the
		// activity is gone or finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			((BaseActivity) getActivity()).setTitleText(getResources().getString(R.string.settings_support));
			StringBuilder builder = new StringBuilder();
			String versionName = AppInfo.getInstance().getAppVersionName(getActivity());
		    int versionCode = AppInfo.getAppVersionCode(getActivity());
		    // Builds text such as "Version 5.1 (510)" from version name "5.1" and version code
		    // 510.
		    builder.append("Version ").append(versionName).append(" (").append(versionCode).append(")");
		    mAppVersionText.setText(builder);
		    // Exactly one of the update button and the up-to-date status label is visible.
		    if (AppInfo.getInstance().isUpdateAvailable(getActivity())) {
		    	mUpdateButton.setVisibility(View.VISIBLE);
		    	mSoftwareVerStatus.setVisibility(View.GONE);
		    } else {
		    	mUpdateButton.setVisibility(View.GONE);
		    	mSoftwareVerStatus.setVisibility(View.VISIBLE);
		    }
		    setServerStatus();
			refreshNetworkStats();
			// Created here and registered in onResume, which comes later in the fragment
			// lifecycle, so it exists before registration on the normal path. It reacts only to
			// the registration-changed action.
			mServerStatusReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final String action = intent.getAction();
					if ("com.bravilin.sip.service.REGISTRATION_CHANGED".equals(action)) {
						// A missing "registered" extra counts as offline and a missing "status"
						// shows as 0.
						boolean registered = intent.getBooleanExtra("registered", false);
						int status = intent.getIntExtra("status", 0);
						if (mServerStatusText != null) {
							StringBuilder builder = new StringBuilder();
							if (registered) {
								builder.append(getString(R.string.server_connected));
								mServerIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.server_icon));
								mConnectButton.setVisibility(View.GONE);
								if (getView() != null &&
								    getView().findViewById(R.id.settings_server_status_label) != null) {
								    ((TextView) getView().findViewById(R.id.settings_server_status_label)).
								              setTextColor(ContextCompat.getColor(requireActivity(),R.color.text_main_blue));
								}
								mServerStatusText.setTextColor(ContextCompat.getColor(requireActivity(),R.color.text_main_blue));
							} else {
								builder.append(getString(R.string.server_offline));
								mServerIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(),R.drawable.server_icon_warn));
								mConnectButton.setVisibility(View.VISIBLE);
								if (getView() != null &&
								    getView().findViewById(R.id.settings_server_status_label) != null) {
								    ((TextView) getView().findViewById(R.id.settings_server_status_label)).
								              setTextColor(ContextCompat.getColor(requireActivity(),R.color.text_server_disconnected));
								}
								mServerStatusText.setTextColor(ContextCompat.getColor(requireActivity(),R.color.text_server_disconnected));
							}

							// The numeric status is appended after the text. For example,
							// registered=true with status 200 gives "<connected text> (200)".
							builder.append(" (").append(status).append(")");
							mServerStatusText.setText(builder.toString());
						}
					}
				}
			};
			// Hides the host activity's bottom toolbar while this screen is shown.
			UIUtils.setGone(requireActivity().findViewById(R.id.toolbar_bottom));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mReportErrorButton){
			// Replacing the container and adding to the back stack lets Back return to this
			// screen.
			FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container,
					SettingsReportErrorFragment.newInstance());
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
        } else if (v == mSendFeedbackButton){
			FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container,
					SettingsSendFeedbackFragment.newInstance());
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else if (v == mUpdateButton) {
			UpdateService.openAppPageInStore(getActivity());
		}else if (v == mPhotosRow){
			// Each media row opens its own browser activity and passes the localized "back" label
			// as the back button text.
			Intent intent = new Intent(getActivity(),
					ImageGridActivity.class);
			intent.putExtra("BACK_BUTTON_TEXT",getString(R.string.back));
			startActivity(intent);
		}else if (v == mVideosRow){
			Intent intent = new Intent(getActivity(),
					VideoFilesActivity.class);
			intent.putExtra("BACK_BUTTON_TEXT",getString(R.string.back));
			startActivity(intent);
		}else if (v == mAudioRow){
			Intent intent = new Intent(getActivity(),
					AudioFilesActivity.class);
			intent.putExtra("BACK_BUTTON_TEXT",getString(R.string.back));
			startActivity(intent);
		}else if (v == mDocumentsRow){
			Intent intent = new Intent(getActivity(),
					DocumentFilesActivity.class);
			intent.putExtra("BACK_BUTTON_TEXT",getString(R.string.back));
			startActivity(intent);
		}else if (v == mMessagesRow){
			// Opens the messages settings screen in place of this one, kept on the back stack like
			// the report and feedback screens.
			requireActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, SettingsMessagesFragment.Companion.newInstance()).addToBackStack(null).commit();
		} else if (v == mConnectButton) {
            // Only re-runs the connectivity check and refreshes the display; it doesn't start a
            // connection itself.
            setServerStatus();
            } else if (v == mResetButton){
			AlertDialog.Builder dlg = new AlertDialog.Builder(
					requireActivity());
			dlg.setTitle(R.string.warning);
			dlg.setMessage(getString(R.string.reset_confirm));
			// Data is reset only after the user confirms with the positive button.
			dlg.setPositiveButton(getString(R.string.alert_dialog_yes), (dialog, which) -> SecurityUtils.doResetData(getActivity()));
			// The empty listener just lets the dialog close without doing anything else.
			dlg.setNegativeButton(getString(R.string.alert_dialog_no), (dialog, which) -> {});
			dlg.create().show();
		} else if (v == mDisconnectButton) {
            Log.d(SettingsSupportFragment.class.getSimpleName(),
                  "Disconnecting from SIP server upon user's request");
            // When the service isn't running or has no SIP instance, the click only writes the log
            // line.
            if (QliqService.isRunning()) {
                    SipService sip = QliqService.getInstance().getSip();
                    if (sip != null) {
                        // Unregisters from the SIP server; the registration broadcast that follows
                        // is what updates the status text.
                        sip.setRegistered(false, false);
                    }
            }
        } else if (v == mTestCppExceptionsButton) {
            testCppExceptions();
        }    
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View contentView = inflater.inflate(R.layout.settings_fragment_support, container, false);
		mReportErrorButton = contentView.findViewById(R.id.settings_support_report_error_button);
		mReportErrorButton.setOnClickListener(this);
		mSendFeedbackButton = contentView.findViewById(R.id.settings_support_send_feedback_button);
		mSendFeedbackButton.setOnClickListener(this);

        mServerStatusText = contentView.findViewById(R.id.settings_server_status);
        mServerIcon = contentView.findViewById(R.id.settings_server_img);
        mConnectButton = contentView.findViewById(R.id.settings_server_connect);
        mConnectButton.setOnClickListener(this);
        mUpdateButton = contentView.findViewById(R.id.settings_support_update_button);
        mUpdateButton.setOnClickListener(this);
		mPhotosRow = contentView.findViewById(R.id.settings_support_stat_photos_row);
		mPhotosRow.setOnClickListener(this);
		mVideosRow = contentView.findViewById(R.id.settings_support_stat_videos_row);
		mVideosRow.setOnClickListener(this);
		mAudioRow = contentView.findViewById(R.id.settings_support_stat_audio_row);
		mAudioRow.setOnClickListener(this);
		mDocumentsRow = contentView.findViewById(R.id.settings_support_stat_documents_row);
		mDocumentsRow.setOnClickListener(this);
		mMessagesRow = contentView.findViewById(R.id.settings_support_stat_database_row);
		mMessagesRow.setOnClickListener(this);

        mPhotoStatsText = contentView.findViewById(R.id.settings_support_photo_stats);
        mVideoStatsText = contentView.findViewById(R.id.settings_support_video_stats);
        mAudioStatsText = contentView.findViewById(R.id.settings_support_audio_stats);
        mDocumentStatsText = contentView.findViewById(R.id.settings_support_document_stats);
        mMessageStatsText = contentView.findViewById(R.id.settings_support_message_stats);
        mContactsStatsText = contentView.findViewById(R.id.settings_support_contacts_stats);
        mGroupsStatsText = contentView.findViewById(R.id.settings_support_groups_stats);
        mReceivedSipMessagesStatsText = contentView.findViewById(R.id.settings_support_received_sip_messages_stats);
        mReceivedSipNotifiesStatsText     = contentView.findViewById(R.id.settings_support_received_sip_notifies_stats);
		mSentSipMessagesStatsText     = contentView.findViewById(R.id.settings_support_sent_sip_messages_stats);
		mReceivedChangeNotificationsStatsText = contentView.findViewById(R.id.settings_support_change_notifications_stats);
		mSentWebRequestsStatsText = contentView.findViewById(R.id.settings_support_web_requests_stats);
        mAppVersionText = contentView.findViewById(R.id.settings_support_version);
        mSoftwareVerStatus = contentView.findViewById(R.id.settings_support_soft_version_status);
        mResetButton    = contentView.findViewById(R.id.settings_support_reset_data_button);
        mResetButton.setOnClickListener(this);
        mDisconnectButton = contentView.findViewById(R.id.settings_disconnect_button);
        mDisconnectButton.setOnClickListener(this);
        mTestCppExceptionsButton = contentView.findViewById(R.id.settings_test_cpp_exceptions_button);
        mTestCppExceptionsButton.setOnClickListener(this);

		return contentView;
	}

	
	@Override
	public void onPause() {
	    super.onPause();
	    if(mRefreshNetworkStatsTimer != null) {
			// A cancelled Timer can't schedule new tasks, so the field is cleared and onResume
			// creates a new Timer each time.
			mRefreshNetworkStatsTimer.cancel();
			mRefreshNetworkStatsTimer = null;
		}
	    QliqApplication.unregisterLocalReceiver(mServerStatusReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

        final IntentFilter intentFilter = new IntentFilter(
            "com.bravilin.sip.service.REGISTRATION_CHANGED");
        // Pairs with the unregister call in onPause, so the receiver only runs while this screen
        // is resumed.
        QliqApplication.registerLocalReceiver(mServerStatusReceiver, intentFilter);

        gatherStatistics();
		// Fills the counters at once so they don't wait for the first timer tick.
		refreshNetworkStats();
		mRefreshNetworkStatsTimer = new Timer();
		// The TimerTask runs on the Timer's own background thread, so the view updates are posted
		// to the UI thread. The first tick comes 500 ms after resume and then every 500 ms, and
		// ticks are skipped while the fragment has no activity.
		mRefreshNetworkStatsTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(getActivity() != null) {
					getActivity().runOnUiThread(SettingsSupportFragment.this::refreshNetworkStats);
				}
			}
		}, 500,500);
	}

}
