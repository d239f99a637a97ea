package com.bravilin.appinitializers;

import android.app.Application;

/**
 * Work done once when the application starts (BaseApplication.onCreate).
 */
public interface AppInitializer {
    void init(Application application);
}
