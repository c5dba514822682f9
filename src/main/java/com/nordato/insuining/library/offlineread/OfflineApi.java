/*
 * Retrofit call that downloads one resource, with the path inserted as already encoded.
 */
package com.nordato.insuining.library.offlineread;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface OfflineApi {
    @GET("{file}")
    Observable<ResponseBody> downloadResource(@Path(value = "file", encoded = true) String file);
}
