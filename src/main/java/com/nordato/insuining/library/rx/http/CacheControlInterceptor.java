/*
 * Network interceptor that rewrites cache headers so OkHttp's disk cache can answer requests.
 * Online replies get a max-age of 10 seconds. When offline, the request is forced to the cache and
 * the reply is marked usable while up to 28 days stale.
 */
package com.nordato.insuining.library.rx.http;

import com.nordato.insuining.library.util.AppUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheControlInterceptor implements Interceptor {

    private final int MAX_AGE = 10;//缓存失效时间，单位：秒
    /**
     * 60 * 60 * 24 * 28 = 2,419,200 seconds, which is 28 days.
     */
    private final int MAX_STALE = 60 * 60 * 24 * 28;//其苟延残喘时间，单位：秒

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 没有网络拿缓存
        if (!AppUtil.getInstance().isNetworkConnected()) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }

        /*
        请注意,强制使用缓存且没有缓存的话,会触发504 Unsatisfiable Request (only-if-cached)错误
         */
        try {
            Response response = chain.proceed(request);
            // Network state is read again after proceed, so the reply headers follow the state at
            // reply time rather than at request time.
            if (AppUtil.getInstance().isNetworkConnected()) {

                Response.Builder newBuilder = response.newBuilder();
                newBuilder
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + MAX_AGE);

                return newBuilder.build();
            } else {
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + MAX_STALE).build();
            }
        } catch (SocketTimeoutException e) {
            // A network interceptor may call proceed only once, so the timeout goes to the caller.
            throw e;
        }
    }
}
