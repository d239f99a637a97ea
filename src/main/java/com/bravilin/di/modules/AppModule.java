/*
 * Provides the application object under two types, Context and Application; both methods return
 * their argument unchanged, so both bindings resolve to the same object.
 */
package com.bravilin.di.modules;

import android.app.Application;
import android.content.Context;

import com.bravilin.BaseApplication;
import com.bravilin.di.ApplicationContext;

public class AppModule {

    @ApplicationContext
    Context provideContext(BaseApplication application) {
        return application;
    }

    public Application provideApplication(BaseApplication application) {
        return application;
    }

}
