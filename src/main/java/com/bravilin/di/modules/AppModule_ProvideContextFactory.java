package com.bravilin.di.modules;

import android.content.Context;

import com.bravilin.BaseApplication;

import d.c.c_2;
import d.c.e_2;

import f.a.a;

/**
 * Each get asks applicationProvider again, so the Context returned is whatever BaseApplication
 * that provider yields at that moment.
 */
public final class AppModule_ProvideContextFactory implements c_2<Context> {
  private final AppModule module;

  private final a<BaseApplication> applicationProvider;

  public AppModule_ProvideContextFactory(
      AppModule module, a<BaseApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    return provideContext(module, applicationProvider.get());
  }

  public static AppModule_ProvideContextFactory create(
      AppModule module, a<BaseApplication> applicationProvider) {
    return new AppModule_ProvideContextFactory(module, applicationProvider);
  }

  /**
   * The static form calls the module directly; its result goes through e_2.c along with the
   * null-return message.
   */
  public static Context provideContext(AppModule instance, BaseApplication application) {
    return e_2.c(instance.provideContext(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
