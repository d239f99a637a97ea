/*
 * Supplies QliqSignInitializer objects for dependency injection: create returns one shared factory
 * built lazily in a holder class, and get and newInstance each construct a new initializer on
 * every call.
 */
package com.bravilin.appinitializers;

import dagger.internal.Factory;

/**
 * A creator is used for instantiation of the {@link QliqSignInitializer}.
 */
public final class QliqSignInitializer_Factory implements Factory<QliqSignInitializer> {
  @Override
  public QliqSignInitializer get() {
    return newInstance();
  }

  private static final class InstanceHolder {
    private static final QliqSignInitializer_Factory INSTANCE = new QliqSignInitializer_Factory();
  }

  public static QliqSignInitializer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static QliqSignInitializer newInstance() {
    return new QliqSignInitializer();
  }
}
