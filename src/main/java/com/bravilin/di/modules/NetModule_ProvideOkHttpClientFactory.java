/*
 * Adapts NetModule.provideOkHttpClient to a Factory. Get passes both fetched dependencies with the
 * module to the static method, which throws NullPointerException if the module returns null.
 */
package com.bravilin.di.modules;

import com.bravilin.network.NetworkActivityInterceptor;
import com.bravilin.network.QliqHostnameVerifier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Holds providers rather than values, so the interceptor and verifier are fetched at each get, not
 * at construction. Every get therefore builds a new OkHttpClient from whatever those providers return.
 */
public final class NetModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetModule module;

  /**
   * In DaggerAppComponent this provider is cached, so successive clients built here would share
   * one interceptor.
   */
  private final Provider<NetworkActivityInterceptor> interceptorProvider;

  /**
   * This provider is uncached in DaggerAppComponent, so each get here goes back to its factory.
   */
  private final Provider<QliqHostnameVerifier> qliqHostnameVerifierProvider;

  public NetModule_ProvideOkHttpClientFactory(
      NetModule module,
      Provider<NetworkActivityInterceptor> interceptorProvider,
      Provider<QliqHostnameVerifier> qliqHostnameVerifierProvider) {
    this.module = module;
    this.interceptorProvider = interceptorProvider;
    this.qliqHostnameVerifierProvider = qliqHostnameVerifierProvider;
  }

  @Override
  public OkHttpClient get() {
    // The interceptor provider is read before the verifier provider, since Java evaluates
    // arguments left to right.
    return provideOkHttpClient(
        module, interceptorProvider.get(), qliqHostnameVerifierProvider.get());
  }

  public static NetModule_ProvideOkHttpClientFactory create(
      NetModule module,
      Provider<NetworkActivityInterceptor> interceptorProvider,
      Provider<QliqHostnameVerifier> qliqHostnameVerifierProvider) {
    // Nothing is validated here, so a null provider only fails when get runs.
    return new NetModule_ProvideOkHttpClientFactory(
        module, interceptorProvider, qliqHostnameVerifierProvider);
  }

  /**
   * Lets a caller that already holds both dependencies build a client without creating a factory.
   */
  public static OkHttpClient provideOkHttpClient(
      NetModule instance,
      NetworkActivityInterceptor networkActivityInterceptor,
      QliqHostnameVerifier qliqHostnameVerifier) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(networkActivityInterceptor, qliqHostnameVerifier), "Cannot return null from a non-@Nullable @Provides method");
  }
}
