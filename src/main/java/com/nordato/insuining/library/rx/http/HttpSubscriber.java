package com.nordato.insuining.library.rx.http;

import android.text.TextUtils;
import android.util.Log;

import com.nordato.insuining.library.rx.http.exception.HttpLibException;
import com.nordato.insuining.library.rx.http.exception.OtherLibException;
import com.nordato.insuining.library.rx.http.exception.ServerInternalLibException;
import com.nordato.insuining.library.rx.http.exception.UnknownLibException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * Description: 发起Http请求 订阅
 */

public abstract class HttpSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
        Log.v("HttpService", "Request Completed");
    }

    /**
     * Every failure is mapped onto a RuntimeException for _onError. Network and timeout errors
     * become HttpLibException(-1), server code errors and HttpLibExceptions (such as the offline
     * -100) pass through unchanged, anything else becomes OtherLibException(-2), and null becomes
     * UnknownLibException. A non-empty original message is appended after a space.
     */
    @Override
    public void onError(Throwable e) {
        if (e != null) {
            e.printStackTrace();
            if (e instanceof HttpException || e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                Log.e("HttpService", "Request Error --- " + e.toString());
                String message = "网络故障";
                if (!TextUtils.isEmpty(e.getMessage())) {
                    message = message + " " + e.getMessage();
                }
                _onError(new HttpLibException(-1, message));
            } else if (e instanceof ServerInternalLibException || e instanceof HttpLibException) {
                _onError((RuntimeException) e);
            } else {
                String message = "其他错误";
                if (!TextUtils.isEmpty(e.getMessage())) {
                    message = message + " " + e.getMessage();
                }
                _onError(new OtherLibException(-2, message));
            }
        } else {
            _onError(new UnknownLibException());
        }
    }

    /**
     * The default only prints the trace; subclasses override this to handle the mapped error.
     */
    public void _onError(RuntimeException e) {
        e.printStackTrace();
    }
}
