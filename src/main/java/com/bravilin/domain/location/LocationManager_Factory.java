package com.bravilin.domain.location;

import android.app.Application;

import d.c.c_2;

import f.a.a;

/**
 * The Application is read from the provider at each get, and every call constructs a new
 * LocationManager from it.
 */
public final class LocationManager_Factory implements c_2<LocationManager> {
  private final a<Application> applicationProvider;

  public LocationManager_Factory(a<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LocationManager get() {
    return newInstance(applicationProvider.get());
  }

  public static LocationManager_Factory create(a<Application> applicationProvider) {
    return new LocationManager_Factory(applicationProvider);
  }

  public static LocationManager newInstance(Application application) {
    return new LocationManager(application);
  }
}
