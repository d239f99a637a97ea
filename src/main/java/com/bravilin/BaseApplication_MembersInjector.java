/*
 * Fills the dependency fields of a BaseApplication instance from four javax.inject providers. The
 * constructor and create only store the providers, and nothing is fetched until injectMembers
 * runs. Each call to injectMembers calls get on every provider once and writes the results into
 * the instance. The android injector is handed to the Dagger library's
 * DaggerApplication_MembersInjector. The client, initializers and location manager go through this
 * class's own static setters, which callers can also use to set one field directly.
 */
package com.bravilin;

import com.bravilin.appinitializers.AppInitializers;
import com.bravilin.domain.location.LocationManager;

import dagger.MembersInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import okhttp3.OkHttpClient;

public final class BaseApplication_MembersInjector implements MembersInjector<BaseApplication> {
  private final javax.inject.Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final javax.inject.Provider<OkHttpClient> mOkHttpClientProvider;

  private final javax.inject.Provider<AppInitializers> initializersProvider;

  private final javax.inject.Provider<LocationManager> locationManagerProvider;

  public BaseApplication_MembersInjector(javax.inject.Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      javax.inject.Provider<OkHttpClient> mOkHttpClientProvider, javax.inject.Provider<AppInitializers> initializersProvider,
      javax.inject.Provider<LocationManager> locationManagerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.mOkHttpClientProvider = mOkHttpClientProvider;
    this.initializersProvider = initializersProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  /**
   * Returns a new injector holding the four providers, without invoking any of them yet.
   */
  public static MembersInjector<BaseApplication> create(
      javax.inject.Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, javax.inject.Provider<OkHttpClient> mOkHttpClientProvider,
      javax.inject.Provider<AppInitializers> initializersProvider,
      javax.inject.Provider<LocationManager> locationManagerProvider) {
    return new BaseApplication_MembersInjector(androidInjectorProvider, mOkHttpClientProvider, initializersProvider, locationManagerProvider);
  }

  @Override
  public void injectMembers(BaseApplication instance) {
    // The android injector goes through DaggerApplication_MembersInjector.injectAndroidInjector, while the other three are direct field writes.
    // Those BaseApplication fields therefore must stay visible to this class.
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    // Providers are read in a fixed order: android injector, then client, initializers and
    // location manager. A provider that throws stops the rest from being injected.
    injectMOkHttpClient(instance, mOkHttpClientProvider.get());
    injectInitializers(instance, initializersProvider.get());
    injectLocationManager(instance, locationManagerProvider.get());
  }

  /**
   * Plain field assignment that stores null as given, with no check.
   */
  public static void injectMOkHttpClient(BaseApplication instance, OkHttpClient mOkHttpClient) {
    instance.mOkHttpClient = mOkHttpClient;
  }

  public static void injectInitializers(BaseApplication instance, AppInitializers initializers) {
    instance.initializers = initializers;
  }

  public static void injectLocationManager(BaseApplication instance,
      LocationManager locationManager) {
    instance.locationManager = locationManager;
  }
}
