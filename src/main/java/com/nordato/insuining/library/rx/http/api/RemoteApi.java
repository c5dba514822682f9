/*
 * Retrofit service whose methods each send one HTTP request and return an Observable of the raw
 * response body, which the caller parses. Methods taking @Url send to that address, resolved
 * against the base URL when relative. The {url} methods put the caller's path after the base URL
 * and add query parameters.
 */
package com.nordato.insuining.library.rx.http.api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface RemoteApi
{
	/**
	 * Interface fields are implicitly public static final, so this constant needs no instance.
	 */
	public static final String end_point = "https://api.example";

	@GET
	Observable<ResponseBody> loadString(@Url String url);

	@FormUrlEncoded
	@POST
	Observable<ResponseBody> postString(@Url String url, @FieldMap Map<String, String> params);

	/**
	 * With encoded = true, slashes in the path are kept, so "a/b" stays a/b instead of becoming
	 * a%2Fb.
	 */
	@GET("{url}")
	Observable<ResponseBody> loadWeChat(@Path(value = "url", encoded = true) String url, @Query("wxid") String wxid, @Query("pageIndex") int page);

	@GET("{url}")
	Observable<ResponseBody> loadMicroBlog(@Path(value = "url", encoded = true) String url, @Query("access_token") String accessToken);

	@GET("{url}")
	Observable<ResponseBody> loadMicroBlogComment(@Path(encoded = true, value = "url") String url, @Query("access_token") String token, @Query("id") long uid);

	@GET("{url}")
	Observable<ResponseBody> loadSearchList(@Path(encoded = true, value = "url") String url, @Query("keyWord") String keyWord, @Query("pageIndex") int pageIndex);

	@GET("{url}")
	Observable<ResponseBody> loadStringNormal(@Path(encoded = true, value = "url") String url);

	@POST
	Observable<ResponseBody> postBlog(@Url String url);
}
