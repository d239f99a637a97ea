package com.bravilin.network;

import com.bravilin.utils.NetworkActiviyIndicator;

import h.a0;
import h.c0;
import h.v;

import java.io.IOException;

public class NetworkActivityInterceptor implements v {
    @Override
    public c0 intercept(v.a chain) throws IOException {
        a0 request = chain.d();
        try {
            // Finished is registered in finally, so every started request is paired with a finish
            // even if the next call throws.
            NetworkActiviyIndicator.getInstance().registerWebRequestStarted(request);
            return chain.a(request);
        } finally {
            NetworkActiviyIndicator.getInstance().registerWebRequestFinished(request);
        }
    }
}
