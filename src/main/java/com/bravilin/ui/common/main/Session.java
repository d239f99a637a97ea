/*
 * Process-wide holder for the logged-in user's session: credentials, flags for the background
 * service, foreground state and the open conversation id. Activities call checkRunningService,
 * which checks in order the logged-in user, the DB password, database readiness, the app version
 * and the crypto session. It sends the user to the splash screen on any failure and restarts the
 * service when it is missing or runs for another account. As a lifecycle observer it tracks
 * foreground and background. In battery saving mode it unregisters SIP when the app goes to the
 * background, and onActivityResumed re-registers SIP or restarts the service.
 */
package com.bravilin.ui.common.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bravilin.MainActivity;
import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.DbUtil;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.gcm.GcmMessagingUtil;
import com.bravilin.services.web.DeviceStatusManager;
import com.bravilin.services.web.SetDeviceStatusService;
import com.bravilin.sip.SipService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.utils.LockerUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.SecurityUtils;
import com.bravilin.utils.ThreadUtil;
import com.bravilin.utils.UserNotifications;

public class Session implements LifecycleObserver {
	private static final String TAG = "Session2";

	/**
	 * Double-checked locking. volatile makes a fully built instance visible to other threads, and
	 * the local copy means the common path reads the field only once.
	 */
	private static volatile Session mInstance;

	public static Session getInstance() {
		Session localInstance = mInstance;
		if (localInstance == null) {
			synchronized (Session.class) {
				localInstance = mInstance;
				if (localInstance == null) {
					mInstance = localInstance = new Session();
				}
			}
		}
		return localInstance;

	}

	public static void startSplashActivity(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(), SplashActivity.class);
		// CLEAR_TOP drops any activities above an existing splash instance; NEW_TASK allows
		// starting from the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	private Credentials mCredentials;
	private boolean appInForeground;
	private boolean mIsServiceRunning;
	private boolean mIsServiceStartInProgress;
	/**
	 * Set when going to the background in battery saving mode unregisters SIP. Cleared once
	 * onActivityResumed re-registers, or by setServiceRunning(true).
	 */
	private boolean mWasServiceStoppedBecauseOfBatterySavingMode;

	/**
	 * Each failed check returns at once; most of them also start the splash screen and finish the
	 * activity. initLock decides whether lock handling runs after every check has passed.
	 */
	public void checkRunningService(Activity activity, final boolean initLock) {
		if (activity.isFinishing()) {
			return;
		}

		Log.v(TAG, "Checking services from " + activity.getClass().getSimpleName());

		final String loggedUserId = SecurityUtils.getLoggedUserId(activity);
		if (TextUtils.isEmpty(loggedUserId)) {
			Log.v(TAG, "User is not logged in. Starting splash activity");
			startSplashActivity(activity);
			activity.finish();
			return;
		}

		// An empty stored DB password counts as logged out, and the last network login time is
		// reset to 0.
		if (TextUtils.isEmpty(QliqPreferences.getDbPassword(loggedUserId))) {
			Log.v(TAG, "DB password is empty. User is not logged in. Starting splash activity");
			QliqPreferences.setLastLoginNetworkTime(0L);
			startSplashActivity(activity);
			activity.finish();
			return;
		}

		// Prepares the database only when it isn't already set up for this user. When preparation
		// fails, the helper has already shown the corruption screen, so this returns without
		// finishing the activity.
		if(!DbUtil.isInitializedForUserSession(loggedUserId) &&
				!LoginActivity.prepareDbForUserOrShowDatabaseCorruption(activity, loggedUserId)) {
			// The database corruption screen is being shown instead
			Log.e(TAG, "DatabaseCorruption exception from MainActivity");
			return;
		}


		// The version check is skipped in non-GCM mode.
		if (!UserNotifications.isNonGcmMode(activity) && GcmMessagingUtil.isVersionChanged(activity) ) {
            Log.i(TAG, "App version changed. Starting login activity");

            startSplashActivity(activity);
            activity.finish();
             return;
        }

		// Existing non-empty credentials mean the session is open; otherwise a local crypto
		// session is opened for the user.
		if (!Session.getInstance().isSessionStarted()) {
			// Open local crypto session
			if (!SecurityUtils.openLocalSession(activity, loggedUserId)) {
				Log.v(TAG, "Cannot open session. Starting splash activity from MainActivity");
				startSplashActivity(activity);
				activity.finish();
				return;
			}
		}

		QliqService service = QliqService.getInstance();

		// Restore the service if it is not running for the current user
		if (service == null ||
				service.getCredentials() == null ||
				!TextUtils.equals(service.getCredentials().getEmail(), Session.getInstance().getCredentials().getEmail())) {
			QliqUser me = QliqUserDAO.getMyUser();
			// Starting the service needs both a started session and the current user's record.
			if (!Session.getInstance().isSessionStarted() || me == null) {
				Log.e(TAG, "Cannot start QliqService from " + activity.getClass().getSimpleName() +
						" because user is not logged in");
				startSplashActivity(activity);
				activity.finish();
				return;
			}
			Log.i(TAG, "Starting QliqService from GUI");
			QliqService.startServiceForUser(me, activity.getApplicationContext(), null);
		} else {
			// When the service already matches, only MainActivity triggers a device status check.
			if(activity instanceof MainActivity){
				DeviceStatusManager.INSTANCE.checkDeviceStatus(activity);
			}
		}
        // Lock Check
		if(initLock){
			LockerUtils.handleLock(activity);
		}
	}

	/**
	 * -1 means no conversation is open.
	 */
	private long activeConversationId = -1;
	private boolean mIsSetDeviceStatusInProgress;
	private boolean mWasBackgroundDeviceStatusSet;
	public Credentials getCredentials() {
		return mCredentials;
	}
	public boolean isConversationOpened(long id) {
		return activeConversationId == id;
	}
	public boolean isRunningInForeground() {
		return appInForeground;
	}
	public boolean isServiceRunning() {
		return mIsServiceRunning;
	}
	public boolean isServiceStartInProgress() {
		return mIsServiceStartInProgress;
	}
	/**
	 * The session counts as started only when credentials are non-null and non-empty.
	 */
	public boolean isSessionStarted(){
		return mCredentials != null && !mCredentials.isEmpty();
	}

	/**
	 * Has up to three resume actions. registered records whether the status resend or the
	 * battery-saving branch already reconnected, so the final ping runs only when neither did.
	 */
	public void onActivityResumed(Context ctx) {
		try {
			boolean registered = false;
			// Resends device status only when a background status is pending and no resend is
			// already in flight.
			if (mIsServiceRunning &&
					QliqService.getInstance() != null &&
					isSessionStarted() &&
					mWasBackgroundDeviceStatusSet && !mIsSetDeviceStatusInProgress) {
				registered = true;

				// Set before dispatch so another resume can't start a second send. The catch
				// inside the runnable ensures the flag is cleared afterwards even when sending
				// fails.
				mIsSetDeviceStatusInProgress = true;
				ThreadUtil.executeNowOrAsyncIfUiThread(new Runnable() {
					@Override
					public void run() {
						SetDeviceStatusService service = new SetDeviceStatusService(QliqService.getInstance());
						try {
							String login = mCredentials.getEmail();
							String pass = mCredentials.getPasswordBase64();
							boolean status = service.setDeviceStatus(login, pass);
							if (status) {
								// Only a successful send clears the pending flag, so a failure is
								// retried on the next resume.
								mWasBackgroundDeviceStatusSet = false;
							}
							SipService sip = QliqService.getInstance().getSip();
							if (sip != null) {
								sip.setRegistered(true, false);
							}
						} catch (Exception e) {
							Log.e(TAG, "Cannot set device status: " + e.getClass().getCanonicalName() + ": " + e.getMessage());
						}
						mIsSetDeviceStatusInProgress = false;
					}
				});
			}

			// In battery saving mode after a background unregister, it either restarts a stopped
			// service or reconnects the existing SIP stack.
			if (UserNotifications.isBatterySavingModeEnabled(ctx) && mWasServiceStoppedBecauseOfBatterySavingMode) {
				if(!isServiceRunning() || QliqService.getInstance() == null ) {
					registered = true;
					Log.e(TAG, "App went to fg in BS mode and service not running, starting service");
					QliqService.startServiceForUser(QliqUserDAO.getMyUser(), ctx, null);
				} else {
					Log.e(TAG, "App went to fg in BS mode, registering");
					SipService sip = QliqService.getInstance().getSip();
					if(sip != null) {
						registered = true;
						mWasServiceStoppedBecauseOfBatterySavingMode = false;
						sip.onConnectivityOnline();
					}
				}
			}

			// Fallback for a running service: a ping that, per the call's name, shuts transports
			// down if the server doesn't answer.
			if (!registered && isServiceRunning() && QliqService.getInstance() != null) {
				SipService sip = QliqService.getInstance().getSip();
				if (sip != null) {
					Log.i(TAG, "Attempting to ping server because app became active");
					sip.pingServerAndShutdownTransportsOnFailure();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on ON_STOP of the lifecycle this observer is registered with, and notifies the
	 * application that the app left the foreground.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	void onAppBackgrounded() {
		Log.i(TAG, "onAppBackgrounded");
		appInForeground = false;
		QliqApplication.getApp().notifyForegroundStatusChanged(appInForeground);
		try {
			if (UserNotifications.isBatterySavingModeEnabled(QliqApplication.getApp())) {
				Log.e(TAG, "App went to bg in BS mode, unregistering");
				if (mIsServiceRunning && QliqService.getInstance() != null) {
					// Marks the unregister so onActivityResumed knows it must reconnect.
					mWasServiceStoppedBecauseOfBatterySavingMode = true;
					SipService sip = QliqService.getInstance().getSip();
					if (sip != null) {
						sip.setRegistered(false, false);
					}
				}
			} else if (mIsServiceRunning && QliqService.getInstance() != null && isSessionStarted()) {
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	void onAppForegrounded() {
		Log.i(TAG, "onAppForegrounded");
		appInForeground = true;
		QliqApplication.getApp().notifyForegroundStatusChanged(appInForeground);
	}

	public void setConversationOpened(long id) {
		activeConversationId = id;
	}
	public void setCredentials(Credentials credentials) {
		mCredentials = credentials;
	}
	public void setIsServiceStartInProgress(boolean isServiceStartInProgress) {
		mIsServiceStartInProgress = isServiceStartInProgress;
	}

	/**
	 * Every call clears the start-in-progress flag. Passing true also clears the battery-saving
	 * flag, since a freshly running service needs no re-registration.
	 */
	public void setServiceRunning(boolean serviceRunning) {
		this.mIsServiceRunning = serviceRunning;
		if (serviceRunning) {

			mWasServiceStoppedBecauseOfBatterySavingMode = false;
		}
		mIsServiceStartInProgress = false;
	}

}
