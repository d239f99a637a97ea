package com.bravilin.appinitializers;

import android.app.Application;

import java.util.Set;

/**
 * Every AppInitializer the component provides, run together at application start.
 */
public class AppInitializers {

    private final Set<AppInitializer> initializers;

    public AppInitializers(Set<AppInitializer> initializers) {
        this.initializers = initializers;
    }

    public void init(Application application) {
        for (AppInitializer initializer : initializers) {
            initializer.init(application);
        }
    }
}
