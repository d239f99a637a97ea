package com.bravilin;

import android.content.Context;

import com.bravilin.appinitializers.AppInitializers;
import com.bravilin.di.components.DaggerAppComponent;
import com.bravilin.domain.location.LocationManager;
import com.bravilin.services.QliqSenderFactory;
import com.bravilin.utils.Log;
import com.bravilin.utils.LogUtils;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.data.StringFormat;

/**
 * Application base that owns the dependency graph. DaggerApplication.onCreate builds the component
 * from applicationInjector and injects this object; the injected initializers then run once.
 */
public class BaseApplication extends DaggerApplication {

  /**
   * Shared client for every web call (timeouts, hostname verifier, network activity interceptor).
   * Written by BaseApplication_MembersInjector.
   */
  protected OkHttpClient mOkHttpClient;

  AppInitializers initializers;

  public LocationManager locationManager;

  /** Crash reports: ACRA hands each uncaught exception's report to QliqReportSender. */
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    ACRA.init(this, new CoreConfigurationBuilder(this).setBuildConfigClass(BuildConfig.class)
        .setReportFormat(StringFormat.JSON).setReportSenderFactoryClasses(QliqSenderFactory.class));
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.configure(LogUtils.getLogFile(this).filePath);
    initializers.init(this);
  }

  @Override
  protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
    return DaggerAppComponent.builder().create(this);
  }

  public OkHttpClient getOkHttpClient() {
    return mOkHttpClient;
  }
}
