/*
 * Application subclass that holds process-wide state: a static instance reachable through getApp,
 * the native qxlib platform with its web client, and the logout sequence. Logout starts in
 * doLogout, which clears mLogoutDone and then either waits up to five seconds for a SIP
 * registration-change broadcast or proceeds at once; whichever of the receiver or the timeout
 * runnable fires first runs onLoggedOutOrTimedOut, and the flag makes any later call only hide the
 * dialog. Cleanup runs on a background executor, UI state is reset on the main thread, and 100 ms
 * later a login or splash activity starts. qxlib setup goes through initQxLib, which lazily
 * creates the platform and then configures directories, user, web client and database before
 * starting the session. The instance also installs itself as the default uncaught exception
 * handler, logging each crash and then delegating to the previous handler.
 */
package com.bravilin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.fragment.app.FragmentActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravilin.base.MediaFilesManager;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.network.ServerApi;
import com.bravilin.qx.web.JavaAndroidWebClient;
import com.bravilin.qx.web.MediaFileManager;
import com.bravilin.qxlib.AndroidQxPlatform;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.DownloadContactsService;
import com.bravilin.services.db.DbUtil;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.LogoutService;
import com.bravilin.services.web.SearchContactsService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.common.main.SplashActivity;
import com.bravilin.ui.qliqconnect.QliqAppWidgetProvider;
import com.bravilin.ui.qliqconnect.visitpath.VisitPathViewModel;
import com.bravilin.utils.Log;
import com.bravilin.utils.NetworkActiviyIndicator;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.QliqProcessLifecycleOwner;
import com.bravilin.utils.UIUtils;

public class QliqApplication extends BaseApplication implements Thread.UncaughtExceptionHandler {
  private static final String TAG = QliqApplication.class.getSimpleName();

  public final SparseIntArray mConversationWarningsArray = new SparseIntArray();
  public String mAfterLogoutShowMessage;
  /**
   * Read by the delayed step in onLoggedOutOrTimedOut to choose LoginActivity (true) or
   * SplashActivity (false); set in doLogout.
   */
  private boolean mAfterLogoutStartLoginActivity;
  /**
   * Passed to LoginActivity as EXTRA_SWITCH_USER, and only used when that activity is the target.
   */
  private boolean mAfterLogoutShowPasswordScreen;
  /**
   * Only created when doLogout receives an activity; otherwise it stays null and hideProgress is
   * given null.
   */
  private ProgressDialog mLogoutProgressDialog;
  /**
   * Created lazily by instantiateQxAndroidPlatform; whether it is non-null is what
   * isQxLibInitialized reports.
   */
  private AndroidQxPlatform mQxPlatform;
  private JavaAndroidWebClient mJavaWebClient;
  /**
   * Set in the constructor, so static helpers such as the local broadcast methods can reach the
   * application before onCreate runs.
   */
  private static QliqApplication instance;
  /**
   * True when no logout is in progress; doLogout clears it and the first call to
   * onLoggedOutOrTimedOut sets it back, so the broadcast and the timeout cannot both run the
   * cleanup.
   */
  private boolean mLogoutDone = true;
  /**
   * Main-thread handler that carries the logout timeout and the post-cleanup steps;
   * removeCallbacksAndMessages(null) on it cancels a pending timeout.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Handler installed before this one, kept so crashes still reach it.
   */
  private final Thread.UncaughtExceptionHandler mSystemExceptionHandler;

  /**
   * Captures the previous default handler before replacing it, so uncaughtException can chain to
   * it; with the two calls swapped, this object would become its own delegate and recurse.
   */
  public QliqApplication() {
    instance = this;
    mSystemExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  public static QliqApplication getApp() { return instance;}

  public static String getStackTrace(Throwable e) { return android.util.Log.getStackTraceString(e); }

  /**
   * Initialises the process lifecycle owner before asking it for its lifecycle, then registers
   * Session as an observer of that lifecycle.
   */
  private void initSession() {
    QliqProcessLifecycleOwner.init(this);
    QliqProcessLifecycleOwner.get().getLifecycle().addObserver(Session.getInstance());
  }

  /**
   * Creates and initialises the platform only once; each qxlib init method calls this first, so
   * they can be invoked in any order.
   */
  private void instantiateQxAndroidPlatform() {
    if (mQxPlatform == null) {
      mQxPlatform = new AndroidQxPlatform();
      mQxPlatform.init();
    }
  }

  /**
   * Only the REGISTRATION_CHANGED action completes the logout; doLogout registers this receiver
   * and the cleanup path unregisters it.
   */
  private final BroadcastReceiver sipUnregisterReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && "com.bravilin.sip.service.REGISTRATION_CHANGED".equals(intent.getAction())) {
        Log.i(TAG, "Unregistration done, proceeding with logout", new Object[0]);
        onLoggedOutOrTimedOut();
      }
    }
  };

  /**
   * Fallback that doLogout posts with a 5000 ms delay; it runs the same completion path if no
   * registration broadcast arrives in time.
   */
  private final Runnable mLogoutTimedOutRunnable = () -> {
    Log.e(TAG, "Unregistration timeout, proceeding with logout", new Object[0]);
    onLoggedOutOrTimedOut();
  };

  /**
   * Session finishing is notified on every call, but only the first call after doLogout does the
   * cleanup; a later arrival, such as the timeout after the broadcast, just dismisses the dialog.
   */
  private void onLoggedOutOrTimedOut() {
    Log.i(TAG, "onLoggedOutOrTimedOut", new Object[0]);
    com.bravilin.qx.web.Session.instance().notifySessionFinished();
    if (mLogoutDone) {
      UIUtils.hideProgress(mLogoutProgressDialog);
      mLogoutProgressDialog = null;
      return;
    }
    mLogoutDone = true;
    // Cancels the pending timeout runnable, and any other posted work, so it cannot run this
    // method a second time.
    mHandler.removeCallbacksAndMessages(null);
    unregisterLocalReceiver(sipUnregisterReceiver);
    // Credentials are read on the calling thread and captured in a final local for the background
    // task.
    QliqService instance = QliqService.getInstance();
    Credentials _credentials = null;
    if (instance != null) {
      _credentials = instance.getCredentials();
    }
    final Credentials credentials = _credentials;
    // Network logout, service stop and database close run off the main thread; their failures are
    // logged and do not prevent the UI reset posted afterwards.
    AsyncManager.getInstance().execute(() -> {
      try {
        try {
          if (instance != null) {
            Log.i(TAG, "Logout web service", new Object[0]);
            QliqUser qliqUser = QliqUserDAO.getMyUser();
            // The server logout needs both stored credentials and a local user record; without
            // either it is skipped, but the service is still stopped.
            if (credentials != null && qliqUser != null) {
              try {
                LogoutService logoutService = new LogoutService(instance);
                logoutService.logout(credentials.getEmail(), credentials.getPasswordBase64(), qliqUser.qliqId);
              } catch (Throwable e) {
                Log.e(TAG, "onLoggedOutOrTimedOut error2", e);
              }
            }
            instance.stopSrv();
          } else {
            // With no running service there is nothing to stop, so only the session credentials
            // are cleared.
            Session.getInstance().setCredentials(null);
          }
          DbUtil.close();
        } catch (Throwable e) {
          Log.e(TAG, "onLoggedOutOrTimedOut error3", e);
        }
        // Back on the main thread: clear the cached user, groups and search results, reset
        // preferences and the widget badge, then send ACTION_LOGOUT synchronously so its receivers
        // run before the next activity is scheduled.
        mHandler.post(() -> {
          QliqUserDAO.setMyUser(null);
          QliqGroupDAO.saveOnCallGroups(null);
          SearchContactsService.clearCache();
          PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
            .remove("KEY_DATE_BATTERY_OPTIMIZATION").apply();
          QliqPreferences.setLogoutState(true);
          QliqAppWidgetProvider.updateUnreadCount(getApplicationContext(), 0);
          UIUtils.hideProgress(mLogoutProgressDialog);
          mLogoutProgressDialog = null;
          Log.i(TAG, "sending logout broadcast", new Object[0]);
          LocalBroadcastManager.getInstance(getApp()).sendBroadcastSync(new Intent("com.bravilin.ACTION_LOGOUT"));
          NetworkActiviyIndicator.getInstance().reset();
          // The next screen starts 100 ms later; LoginActivity is launched with CLEAR_TASK,
          // discarding the existing task, while SplashActivity uses CLEAR_TOP.
          mHandler.postDelayed(() -> {
            if (mAfterLogoutStartLoginActivity) {
              Log.i(TAG, "onLoggedOutOrTimedOut starting LoginActivity", new Object[0]);
              Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              intent.putExtra("EXTRA_SWITCH_USER", mAfterLogoutShowPasswordScreen);
              startActivity(intent);
            } else {
              Log.i(TAG, "onLoggedOutOrTimedOut starting SplashActivity", new Object[0]);
              Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
            }
          }, 100);
        });
      } catch (Throwable e) {
        Log.e(TAG, "onLoggedOutOrTimedOut error", e);
      }
    });
  }

  @Override
  public void onCreate() {
    super.onCreate();
    initSession();
  }

  /**
   * A null receiver is logged and ignored; any exception from registration is printed rather than
   * thrown.
   */
  public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
    try {
      if (receiver != null) {
        LocalBroadcastManager.getInstance(getApp()).registerReceiver(receiver, intentFilter);
      } else {
        Log.e(TAG, "Invalid receiver supplied", new Object[0]);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns false both when no receiver matched the intent and when sending threw.
   */
  public static boolean sendLocalBroadcast(Intent intent) {
    try {
      return LocalBroadcastManager.getInstance(getApp()).sendBroadcast(intent);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Any exception is printed and swallowed, so callers need not guard the call.
   */
  public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
    try {
      LocalBroadcastManager.getInstance(getApp()).unregisterReceiver(receiver);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void closeQxLibDatabase() {
    if (mQxPlatform != null) {
      mQxPlatform.closeDatabase();
    }
  }

  /**
   * Same as the three-argument form with showPasswordScreen set to false.
   */
  public void doLogout(boolean startLoginActivity, Activity optionalActivity) {
    doLogout(startLoginActivity, optionalActivity, false);
  }

  /**
   * Records where to go after logout, marks the logout as in progress, cancels the contact
   * download and, when an activity is given, shows a non-cancelable progress dialog. With a
   * running service and a connection it asks the service to unregister and waits for the broadcast
   * or the 5 s timeout; otherwise completion runs right away.
   */
  public void doLogout(boolean startLoginActivity, Activity optionalActivity, boolean showPasswordScreen) {
    Log.i(TAG, "doLogout", new Object[0]);
    com.bravilin.qx.web.Session.instance().notifySessionFinishing();
    // Clock-out is only enforced when the caller passes a FragmentActivity.
    if (optionalActivity instanceof FragmentActivity) {
      // Enforce visit clock out
      VisitPathViewModel vpvm = VisitPathViewModel.Companion.getInstance(QliqApplication.getApp());
      if (vpvm.isClockedIn()) {
        vpvm.clockOut();
      }
    }
    mAfterLogoutStartLoginActivity = startLoginActivity;
    mAfterLogoutShowPasswordScreen = showPasswordScreen;
    // Must be cleared before either completion path can run; otherwise onLoggedOutOrTimedOut would
    // treat this logout as already done.
    mLogoutDone = false;
    QliqPreferences.setLogoutState(true);
    DownloadContactsService.cancelDownload();
    QliqPreferences.setLastLoginNetworkTime(0);
    if (optionalActivity != null) {
      mLogoutProgressDialog = new ProgressDialog(optionalActivity);
      mLogoutProgressDialog.setIndeterminate(true);
      mLogoutProgressDialog.setMessage(getResources().getString(R.string.logging_out));
      mLogoutProgressDialog.setCancelable(false);
      mLogoutProgressDialog.show();
    }
    QliqService instance = QliqService.getInstance();
    if (instance != null && NetworkUtils.hasInternetConnection(this)) {
      // Try to unregister for 5 seconds max
      mHandler.postDelayed(mLogoutTimedOutRunnable, 5000);
      // The receiver is registered after the timeout is posted and before logout is requested, so
      // an early unregistration broadcast is not missed.
      registerLocalReceiver(sipUnregisterReceiver, new IntentFilter("com.bravilin.sip.service.REGISTRATION_CHANGED"));
      if (NetworkUtils.hasInternetConnection(this)) {
        instance.logout();
      }
    } else {
      Log.e(TAG, "No QliqService instance or no connection, not doing unregistration", new Object[0]);
      onLoggedOutOrTimedOut();
    }
  }

  /**
   * Configures the platform in order: directories, own user and device, a web client with per-user
   * server URLs, the database, then message retention and session start. Any exception is logged
   * and leaves the remaining steps undone.
   */
  public void initQxLib(Context context, String qliqId, String userName, String displayName, String password) {
    try {
      instantiateQxAndroidPlatform();
      mQxPlatform.setTemporaryDirPath(MediaFilesManager.INSTANCE.getQxLibTemporaryDir(context));
      mQxPlatform.setDataDirPath(MediaFilesManager.INSTANCE.getQxLibDataDir(context));
      MediaFileManager.setDecryptedDirPath(MediaFilesManager.INSTANCE.getQxLibMediaCacheDir(context));
      MediaFileManager.setMediaFilesDirPath(MediaFilesManager.INSTANCE.getQxLibMediaFilesDir(context));
      mQxPlatform.setMyUser(qliqId, userName, displayName, password);
      mQxPlatform.setDeviceName(Device.getUuid(context), Device.getName());
      mJavaWebClient = new JavaAndroidWebClient(mOkHttpClient);
      mJavaWebClient.setServerUrl(ServerApi.getBaseUrlForUser(userName));
      mJavaWebClient.setFileServerUrl(ServerApi.getFileServerUrl(userName));
      mQxPlatform.setWebClient(mJavaWebClient);
      initQxLibDatabase(context, DbUtil.getDatabasePath(), DbUtil.getDatabasePassword(), DbUtil.getExtraPragma(context));
      com.bravilin.qx.web.Session session = com.bravilin.qx.web.Session.instance();
      session.setMessageRetentionPeriodDays(SecuritySettings.getSaved(context).keepMessageFor);
      session.notifySessionStarted();
    } catch (Throwable e) {
      e.printStackTrace();
      Log.e(TAG, "Cannot init qxlib", e);
    }
  }

  /**
   * A false result from setKeyPair is only logged; the caller is not told.
   */
  public void initQxLibCrypto(String publicKey, String privateKey, String password) {
    try {
      instantiateQxAndroidPlatform();
      if (!mQxPlatform.setKeyPair(publicKey, privateKey, password)) {
        Log.e(TAG, "Cannot init qxlib crypto", new Object[0]);
      }
    } catch (Throwable e) {
      Log.e(TAG, "Cannot init qxlib or set key pair", e);
    }
  }

  /**
   * Reopens the database only when the path or key differ from those of the open one;
   * TextUtils.equals treats two nulls as equal. A failed open is logged, not thrown.
   */
  public void initQxLibDatabase(Context context, String dbPath, String dbKey, String extraPragma) {
    try {
      instantiateQxAndroidPlatform();
      if (mQxPlatform.isDatabaseOpen()) {
        // Close the database if other credentials were entered
        mQxPlatform.getDatabasePath();
        mQxPlatform.getDatabaseKey();
        if (!TextUtils.equals(dbPath, mQxPlatform.getDatabasePath()) || !TextUtils.equals(dbKey, mQxPlatform.getDatabaseKey())) {
          mQxPlatform.closeDatabase();
        }
      }
      if (!mQxPlatform.isDatabaseOpen()) {
        if (!mQxPlatform.openDatabase(dbPath, dbKey, extraPragma)) {
          Log.e(TAG, "Failed to open qxlib database, app will crash on db access", new Object[0]);
        }
      }
    } catch (Throwable e) {
      Log.e(TAG, "Cannot init qxlib or open database", e);
    }
  }

  /**
   * True once the platform object exists, even if database or crypto setup failed afterwards.
   */
  public boolean isQxLibInitialized() {
    return mQxPlatform != null;
  }

  public void notifyForegroundStatusChanged(boolean isForegroundApp) {
    if (isQxLibInitialized()) {
      com.bravilin.qx.web.Session.instance().notifyForegroundStatusChanged(isForegroundApp);
    }
  }

  /**
   * Logs the crash to logcat and to the app log, then hands it to the previous handler; if logging
   * itself throws, the previous handler still receives the original error.
   */
  @Override
  public void uncaughtException(Thread thread, Throwable e) {
    try {
      android.util.Log.e(TAG, "Unhandled Error", e);
      Log.e(TAG, "Error: " + e.toString() + "; stackTrace: " + getStackTrace(e), new Object[0]);
      if (mSystemExceptionHandler != null) {
        mSystemExceptionHandler.uncaughtException(thread, e);
      }
    } catch (Throwable err) {
      if (mSystemExceptionHandler != null) {
        mSystemExceptionHandler.uncaughtException(thread, e);
      }
    }
  }

  /**
   * Has no effect until initQxLib has created the web client.
   */
  public void setFileServerUrl(String url) {
    if (mJavaWebClient != null) {
      mJavaWebClient.setFileServerUrl(url);
    }
  }

  /**
   * Unlike the init methods, this does not create the platform first.
   */
  public boolean testCppExceptions() {
    return mQxPlatform.testCppExceptions();
  }
}
