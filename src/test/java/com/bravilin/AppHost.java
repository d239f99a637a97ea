package com.bravilin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bravilin.domain.location.LocationLiveData;
import com.bravilin.domain.location.LocationManager;
import com.bravilin.services.db.DbUtil;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.login.SetPinActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.common.main.SplashActivity;
import com.bravilin.ui.qliqconnect.visitpath.LocationStatusListener;
import com.bravilin.ui.qliqconnect.visitpath.VisitPathViewModel;
import com.bravilin.utils.QliqProcessLifecycleOwner;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What the device does for the app in these tests: it is online, plays sounds, creates the
 * manifest's content providers, builds each activity and service the app starts by intent, and runs
 * the main looper while the app's background threads work against the stand-in servers
 * (StandInServers). As a rule (@Rule), a host for each test, closed after it.
 */
public final class AppHost implements TestRule {
  private static final long TIMEOUT_MS = 60_000;

  public final Application app;
  /** Told of each screen the app shows (the start saves a picture of it). */
  public Consumer<Activity> onShow = activity -> { };

  public AppHost() {
    app = RuntimeEnvironment.getApplication();
    try {
      StandInServers.startOnce();
      newProcess();
      // The application took its LocationManager, and with it a LocationLiveData, before the reset
      // above: it gets one over the copy that the rest of the app and the location updates share.
      ((BaseApplication) app).locationManager = new LocationManager(app);
      online();
      // The device plays the app's sounds (a short clip each), as a phone's media player does.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /**
   * The app's statics as a new process has them (Robolectric keeps them between tests): no failed
   * logins, no database helper, no conversation open in the session, no singletons that keep the
   * Application or service they were made with (visit path, location, the messaging service), and
   * no screens started yet (the last test's are never stopped).
   */
  private static void newProcess() throws ReflectiveOperationException {
    LoginActivity.loginAttempts = 0;
    set(LoginActivity.class, null, "sLastUserName", null);
    set(LoginActivity.class, null, "sLastPasswordBase64", null);
    QliqProcessLifecycleOwner process = QliqProcessLifecycleOwner.get();
    set(QliqProcessLifecycleOwner.class, process, "mStartedCounter", 0);
    set(QliqProcessLifecycleOwner.class, process, "mResumedCounter", 0);
    set(QliqProcessLifecycleOwner.class, process, "mPauseSent", true);
    set(QliqProcessLifecycleOwner.class, process, "mStopSent", true);
    set(DbUtil.class, null, "instance", null);
    set(Session.class, Session.getInstance(), "activeConversationId", -1L);
    for (Class<?> type : new Class<?>[] {VisitPathViewModel.class, LocationLiveData.class, LocationStatusListener.class, QliqService.class}) {
      for (Field field : type.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
          field.setAccessible(true);
          field.set(null, null);
        }
      }
    }
  }

  /** Sets a private field of the owner, or a static one when the owner is null. */
  private static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(owner, value);
  }

  private void online() throws PackageManager.NameNotFoundException {
    // The device is online: its network has validated internet access, as WorkManager's network
    // constraint asks (Robolectric's default network has neither capability).
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    // A device creates the manifest's content providers (WorkManager's start among them) when the
    // process starts; Robolectric creates them only when first asked for.
    for (ProviderInfo provider : app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
      app.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]).close();
    }
  }

  /** The manifest's MAIN/LAUNCHER activity, started as the launcher starts it. */
  public Activity launch() {
    return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
  }

  /** The app started again from the launcher once its process has ended; the stored data stays. */
  public Activity restart() throws ReflectiveOperationException {
    close();
    newProcess();
    return launch();
  }

  /** Ends the QliqService a login started, as the end of the app's process does. */
  public void close() {
    if (QliqService.isRunning()) {
      QliqService.getInstance().onDestroy();
    }
  }

  @Override
  public Statement apply(Statement test, Description description) {
    return new Statement() {
      @Override
      public void evaluate() throws Throwable {
        try {
          test.evaluate();
        } finally {
          close();
        }
      }
    };
  }

  /**
   * Logs a user in as a person does on a fresh install, from the launcher: the splash's welcome
   * panel (its name field, Next, then its password field and Log in), the login that follows at
   * once (putOffPin); returns the main screen.
   */
  public Activity logIn(String userName, String password) throws InterruptedException {
    Activity splash = launch();
    assertTrue(splash instanceof SplashActivity);
    EditText name = splash.findViewById(R.id.loginUsername);
    EditText secret = splash.findViewById(R.id.loginPassword);
    assertTrue(name.isShown());
    name.setText(userName);
    splash.findViewById(R.id.checkUsername).performClick();
    await(() -> secret.isShown() && secret.getHeight() > 0);
    onShow.accept(splash);
    secret.setText(password);
    splash.findViewById(R.id.loginBtn).performClick();
    Activity login = start(awaitStartedActivity(splash));
    assertTrue(login instanceof LoginActivity);
    return putOffPin(login);
  }

  /** After a first login: the PIN screen put off with its own button; returns the main screen. */
  public Activity putOffPin(Activity login) throws InterruptedException {
    Intent pinIntent = awaitStartedActivity(login);
    Activity pin = start(pinIntent);
    assertTrue(pin instanceof SetPinActivity);
    pin.findViewById(R.id.setPinLater).performClick();
    assertTrue(pin.isFinishing());
    shadowOf(login).receiveResult(pinIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

    Activity main = start(awaitStartedActivity(login));
    assertTrue(main instanceof MainActivity);
    return main;
  }

  /** The login screen, from the launcher once the app has been started before (no welcome panel). */
  public Activity openLogin() throws InterruptedException {
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SplashActivity.IS_FIRST_TIME_KEY, false).commit();
    Activity login = start(awaitStartedActivity(launch()));
    assertTrue(login instanceof LoginActivity);
    return login;
  }

  /** Types the name and password into the login screen's own fields and presses its button. */
  public void signIn(Activity login, String userName, String password) {
    ((EditText) login.findViewById(R.id.login_username)).setText(userName);
    ((EditText) login.findViewById(R.id.login_password)).setText(password);
    login.findViewById(R.id.login_sign_in).performClick();
    pump();
  }

  /** Builds the activity an intent names and shows it. */
  public Activity start(Intent intent) {
    try {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      Activity activity = Robolectric.buildActivity(type, intent).setup().get();
      pump();
      onShow.accept(activity);
      return activity;
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** Runs the main looper and creates the services the app started (QliqService). */
  public void pump() {
    shadowOf(Looper.getMainLooper()).idle();
    Intent service;
    while ((service = shadowOf(app).getNextStartedService()) != null) {
      try {
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
        Robolectric.buildService(type, service).create().startCommand(0, 1);
      } catch (ClassNotFoundException e) {
        throw new AssertionError(e);
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The next activity the given one starts, waiting for the app's background work. */
  public Intent awaitStartedActivity(Activity from) throws InterruptedException {
    Intent[] next = new Intent[1];
    await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
    return next[0];
  }

  /**
   * Polls with a bounded timeout while running the main looper, whose clock goes on with the real
   * time that passes, as on a device (work the app posts with a delay runs when it is due).
   */
  public void await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    long last = System.currentTimeMillis();
    while (true) {
      long now = System.currentTimeMillis();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
      last = now;
      pump();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out; dialog: " + dialogMessage());
      }
      Thread.sleep(50);
    }
  }

  /** Set while the app's SIP account is registered (its REGISTRATION_CHANGED broadcasts). */
  public static AtomicBoolean registrationWatch() {
    AtomicBoolean registered = new AtomicBoolean();
    QliqApplication.registerLocalReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        registered.set(intent.getBooleanExtra("registered", false));
      }
    }, new IntentFilter("com.bravilin.sip.service.REGISTRATION_CHANGED"));
    return registered;
  }

  /** The message of the dialog shown last, while it shows; else null. */
  public static String dialogMessage() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing()) {
      return null;
    }
    TextView message = dialog.findViewById(android.R.id.message);
    return message != null ? String.valueOf(message.getText()) : dialog.toString();
  }
}
