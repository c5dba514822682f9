/*
 * Downloads a list of resource URLs that belong to one page URL into the app cache, records each
 * file through TRSOfflineResourceDao, and then reports once to the listener. Callers add URLs with
 * addRes, set the listener and then call start. start fixes the total and launches one Rx download
 * per URL on io threads, and each download gets its own Retrofit and OkHttp client whose base is
 * that URL's path. Each body or error that arrives goes through the synchronized onFinish, which
 * counts it and notifies the listener when successes plus failures equal the total. cancel
 * unsubscribes the downloads that are still running.
 */
package com.nordato.insuining.library.offlineread;

import android.util.Log;

import com.nordato.insuining.library.application.TRSApplication;
import com.nordato.insuining.library.database.dao.TRSOfflineResourceDao;
import com.nordato.insuining.library.rx.http.HttpService;
import com.nordato.insuining.library.type.TRSOfflineResource;
import com.nordato.insuining.library.util.AppUtil;
import com.nordato.insuining.library.util.FileUtil;
import com.nordato.insuining.library.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OfflineTask {
    /**
     * Connect timeout in seconds for the per-download clients built in createOkHttpClient.
     */
    private static final int DEFAULT_TIMEOUT = 10;

    /**
     * Callback keyed by the page URL given to the constructor; onFinish fires after every download
     * is counted, or at once when the list is empty.
     */
    public interface OfflineTaskListener {
        void onFinish(String htmlUrl);

        void onError(String htmlUrl);
    }

    /**
     * Subfolder of the app cache directory that downloads are written to; the field is public and
     * mutable, so changing it affects later downloads.
     */
    public static String OFFLINE_CACHE_PATH = "Offline/";

    private String mUrl;
    /**
     * mTotal is set by start; mFailed and mSuccess change only inside synchronized onFinish,
     * because the download callbacks run on io threads.
     */
    private int mTotal = 0;
    private int mFailed = 0;
    private int mSuccess = 0;
    private List<String> resList;
    /**
     * Subscriptions keyed by resource URL so that cancel can stop them; a URL added twice keeps
     * only its last subscription in the map.
     */
    private HashMap<String, Subscription> resSubscription;
    private OfflineTaskListener mListener;
    private TRSOfflineResourceDao dao;

    public OfflineTask(String url) {
        mUrl = url;
        resList = new ArrayList<>();
        resSubscription = new HashMap<>();
        dao = new TRSOfflineResourceDao();
    }

    public List<String> getResList() {
        return resList;
    }

    public void addRes(List<String> list) {
        resList.addAll(list);
    }

    public void addRes(String url) {
        resList.add(url);
    }

    public void start() {
        mTotal = resList.size(); //计总数
        // With an empty list no download would ever reach onFinish, so the listener is told
        // straight away.
        if (mTotal <= 0) {
            if (mListener != null) {
                mListener.onFinish(mUrl);
            }
            return;
        }
        for (int i = 0; i < resList.size(); i++) {
            final String resUrl = resList.get(i);
            // AppUtil splits the URL into a base, which Retrofit uses as baseUrl, and a file name,
            // which is passed to downloadResource.
            final String base_url = AppUtil.getUrlPath(resUrl);
            final String file = AppUtil.getUrlFileName(resUrl);
            Subscription subscription = Observable.just(resUrl)
                    .flatMap(new Func1<String, Observable<ResponseBody>>() {
                        @Override
                        public Observable<ResponseBody> call(String url) {
                            // A Retrofit is built for each resource so that each one can use its
                            // own base URL.
                            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                                    .baseUrl(base_url)
                                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(createOkHttpClient());
                            return retrofitBuilder.build().create(OfflineApi.class).downloadResource(file);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<ResponseBody>() {
                        @Override
                        public void call(ResponseBody body) {
                            try {
                                // Naming by MD5 of the URL maps the same URL to the same file on
                                // every run, and a new download replaces the file.
                                String path = TRSApplication.app().getCacheDir().getAbsolutePath() + "/" + OFFLINE_CACHE_PATH + "/";
                                String fileName = MD5Util.getMD5(resUrl);
                                FileUtil.writeFile(body.byteStream(), path + fileName, false);
                                // Looking up by resource URL makes a repeated download update its
                                // existing row instead of adding a second row, and relinks the row
                                // to this task's page URL.
                                TRSOfflineResource res = dao.queryResourceByUrl(resUrl);
                                if (res == null) {
                                    res = new TRSOfflineResource();
                                    res.html_url = mUrl;
                                    res.res_f_name = fileName;
                                    res.res_path = path + fileName;
                                    res.res_url = resUrl;
                                    dao.add(res);
                                } else {
                                    res.html_url = mUrl;
                                    res.res_f_name = fileName;
                                    res.res_path = path + fileName;
                                    dao.update(res);
                                }
                                onFinish(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                onFinish(true);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // A request error is counted as a failure in the same way, so the
                            // listener still fires.
                            e.printStackTrace();
                            Log.v("OfflineTask", "Res Failed: " + resUrl);
                            onFinish(true);
                        }
                    });
            // After cancel the map is null, and this guard skips the put.
            if (resSubscription != null) {
                resSubscription.put(resUrl, subscription);
            }
        }
    }

    /**
     * Unsubscribes each download that has not already finished, then drops the map, so a second
     * cancel returns at once.
     */
    public void cancel() {
        if (resSubscription == null) {
            return;
        }
        for (Map.Entry<String, Subscription> entry : resSubscription.entrySet()) {
            Subscription s = entry.getValue();
            if (s != null && !s.isUnsubscribed()) {
                s.unsubscribe();
            }
        }
        resSubscription = null;
    }

    public void setOfflineTaskListener(OfflineTaskListener listener) {
        mListener = listener;
    }

    /**
     * The cache is 1024 * 1024 * 10 = 10,485,760 bytes; LogInterceptor runs as a network
     * interceptor after REDIRECT, so it logs the URL as REDIRECT rewrote it.
     */
    private OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // 指定缓存路径,缓存大小10Mb
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        File cacheFile = new File(TRSApplication.app().getCacheDir(), "OkHttpCache");
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);

        builder.cache(cache);

        // 设置了 insuining.server 时把请求转到替身服务器，与 HttpService 相同
        builder.addInterceptor(HttpService.REDIRECT);

        //拦截器
        builder.addNetworkInterceptor(new LogInterceptor());

        return builder.build();
    }

    /**
     * Synchronized because callbacks arrive from several io threads; with 3 resources, 2 successes
     * and 1 failure sum to 3 and fire the listener once.
     */
    private synchronized void onFinish(boolean isFailed) {
        if (isFailed) {
            mFailed++;
        } else {
            mSuccess++;
        }
        if (mTotal == (mSuccess + mFailed)) {
            Log.v("OfflineTask", "Total Res: " + String.valueOf(mTotal) + "\nSuccess Res: " + String.valueOf(mSuccess) + "\nFail Res: " + String.valueOf(mFailed));
            if (mListener != null) {
                mListener.onFinish(mUrl);
            }
        }
    }

    /**
     * Logs each request's URL, connection and headers, then the response's URL, headers and
     * elapsed time; the nanoTime difference over 1e6 gives milliseconds, so 42,500,000 ns prints
     * 42.5ms.
     */
    private class LogInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();//请求发起的时间
            Log.v("HttpService", String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();//收到响应的时间

            Log.v("HttpService", String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            return response;
        }
    }
}
