package com.bravilin.di.modules;

import com.bravilin.network.NetworkActivityInterceptor;
import com.bravilin.network.QliqHostnameVerifier;

import d.c.c_2;
import d.c.e_2;

import f.a.a;

import h.y;

/**
 * Holds providers rather than values, so the interceptor and verifier are fetched at each get, not
 * at construction. Every get therefore builds a new y from whatever those providers return.
 */
public final class NetModule_ProvideOkHttpClientFactory implements c_2<y> {
  private final NetModule module;

  private final a<NetworkActivityInterceptor> interceptorProvider;

  private final a<QliqHostnameVerifier> qliqHostnameVerifierProvider;

  public NetModule_ProvideOkHttpClientFactory(
      NetModule module,
      a<NetworkActivityInterceptor> interceptorProvider,
      a<QliqHostnameVerifier> qliqHostnameVerifierProvider) {
    this.module = module;
    this.interceptorProvider = interceptorProvider;
    this.qliqHostnameVerifierProvider = qliqHostnameVerifierProvider;
  }

  @Override
  public y get() {
    // The argument order matches the module method: interceptor first, then hostname verifier.
    return provideOkHttpClient(
        module, interceptorProvider.get(), qliqHostnameVerifierProvider.get());
  }

  public static NetModule_ProvideOkHttpClientFactory create(
      NetModule module,
      a<NetworkActivityInterceptor> interceptorProvider,
      a<QliqHostnameVerifier> qliqHostnameVerifierProvider) {
    return new NetModule_ProvideOkHttpClientFactory(
        module, interceptorProvider, qliqHostnameVerifierProvider);
  }

  public static y provideOkHttpClient(
      NetModule instance,
      NetworkActivityInterceptor networkActivityInterceptor,
      QliqHostnameVerifier qliqHostnameVerifier) {
    return e_2.c(
        instance.provideOkHttpClient(networkActivityInterceptor, qliqHostnameVerifier), "Cannot return null from a non-@Nullable @Provides method");
  }
}
