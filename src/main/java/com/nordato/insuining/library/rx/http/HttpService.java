/*
 * Singleton that builds Retrofit services and caches them by interface class name. The default
 * client sets 30-second timeouts, shares one disk cache, and applies REDIRECT, MockInterceptor
 * and, as network interceptor, CacheControlInterceptor. Each service's base URL is read by
 * reflection from its interface's public static end_point field. REDIRECT, which OfflineTask also
 * uses, sends real requests to the server named in a system property.
 */
package com.nordato.insuining.library.rx.http;

import com.nordato.insuining.library.application.TRSApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description: Http Service管理类
 */

public class HttpService {

    public static final int DEFAULT_TIMEOUT = 30;

    /**
     * Keyed by class name, so the first service built for an interface is the one returned from
     * then on.
     */
    private HashMap<String, Object> mServiceMap;

    /** One Cache for every service's client: two Cache objects on one directory spoil its journal. */
    private Cache mCache;

    private HttpService() {
        mServiceMap = new HashMap<>();
    }

    private static class SingletonHolder {
        private static final HttpService INSTANCE = new HttpService();
    }

    /**
     * The holder class loads on the first call, so the instance is built lazily and only once
     * under the JVM's class-initialization locking.
     */
    public static HttpService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** An OkHttp interceptor that sends each request where redirect points it. */
    public static final Interceptor REDIRECT = chain -> {
        Request request = chain.request();
        String url = redirect(request.url().toString());
        // An unchanged URL keeps the original request; otherwise only the URL is swapped, and
        // newBuilder carries the headers and body over.
        return chain.proceed(url.equals(request.url().toString()) ? request : request.newBuilder().url(url).build());
    };

    /**
     * Points an http(s) URL at the stand-in server set in the system property insuining.server,
     * keeping its path and query. Mock URLs, other schemes and an unset property leave it as is.
     */
    public static String redirect(String url) {
        String server = System.getProperty("insuining.server");
        // Mock URLs are skipped so that MockInterceptor, which runs after REDIRECT, can still
        // serve them from assets.
        if (server == null || url.startsWith(MockInterceptor.MOCK_END_POINT)) return url;
        // The scheme and host, up to the first slash, question mark or hash, are replaced by the
        // property value, so a path /v1/list with query ?x=1 follows the new server unchanged.
        return url.replaceFirst("^https?://[^/?#]*", server);
    }

    public <S> S getService(Class<S> serviceClass) {
        if (mServiceMap.containsKey(serviceClass.getName())) {
            return (S) mServiceMap.get(serviceClass.getName());
        } else {
            S service = createService(serviceClass);
            mServiceMap.put(serviceClass.getName(), service);
            return service;
        }
    }

    /**
     * If a service for this class already exists, okHttpClient is ignored and the cached service
     * is returned.
     */
    public <S> S getService(Class<S> serviceClass, OkHttpClient okHttpClient) {
        if (mServiceMap.containsKey(serviceClass.getName())) {
            return (S) mServiceMap.get(serviceClass.getName());
        } else {
            S service = createService(serviceClass, okHttpClient);
            mServiceMap.put(serviceClass.getName(), service);
            return service;
        }
    }

    private <S> S createService(Class<S> serviceClass) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        // 指定缓存路径,缓存大小10Mb
        File cacheFile = new File(TRSApplication.app().getCacheDir(), "OkHttpCache");
        if (mCache == null) {
            mCache = new Cache(cacheFile, 1024 * 1024 * 10);
        }

        builder.cache(mCache);

        // 第一个应用拦截器：设置了 insuining.server 时把请求转到替身服务器
        builder.addInterceptor(REDIRECT);

        // For a non-mock request while offline, MockInterceptor throws before the network
        // interceptor is reached.
        builder.addInterceptor(new MockInterceptor());

        // 缓存
        // Interceptor 应用拦截器会立刻被调用,即使这个请求是要从网络中获得数据的--OkHttp会在请求被接受之前处理并触发它
        // NetworkInterceptor 网络拦截器 它同样能够监视、重写或重试(onResponse)的请求。
        // Note: OkHttp 不会缓存网络拦截器中支持gzip的传输
        builder.addNetworkInterceptor(new CacheControlInterceptor());

        return createService(serviceClass, builder.build());
    }

    private <S> S createService(Class<S> serviceClass, OkHttpClient okHttpClient) {
        // 获取 object 对应的类类型用于反射，对于值的获取 value
        String end_point = "";
        try {
            // The interface must declare a public static String end_point, and field.get ignores
            // its argument for a static field; a missing or inaccessible field leaves the base URL
            // empty.
            Field field = serviceClass.getField("end_point");
            end_point = (String) field.get(serviceClass);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            end_point = "";
        } catch (IllegalAccessException e) {
            e.getMessage();
            e.printStackTrace();
            end_point = "";
        }

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(end_point)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient);
        Retrofit retrofit = builder.build();
        return retrofit.create(serviceClass);
    }
}
