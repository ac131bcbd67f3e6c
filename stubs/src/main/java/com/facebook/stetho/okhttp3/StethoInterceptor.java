// Stand-in for Stetho's OkHttp 3 interceptor (com.facebook.stetho:stetho-okhttp3), which no registry serves here.
// Written from the app's call (di/AppModule.kt: addNetworkInterceptor(StethoInterceptor())). The real one reports
// traffic to Chrome DevTools; this one only passes the chain on.
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class StethoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
