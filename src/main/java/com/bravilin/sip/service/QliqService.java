/*
 * Runs the logged-in user's messaging and SIP session as an Android service, keeping it alive with
 * START_STICKY and, in non-GCM mode, as a foreground service. startServiceForUser packs a SIP
 * profile and an optional push call id into the start intent. onStartCommand chooses foreground
 * mode and posts initService to a private handler thread. initService opens the user's database,
 * decodes the stored password, opens crypto, registers the push token, loads and starts SIP
 * through initializeSip, then schedules a ping worker and broadcasts that the service started. The
 * static mInstance, the static start-in-progress flag and the Session singleton are shared between
 * these steps; cleanUp reverses the setup and clears mInstance.
 */
package com.bravilin.sip.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bravilin.MainActivity;
import com.bravilin.PingWorker;
import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.pjsip.Sip;
import com.bravilin.services.db.DbUtil;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.db.ReceivedPushNotificationDao;
import com.bravilin.services.gcm.GcmMessagingUtil;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.services.web.SetDeviceStatusService;
import com.bravilin.sip.SipService;
import com.bravilin.sip.api.SipProfile;
import com.bravilin.ui.common.main.Session;
import com.bravilin.utils.ChannelBuilder;
import com.bravilin.utils.Crypto;
import com.bravilin.utils.Log;
import com.bravilin.utils.NotificationHelper;
import com.bravilin.utils.ThreadUtil;
import com.bravilin.utils.UserNotifications;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.concurrent.TimeUnit;

public class QliqService extends Service   {
    private static final String TAG = QliqService.class.getSimpleName();
    /**
     * Set in startServiceForUser before startService and cleared in initService's finally block,
     * or in onStartCommand on failure; while it is true, further start requests are dropped.
     */
    private static boolean mIsStartInProgress = false;
    /**
     * Set in onCreate and cleared only by cleanUp, so isRunning and getInstance report false once
     * teardown has begun.
     */
    private static QliqService mInstance = null;
    private volatile Looper mServiceLooper;
    /**
     * Bound to the "QliqServiceThread" looper created in onCreate; initService runs on it, and it
     * is handed to QliqConnect.
     */
    private volatile Handler mServiceHandler;
    private SipService mSipService;
    private QliqConnect mConnect;
    public static final int ONGOING_NOTIFICATION_ID = 777;
    public static final int ONGOING_VISIT_PATH_NOTIFICATION_ID = 778;
    NotificationManager mNotificationManager;
    NotificationCompat.Builder mNotificationBuilder = null;

    private Sip mSip;
    private WifiManager.WifiLock mWifiLock;

    /**
     * The mInstance guard makes repeat calls do nothing, so stopSrv followed by onDestroy tears
     * down only once. Credentials are read before Session clears them so the logout status call
     * below can still use them.
     */
    private synchronized void cleanUp(boolean isLogout) {
        if (mInstance != null) {
            Log.e(TAG, "Stopping qliq service...");

            final Credentials credentials = Session.getInstance().getCredentials();
            Session.getInstance().setServiceRunning(false);
            Session.getInstance().setCredentials(null);
            if(mSipService != null) {
                // mSip and mSipService are created and nulled together, so mSip is non-null here;
                // sipStop errors are swallowed so the rest of teardown still runs.
                mSip.setService(null);
                try {
                    mSipService.sipStop();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                mSip = null;
                mSipService = null;
            }
            if (mConnect != null) {
                mConnect.destroy();
                mConnect = null;
            }

            // The device status is reported only on a logout-style teardown with known
            // credentials; onCreate's cleanup of an older instance passes false and skips it.
            // Failures are only logged.
            if (credentials != null && isLogout) {
                ThreadUtil.executeNowOrAsyncIfUiThread(() -> {
                    try {
                        new SetDeviceStatusService(QliqApplication.getApp()).setDeviceStatus(
                                credentials.getEmail(),
                                credentials.getPasswordBase64(),
                                true);
                    } catch (Throwable e) {
                        Log.e(TAG, "Cannot set device status :"+ e.toString());
                    }
                });
            }
            // Checking isHeld avoids releasing a reference-counted WifiLock that was never
            // acquired, which would throw.
            if (mWifiLock != null && mWifiLock.isHeld()) {
                Log.e(TAG, "release WifiLock");
                mWifiLock.release();
            }
            mInstance = null;
        }
    }

    public static void cancelPing() {
        WorkManager.getInstance().cancelUniqueWork(PingWorker.TAG);

    }

    /**
     * On API 26 and above, pings run only in non-GCM mode. The REPLACE policy under one unique
     * name restarts the countdown instead of stacking runs: calls at t=0 and t=2 min give a single
     * run near t=5 min, once a network is connected.
     */
    public static void enqueuePing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !UserNotifications.isNonGcmMode(QliqApplication.getApp())) {
            // don't run Ping worker in GCM mode on Android API >= 26
            return;
        }
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(PingWorker.class)
                        .setInitialDelay(3L, TimeUnit.MINUTES)
                        .addTag(PingWorker.TAG)
                        .setConstraints(constraints)
                        .build();
        WorkManager.getInstance().beginUniqueWork(PingWorker.TAG, ExistingWorkPolicy.REPLACE, request).enqueue();
    }

    public static QliqService getInstance() {
        return mInstance;
    }

    /**
     * Runs on the handler thread and is synchronized with cleanUp. Missing user, missing password,
     * crypto failure or any thrown error stops the service and erases saved credentials; a
     * database failure only stops it; a SIP load or start failure just returns. The finally block
     * always clears both start flags and completes the wakeful intent.
     */
    private synchronized void initService(String userId, Intent intent) {
        try {
            SipProfile profile = null;
            if(intent != null) {
                profile = intent.getParcelableExtra("SIP_PROFILE");
            }
            String pushMessageCallId = null;
            if(intent != null) {
                pushMessageCallId = intent.getStringExtra("PUSH_MESSAGE_CALL_ID");
            }
            // A non-empty push call id means the push that woke the service announced a message;
            // the flag is passed to Sip before it starts.
            boolean isNewMessageExpected = !TextUtils.isEmpty(pushMessageCallId);

            /* open DB */
            if (!DbUtil.isInitializedForUserSession(userId)) {
                Log.v(TAG, "Opening Data Base inside service...");
                Context appContext = getApplicationContext();
                DbUtil.prepareDBForUser(appContext, userId);

                try {
                    DbUtil.instantiateAdapterAndTriggerUpdate(appContext);
                } catch (Throwable e) {
                    Log.e(TAG, "Cannot open DB inside service");
                    stopSelf();
                    return;
                }
            }

            try {
                if(!TextUtils.isEmpty(pushMessageCallId)) {
                    // The push call id is stored as received as soon as the database is open,
                    // before any other setup can fail.
                    ReceivedPushNotificationDao.insert(pushMessageCallId);
                }
                /* Make sure current user is set */
                if(QliqUserDAO.getMyUser() == null) {
                    QliqUserDAO.setMyUser(QliqUserDAO.getUserWithId(userId));
                }
            } catch (Throwable e) {
                Log.e(TAG, "Cannot open DB inside service 2");
                stopSelf();
                return;
            }

            // getUserWithId can yield no user, so the current user is checked again after the
            // lookup.
            if (QliqUserDAO.getMyUser() == null) {
                Log.e(TAG, "Cannot find my user");
                stopSelf();

                String msg = "Logging out due to 'no credentials available'";
                QliqConnect.logoutAndEraseSavedCredentials(this, null, msg);

                return;
            }

            // The preference holds the password as Base64, decoded with NO_WRAP into a String
            // using the platform charset; for example "YWJj" becomes "abc".
            String passorwdBase64 = QliqPreferences.getPassword();

            String password = null;
            if (TextUtils.isEmpty(passorwdBase64)) {
                Log.e(TAG, "no credentials available");
                stopSelf();
                String msg = "Logging out due to 'no credentials available'";
                QliqConnect.logoutAndEraseSavedCredentials(this, null, msg);

                return;
            } else {
                byte[] pwdBytes = Base64.decode(passorwdBase64, Base64.NO_WRAP);
                password = new String(pwdBytes);
            }

            final String password1 = password;

            // The user is fetched again by id for initQxLib, separately from the cached current
            // user.
            QliqUser myUser = QliqUserDAO.getUserWithId(userId);
            QliqApplication.getApp().initQxLib(
                    this, myUser.qliqId, myUser.email, myUser.getDisplayName(), password1);

            Log.i(TAG, "Opening crypto inside service");

            final String xmppUsername = QliqPreferences.getUserName();

            /* open crypto */
            if (!Crypto.getInstance().openForUser(xmppUsername, password1)) {
                Log.e(TAG, "Cannot open crypto inside service");
                stopSelf();

                String msg = "Logging out due to 'Cannot open crypto inside service'";
                QliqConnect.logoutAndEraseSavedCredentials(this, null, msg);

                return;
            }

            /* Register GCM. All crypto should be initialized before */
            Log.v(TAG, "Checking CGM registration inside service...");
            registerGCM(this);

            Log.d(TAG, "Starting QliqService...");


            // A profile from the intent is used only if it carries both username and
            // passwordBase64; otherwise one is built from the current user. This also covers a
            // sticky restart with a null intent.
            if(profile == null || profile.username == null || profile.passwordBase64 == null) {
                profile = new SipProfile(getApplicationContext(), QliqUserDAO.getMyUser());
            }

            // Credentials pair the XMPP user name with the SIP profile's Base64 password and are
            // published to Session, where cleanUp reads them back.
            Credentials credentials = new Credentials(xmppUsername, profile.passwordBase64);
            Session.getInstance().setCredentials(credentials);

            Log.i(TAG, "Loading SIP stack...");
            if (!initializeSip(credentials)) {
                Log.e(TAG, "Failed to load SIP stack");
                return;
            }

            // Profiles are compared only by accountSipUri. On the first start mSip has no profile,
            // so this is true; a restart with the same URI gives false, which skips both the SIP
            // stop and addAccount.
            boolean newOrDifferentProfile
                    = mSip.getProfile() == null
                    || !TextUtils.equals(
                    profile.accountSipUri,
                    mSip.getProfile().accountSipUri);

            if (newOrDifferentProfile) {
                Log.i(TAG, "A new or different SIP account was supplied");
                // Stopping a running stack here makes the isStarted branch below start it again
                // with the new profile.
                if (mSip.isStarted()) {
                    Log.i(TAG, "Performing SIP restart to start using new private key");
                    mSipService.sipStop();
                }
            }

            mSip.setIsNewMessageExpected(isNewMessageExpected);

            if (!mSip.isStarted()) {
                Log.i(TAG, "Direct sip start");

                // The profile is set only when SIP is not running, so an already started stack
                // keeps its current profile.
                mSip.setProfile(profile, credentials);
                if (!mSipService.sipStart()) {
                    Log.e(TAG, "Cannot start SIP");
                    return;
                }
            } else {
                Log.i(TAG, "Sip is already started");
            }

            if (newOrDifferentProfile) {
                Log.i(TAG, "Adding SIP account");
                mSipService.addAccount(profile, credentials);
            }

            // The WifiLock created in onCreate is acquired only in non-GCM mode and held until
            // cleanUp releases it.
            if (UserNotifications.isNonGcmMode(this)) {
                if (mWifiLock != null && !mWifiLock.isHeld()) {
                    Log.e(TAG, "acquire WifiLock");
                    mWifiLock.acquire();
                }
            }

            enqueuePing();

            LocalBroadcastManager.getInstance(QliqApplication.getApp()).sendBroadcast(new Intent("com.bravilin.ACTION_QLIQ_SERVICE_STARTED"));
        } catch (Throwable e) {
            Log.e(TAG, "start error: " + e.toString(), e);
            stopSelf();

            String msg = "Logging out due to 'no credentials available'";
            QliqConnect.logoutAndEraseSavedCredentials(this, null, msg);

        } finally {
            mIsStartInProgress = false;
            Session.getInstance().setIsServiceStartInProgress(false);
            if(intent != null) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
    }

    /**
     * Sip and SipService are created and cross-linked once, then reused on later starts;
     * setService runs on every call so Sip always refers to the live service. The method returns
     * false only when loadStack fails. QliqConnect is created after the first successful load and
     * re-initialised on later ones.
     */
    private boolean initializeSip(Credentials credentials) {
        /* this sequence look quite convoluted and it is. It is very fragile,
         * if you have to touch it - please schedule lots of testing time. */

        /* Ensure Sip and SipService objects exist*/
        if (mSip == null) {
            mSip = new Sip(credentials);
            mSipService = new SipService(mSip);
            mSip.setSipService(mSipService);
        }
        /* Update stored service instance */
        mSip.setService(QliqService.this);

        /* Now Sip Service is ready to load stack */
        if (mSipService.loadStack()) {

            /* Is it a fresh start or just restart? Only starting QliqConnect if it was a fresh start. */
            if (mConnect == null) {
                mConnect = new QliqConnect(getApplicationContext(), mServiceHandler, mSipService, null, mSip.getAnySipContactOrPrivateKeyHelper());

                // The retention setting is in days and converted to seconds, e.g. 7 days gives
                // 7*24*60*60 = 604800; zero or a negative value skips the old-message cleanup.
                int messageRetentionPeriodInDays = SecuritySettings.getSaved(mInstance).keepMessageFor;
                if (messageRetentionPeriodInDays > 0) {
                    mConnect.setMessageRetentionPeriod(messageRetentionPeriodInDays * 24 * 60 * 60);
                    mConnect.deleteOldMessages();
                }
                mConnect.fixConversationsWithMissingContacts();
            } else {
                mConnect.reInit();
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRunning() {
        return (getInstance() != null);
    }

    /**
     * A token is fetched only when GCM is not disabled and non-GCM mode is off. A stored
     * registration id wins; otherwise the Firebase token is fetched and cached if it is non-empty.
     * The result is only logged and errors are swallowed, so startup goes on without a token.
     */
    private static void registerGCM(final Context context) {
        String token = null;
        try {
            if (!QliqPreferences.isDisableGCM() && !UserNotifications.isNonGcmModeEnabled(context)) {
                token = GcmMessagingUtil.getRegistrationId(context);

                if (TextUtils.isEmpty(token)) {
                    token = FirebaseInstanceId.getInstance().getToken();
                    if (!TextUtils.isEmpty(token)) {
                        GcmMessagingUtil.storeRegistrationId(context, token);
                    }
                }
            }

            if (TextUtils.isEmpty(token)) {
                Log.e(TAG, "[registerGCM] Device key is empty");
            } else {
                Log.v(TAG, "[registerGCM] Device key is available");
            }
        } catch (Throwable e) {
            Log.e(TAG, "[registerGCM] GCM Registration failed: " + e.toString());

        }
    }

    /**
     * The channel is created before the builder uses the "com.bravilin.qliq.sip" channel id. Every
     * call posts under ONGOING_NOTIFICATION_ID, so a later call replaces the text of the same
     * ongoing notification, which opens MainActivity.
     */
    private void setUpAsForeground(final String text) {
        new ChannelBuilder(this).createQliqServiceChannel();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                0, new Intent(getApplicationContext(), MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationBuilder = new NotificationCompat.Builder(this, "com.bravilin.qliq.sip")
                .setTicker(text)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(NotificationHelper.getServiceNotificationIcon());
        final Notification notification = mNotificationBuilder.build();
        startForeground(ONGOING_NOTIFICATION_ID, notification);
    }

    /**
     * The in-progress flag is reset here only when building or sending the intent throws;
     * otherwise initService or onStartCommand clears it. A null user is ignored without touching
     * the flag.
     */
    public static void startServiceForUser(QliqUser user, Context context, String messageCallId) {
        if (user == null) {
            Log.e(TAG, "[startServiceForUser] null user supplied");
            return;
        }
        try {
            if (mIsStartInProgress) {
                Log.e(TAG, "QliqService start is already in progress");
                return;
            }
            mIsStartInProgress = true;
            Log.i(TAG, "startServiceForUser " + user.qliqId);
            Intent startServiceIntent = new Intent(context, QliqService.class);
            startServiceIntent.putExtra("SIP_PROFILE",
                    new SipProfile(context, user));
            startServiceIntent.putExtra("PUSH_MESSAGE_CALL_ID",
                    messageCallId);
            context.startService(startServiceIntent);
        } catch (Throwable e) {
            mIsStartInProgress = false;
            Log.e(TAG, "startServiceForUser " + e.toString());
        }
    }

    public QliqConnect getConnect() {
        return mConnect;
    }

    /**
     * Read from QliqConnect, not from Session, so this is null until initializeSip has created the
     * connection.
     */
    public Credentials getCredentials() {
        return mConnect != null ? mConnect.getCredentials() : null;
    }

    public SipService getSip() {
        return mSipService;
    }

    /**
     * Only unregisters from SIP; the SIP stack, database and connection stay open until cleanUp.
     */
    public void logout() {
        Log.e(TAG, "logout");
        try {
            Log.e(TAG, "mSip.setRegistered: false");
            if (mSipService != null) {
                mSipService.setRegistered(false, true);
            }
        } catch (Throwable e) {
            Log.e(TAG, "logout error: " + e.toString());
        }
    }

    /**
     * A still-registered previous instance is torn down with isLogout false, so no device status
     * is sent. The WifiLock is only created here, not acquired. The handler thread must exist
     * before onStartCommand posts work to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if(mInstance != null) {
            /* Clean up a previous instance that is still registered */
            mInstance.cleanUp(false);
        }

        mInstance = this;

        Log.i(TAG, "init instance new");

        /* Init WifiLock */
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "qliq");

        /* Preparing thread looper */
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        HandlerThread thread = new HandlerThread("QliqServiceThread");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new Handler(mServiceLooper);


    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service: onDestroy");
        cleanUp(true);

        // Quitting the looper after cleanUp discards any initService call still queued.
        mServiceLooper.quit();
        stopForeground(true);

        Log.i(TAG, "qliq service stopped");
    }

    /**
     * A missing stored user id throws into the catch block, which clears both start flags and
     * stops the service. Session is marked running before initService has done any work.
     * START_STICKY is returned on every path, so the system may restart the service with a null
     * intent.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            Log.i(TAG, "on start command");

            super.onStartCommand(intent, flags, startId);

            final String userId = QliqPreferences.getQliqId();

            if(userId == null) {
                throw new RuntimeException("Stopping QliqService because either user did not login or crash corrupted the shared preferences area");
            }


            if (UserNotifications.isNonGcmMode(this)) {
                Log.i(TAG, "Non GCM mode, run qliq service as foreground!!!");
                final String text = getString(R.string.notification_text);
                setUpAsForeground(text);
            } else {
                stopForeground(true);
            }

            Session.getInstance().setServiceRunning(true);

            //move to serviceHandler thread
            mServiceHandler.post(() -> initService(userId, intent));
        } catch (Throwable e) {
            Log.e(TAG, "onStartCommand error: " + e.toString());
            mIsStartInProgress = false;
            Session.getInstance().setIsServiceStartInProgress(false);
            stopSelf();
        }

        return START_STICKY;
    }

    @Override
    @SuppressLint("NewApi")
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(TAG, "Service: onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The reverse of onStartCommand's choice: in GCM mode the service becomes foreground
     * temporarily with the uploading text, and stopForegroundIfNeed undoes it. In non-GCM mode
     * both methods do nothing, since the service already stays in the foreground.
     */
    public void setUpAsForegroundIfNeed() {
        if (!UserNotifications.isNonGcmMode(this)) {
            final String text = getString(R.string.notification_uploading);
            setUpAsForeground(text);
        }
    }

    public void stopForegroundIfNeed() {
        if (!UserNotifications.isNonGcmMode(this)) {
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * The ping is cancelled before teardown. cleanUp clears mInstance before stopSelf, so the
     * cleanUp in onDestroy finds nothing to do and the device status is not sent twice.
     */
    public void stopSrv() {
        Log.i(TAG, "stopping QliqService");

        cancelPing();


        cleanUp(true);
        stopSelf();
    }
}
