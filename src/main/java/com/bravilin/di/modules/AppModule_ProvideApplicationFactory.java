/*
 * Adapts AppModule.provideApplication to a Factory. Get pulls the application from the held
 * provider and passes it with the module to the static method, which throws NullPointerException
 * on a null result. Nothing is cached here, so caching depends on any wrapper around the factory.
 */
package com.bravilin.di.modules;

import android.app.Application;

import com.bravilin.BaseApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideApplicationFactory implements Factory<Application> {
  private final AppModule module;

  /**
   * Queried once per get; the factory keeps no value of its own.
   */
  private final Provider<BaseApplication> applicationProvider;

  public AppModule_ProvideApplicationFactory(
      AppModule module, Provider<BaseApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Application get() {
    return provideApplication(module, applicationProvider.get());
  }

  public static AppModule_ProvideApplicationFactory create(
      AppModule module, Provider<BaseApplication> applicationProvider) {
    // The constructor stores both arguments unchecked, so a null provider only fails when get
    // runs.
    return new AppModule_ProvideApplicationFactory(module, applicationProvider);
  }

  /**
   * The static form lets callers use the module method without a factory; its result goes through
   * Preconditions.checkNotNull with a null-return message.
   */
  public static Application provideApplication(AppModule instance, BaseApplication application) {
    return Preconditions.checkNotNull(instance.provideApplication(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
