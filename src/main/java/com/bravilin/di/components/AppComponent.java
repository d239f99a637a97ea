/*
 * Declares the injector contract for BaseApplication, with a builder that takes the application
 * instance as its seed.
 */
package com.bravilin.di.components;

import com.bravilin.BaseApplication;

import dagger.android.AndroidInjector;

/**
 * Main application DI dependency component
 */
public interface AppComponent  extends AndroidInjector<BaseApplication> {

    abstract class Builder extends AndroidInjector.Builder<BaseApplication> {}

}
