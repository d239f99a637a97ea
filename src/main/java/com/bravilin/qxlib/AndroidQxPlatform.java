/*
 * Exposes the native qxlib library to Java. Every method here is native, so the class only
 * declares signatures and loads the shared libraries. Callers use it to pass the Android context,
 * directory paths, web client, logging mode, and device and user identity. They also use it to
 * open, query and close the main and log databases and to set a key pair.
 */
package com.bravilin.qxlib;

import android.content.Context;
import android.content.res.AssetManager;

import com.bravilin.qx.web.JavaAndroidWebClient;

public  class AndroidQxPlatform {

    static {
        // Runs once when the class is first initialized, so both libraries are loaded before any
        // native method here can be called.
        System.loadLibrary("sqlcipher");
        System.loadLibrary("qxlib");
    }

    public native void setApplicationContext(Context context);
    public native void setTemporaryDirPath(String path);
    public native void setDataDirPath(String path);
    public native void setWebClient(JavaAndroidWebClient webClient);
    public native void setUseLogCatOnly(boolean useLogCatOnly);

    public native void init();

    public native void   setDeviceName(String deviceName, String deviceId);

    public native void   setMyUser(String userId, String userName, String userAccessToken, String passwordBase64);

    public native boolean openDatabase(String databaseName, String databasePassword, String passwordSaltBase64);

    public native boolean openLogDatabase(AssetManager assetManager);
    public native void    closeLogDatabase();
    public native String  getDatabasePath();
    public native String  getDatabaseKey();
    public native boolean isDatabaseOpen();
    public native void    closeDatabase();

    public native boolean setKeyPair(String publicKeyPem, String privateKeyPem, String passphrase);
    // to test c++ try catch use testCppExceptions method
    public native boolean testCppExceptions();
}
