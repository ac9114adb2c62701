// Stand-in for the Cronet OkHttp transport (not served by any registry): hands each call on to OkHttp.
package com.google.net.cronet.okhttptransport;

import org.chromium.net.CronetEngine;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class CronetInterceptor implements Interceptor {
    private CronetInterceptor() {
    }

    public static Builder newBuilder(CronetEngine engine) {
        return new Builder();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }

    public static final class Builder {
        public CronetInterceptor build() {
            return new CronetInterceptor();
        }
    }
}
