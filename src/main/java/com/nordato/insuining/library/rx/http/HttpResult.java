/*
 * Generic reply envelope that Gson fills; HttpResultFunc treats code 0 as success.
 */
package com.nordato.insuining.library.rx.http;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 服务器返回数据的基类
 */

public class HttpResult<T> {

    @SerializedName(value = "response", alternate = "data")
    public T response;

    /**
     * 操作是否成功
     */
    public int code;
    public String message;

}
