/*
 * Supplies QliqHostnameVerifier instances for Dagger by pulling a Context from the injected
 * provider on every get, so each call builds a new verifier; the static create and newInstance
 * helpers build the factory or a verifier directly.
 */
package com.bravilin.network;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QliqHostnameVerifier_Factory implements Factory<QliqHostnameVerifier> {
  private final Provider<Context> contextProvider;

  public QliqHostnameVerifier_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public QliqHostnameVerifier get() {
    return newInstance(contextProvider.get());
  }

  public static QliqHostnameVerifier_Factory create(Provider<Context> contextProvider) {
    return new QliqHostnameVerifier_Factory(contextProvider);
  }

  public static QliqHostnameVerifier newInstance(Context context) {
    return new QliqHostnameVerifier(context);
  }
}
