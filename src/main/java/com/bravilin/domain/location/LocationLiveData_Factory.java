package com.bravilin.domain.location;

import android.content.Context;

import d.c.c_2;

import f.a.a;

/**
 * The Context is read from the provider at each get, so every call constructs a new
 * LocationLiveData.
 */
public final class LocationLiveData_Factory implements c_2<LocationLiveData> {
  private final a<Context> appContextProvider;

  public LocationLiveData_Factory(a<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public LocationLiveData get() {
    return newInstance(appContextProvider.get());
  }

  public static LocationLiveData_Factory create(a<Context> appContextProvider) {
    return new LocationLiveData_Factory(appContextProvider);
  }

  public static LocationLiveData newInstance(Context appContext) {
    return new LocationLiveData(appContext);
  }
}
