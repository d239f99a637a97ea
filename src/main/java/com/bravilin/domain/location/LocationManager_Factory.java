/*
 * Builds LocationManager objects from an Application provider. Each get reads the application and
 * calls the constructor through newInstance, so caching comes only from a wrapper such as the
 * DoubleCheck in DaggerAppComponent.
 */
package com.bravilin.domain.location;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationManager_Factory implements Factory<LocationManager> {
  private final Provider<Application> applicationProvider;

  public LocationManager_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LocationManager get() {
    return newInstance(applicationProvider.get());
  }

  public static LocationManager_Factory create(Provider<Application> applicationProvider) {
    return new LocationManager_Factory(applicationProvider);
  }

  /**
   * Lets callers that already hold an Application construct directly, without a provider.
   */
  public static LocationManager newInstance(Application application) {
    return new LocationManager(application);
  }
}
