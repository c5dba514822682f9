/*
 * Supplies a reusable transformer for compose() that moves the subscription work onto the IO
 * scheduler and delivers results on the Android main thread.
 */
package com.nordato.insuining.library.rx.http;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 线程切换：io 线程请求，主线程回调
 */
public class RxTransformUtil {

    // 返回原始类型，以便 loadData(String, Type) 的链可以接着 compose 和 flatMap
    @SuppressWarnings("unchecked")
    public static <T> Observable.Transformer defaultSchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn sets where the upstream request runs; observeOn switches only the
                // downstream callbacks, so subscribers can touch views.
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
