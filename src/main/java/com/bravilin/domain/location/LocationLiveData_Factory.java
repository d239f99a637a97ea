/*
 * Builds LocationLiveData objects from a Context provider. Get reads the context each time and
 * hands it to newInstance, which calls the constructor, so every get yields a new
 * LocationLiveData.
 */
package com.bravilin.domain.location;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationLiveData_Factory implements Factory<LocationLiveData> {
  private final Provider<Context> appContextProvider;

  public LocationLiveData_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public LocationLiveData get() {
    // No caching, so two gets give two distinct objects.
    return newInstance(appContextProvider.get());
  }

  public static LocationLiveData_Factory create(Provider<Context> appContextProvider) {
    return new LocationLiveData_Factory(appContextProvider);
  }

  /**
   * Lets callers that already hold a Context skip the provider.
   */
  public static LocationLiveData newInstance(Context appContext) {
    return new LocationLiveData(appContext);
  }
}
