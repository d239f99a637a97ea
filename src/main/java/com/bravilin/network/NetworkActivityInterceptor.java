/*
 * Wraps every OkHttp call it is installed on so that the shared network activity indicator is told
 * when the request starts and finishes.
 */
package com.bravilin.network;

import com.bravilin.utils.NetworkActiviyIndicator;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class NetworkActivityInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The finally block reports completion even when proceed throws, so start and finish calls
        // stay paired.
        try {
            NetworkActiviyIndicator.getInstance().registerWebRequestStarted(request);
            return chain.proceed(request);
        } finally {
            NetworkActiviyIndicator.getInstance().registerWebRequestFinished(request);
        }
    }
}
