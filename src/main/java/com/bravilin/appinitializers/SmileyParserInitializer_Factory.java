/*
 * Provides SmileyParserInitializer objects to the dependency injector. The factory is a single
 * instance kept in a holder class and built on the first call to create. get delegates to
 * newInstance, which constructs a new initializer each time.
 */
package com.bravilin.appinitializers;

import dagger.internal.Factory;

/**
 * A creator is used for instantiation of the {@link SmileyParserInitializer}.
 */
public final class SmileyParserInitializer_Factory
    implements Factory<SmileyParserInitializer> {
  @Override
  public SmileyParserInitializer get() {
    return newInstance();
  }

  private static final class InstanceHolder {
    private static final SmileyParserInitializer_Factory INSTANCE = new SmileyParserInitializer_Factory();
  }

  public static SmileyParserInitializer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SmileyParserInitializer newInstance() {
    return new SmileyParserInitializer();
  }
}
