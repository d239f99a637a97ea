/*
 * Adapts NetModule.provideInterceptor to a Factory whose get forwards the held module to the
 * static method. That method throws NullPointerException if the module returns null. Each get asks
 * the module again, and the module builds a new interceptor each time.
 */
package com.bravilin.di.modules;

import com.bravilin.network.NetworkActivityInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetModule_ProvideInterceptorFactory implements Factory<NetworkActivityInterceptor> {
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
   * The static form needs only the module; its result goes through Preconditions.checkNotNull with the null-return
   * message.
   */
  public static NetworkActivityInterceptor provideInterceptor(NetModule instance) {
    // Uses only the module, since the interceptor has no dependencies.
    return Preconditions.checkNotNull(instance.provideInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
