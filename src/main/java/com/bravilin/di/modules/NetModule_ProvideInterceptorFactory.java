package com.bravilin.di.modules;

import com.bravilin.network.NetworkActivityInterceptor;

import d.c.c_2;
import d.c.e_2;

/**
 * Each get calls provideInterceptor on the module, which constructs a new
 * NetworkActivityInterceptor every time.
 */
public final class NetModule_ProvideInterceptorFactory implements c_2<NetworkActivityInterceptor> {
  private final NetModule module;

  public NetModule_ProvideInterceptorFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public NetworkActivityInterceptor get() {
    return provideInterceptor(module);
  }

  public static NetModule_ProvideInterceptorFactory create(NetModule module) {
    return new NetModule_ProvideInterceptorFactory(module);
  }

  /**
   * The static form needs only the module; its result goes through e_2.c with the null-return
   * message.
   */
  public static NetworkActivityInterceptor provideInterceptor(NetModule instance) {
    return e_2.c(instance.provideInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
