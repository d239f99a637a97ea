package com.bravilin.di.modules;

import android.app.Application;

import com.bravilin.BaseApplication;

import d.c.c_2;
import d.c.e_2;

import f.a.a;

/**
 * Holds a provider rather than the application, so each get asks that provider again and returns
 * whatever it yields.
 */
public final class AppModule_ProvideApplicationFactory implements c_2<Application> {
  private final AppModule module;

  private final a<BaseApplication> applicationProvider;

  public AppModule_ProvideApplicationFactory(
      AppModule module, a<BaseApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Application get() {
    return provideApplication(module, applicationProvider.get());
  }

  public static AppModule_ProvideApplicationFactory create(
      AppModule module, a<BaseApplication> applicationProvider) {
    return new AppModule_ProvideApplicationFactory(module, applicationProvider);
  }

  /**
   * The static form lets callers use the module method without a factory; its result goes through
   * e_2.c with a null-return message.
   */
  public static Application provideApplication(AppModule instance, BaseApplication application) {
    return e_2.c(instance.provideApplication(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
