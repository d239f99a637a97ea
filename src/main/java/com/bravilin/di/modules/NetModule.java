package com.bravilin.di.modules;

import com.bravilin.network.NetworkActivityInterceptor;
import com.bravilin.network.QliqHostnameVerifier;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Networking dependency injection module
 */
public class NetModule {

    /**
     * 60 * 1000 = 60000 ms, which is one minute; the connect value goes to connectTimeout and the read value to
     * readTimeout, both in milliseconds.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 60 * 1000;
    private static final int DEFAULT_READ_TIMEOUT_MILLIS = 60 * 1000;

    public static final String TAG = "NetModule";

    OkHttpClient provideOkHttpClient(NetworkActivityInterceptor networkActivityInterceptor,
                          QliqHostnameVerifier qliqHostnameVerifier) {
        // The interceptor and verifier passed in are the exact objects handed to addInterceptor and hostnameVerifier.
        return new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .hostnameVerifier(qliqHostnameVerifier)
                .addInterceptor(networkActivityInterceptor)
                .build();
    }

    NetworkActivityInterceptor provideInterceptor() {
        return new NetworkActivityInterceptor();
    }

}
