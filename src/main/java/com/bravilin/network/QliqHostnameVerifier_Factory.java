package com.bravilin.network;

import android.content.Context;

import d.c.c_2;

import f.a.a;

/**
 * Each get() builds a new verifier from the context supplied at that moment.
 */
public final class QliqHostnameVerifier_Factory implements c_2<QliqHostnameVerifier> {
  private final a<Context> contextProvider;

  public QliqHostnameVerifier_Factory(a<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public QliqHostnameVerifier get() {
    return newInstance(contextProvider.get());
  }

  public static QliqHostnameVerifier_Factory create(a<Context> contextProvider) {
    return new QliqHostnameVerifier_Factory(contextProvider);
  }

  /**
   * Builds a verifier directly from a context without going through a provider.
   */
  public static QliqHostnameVerifier newInstance(Context context) {
    return new QliqHostnameVerifier(context);
  }
}
