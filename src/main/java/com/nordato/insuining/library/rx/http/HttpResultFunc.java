/*
 * Unwraps an HttpResult for Rx: code 0 emits the payload, and any other code throws
 * ServerInternalLibException with the server's code and message.
 */
package com.nordato.insuining.library.rx.http;

import com.nordato.insuining.library.rx.http.exception.ServerInternalLibException;

import rx.Observable;
import rx.functions.Func1;

/**
 * Description: 服务器返回数据的基类 RX 转换类
 */

public class HttpResultFunc<T> implements Func1<HttpResult<T>, Observable<T>> {

    @Override
    public Observable<T> call(HttpResult<T> httpResult) {

        if (httpResult.code != 0) {
            throw new ServerInternalLibException(httpResult.code, httpResult.message);
        }

        return Observable.just(httpResult.response);
    }
}
