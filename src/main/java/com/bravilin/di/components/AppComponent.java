package com.bravilin.di.components;

import com.bravilin.BaseApplication;

import d.b.a;

/**
 * Main application DI dependency component
 */
public interface AppComponent  extends a<BaseApplication> {

    /**
     * The Builder is bound to BaseApplication, so a component is seeded with that application
     * type.
     */
    abstract class Builder extends a.a_2<BaseApplication> {}

}
