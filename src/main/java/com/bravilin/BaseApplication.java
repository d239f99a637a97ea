package com.bravilin;

import com.bravilin.appinitializers.AppInitializers;
import com.bravilin.di.components.DaggerAppComponent;
import com.bravilin.domain.location.LocationManager;
import com.bravilin.utils.Log;
import com.bravilin.utils.LogUtils;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

import okhttp3.OkHttpClient;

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
