package com.bravilin.di.modules;

import com.bravilin.network.NetworkActivityInterceptor;
import com.bravilin.network.QliqHostnameVerifier;

import h.y;

import java.util.concurrent.TimeUnit;

/**
 * Networking dependency injection module
 */
public class NetModule {

    /**
     * 60 * 1000 = 60000 ms, which is one minute; the connect value goes to d and the read value to
     * J, both in milliseconds.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 60 * 1000;
    private static final int DEFAULT_READ_TIMEOUT_MILLIS = 60 * 1000;

    public static final String TAG = "NetModule";

    y provideOkHttpClient(NetworkActivityInterceptor networkActivityInterceptor,
                          QliqHostnameVerifier qliqHostnameVerifier) {
        // The interceptor and verifier passed in are the exact objects handed to a and I.
        return new y.a()
                .d(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .J(DEFAULT_READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .K(false)
                .I(qliqHostnameVerifier)
                .a(networkActivityInterceptor)
                .b();
    }

    NetworkActivityInterceptor provideInterceptor() {
        return new NetworkActivityInterceptor();
    }

}
