/*
 * Adapts AppModule.provideContext to a Factory. Each get reads the application from the held
 * provider and passes it with the module to the static method, which throws NullPointerException
 * on a null result. The factory keeps no result, so unwrapped use calls the module every time.
 */
package com.bravilin.di.modules;

import android.content.Context;

import com.bravilin.BaseApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideContextFactory implements Factory<Context> {
  private final AppModule module;

  /**
   * Queried on every get, never at construction.
   */
  private final Provider<BaseApplication> applicationProvider;

  public AppModule_ProvideContextFactory(
      AppModule module, Provider<BaseApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    return provideContext(module, applicationProvider.get());
  }

  public static AppModule_ProvideContextFactory create(
      AppModule module, Provider<BaseApplication> applicationProvider) {
    // The arguments are stored unchecked, so a null here surfaces only at the first get.
    return new AppModule_ProvideContextFactory(module, applicationProvider);
  }

  /**
   * The static form calls the module directly; its result goes through Preconditions.checkNotNull along with the
   * null-return message.
   */
  public static Context provideContext(AppModule instance, BaseApplication application) {
    return Preconditions.checkNotNull(instance.provideContext(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
