package com.bravilin;

import com.bravilin.appinitializers.AppInitializers;
import com.bravilin.domain.location.LocationManager;

import d.a;
import d.b.c_2;
import d.b.d_2;

import h.y;

/**
 * Writes four dependencies into a BaseApplication instance. Each provider is read on every
 * injectMembers call, not when the injector is constructed.
 */
public final class BaseApplication_MembersInjector implements a<BaseApplication> {
  private final f.a.a<d_2<Object>> androidInjectorProvider;

  private final f.a.a<y> mOkHttpClientProvider;

  private final f.a.a<AppInitializers> initializersProvider;

  private final f.a.a<LocationManager> locationManagerProvider;

  public BaseApplication_MembersInjector(f.a.a<d_2<Object>> androidInjectorProvider,
      f.a.a<y> mOkHttpClientProvider, f.a.a<AppInitializers> initializersProvider,
      f.a.a<LocationManager> locationManagerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.mOkHttpClientProvider = mOkHttpClientProvider;
    this.initializersProvider = initializersProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  public static a<BaseApplication> create(
      f.a.a<d_2<Object>> androidInjectorProvider, f.a.a<y> mOkHttpClientProvider,
      f.a.a<AppInitializers> initializersProvider,
      f.a.a<LocationManager> locationManagerProvider) {
    return new BaseApplication_MembersInjector(androidInjectorProvider, mOkHttpClientProvider, initializersProvider, locationManagerProvider);
  }

  @Override
  public void injectMembers(BaseApplication instance) {
    // The android injector goes through c_2.a, while the other three are direct field writes.
    // Those BaseApplication fields therefore must stay visible to this class.
    c_2.a(instance, androidInjectorProvider.get());
    injectMOkHttpClient(instance, mOkHttpClientProvider.get());
    injectInitializers(instance, initializersProvider.get());
    injectLocationManager(instance, locationManagerProvider.get());
  }

  /**
   * These static setters let a single field be assigned without going through a provider.
   */
  public static void injectMOkHttpClient(BaseApplication instance, y mOkHttpClient) {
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
