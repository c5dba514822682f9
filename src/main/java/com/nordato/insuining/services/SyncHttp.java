/*
 * Runs blocking GET requests through one shared OkHttpClient whose connect and read timeouts are
 * both HttpService.DEFAULT_TIMEOUT seconds.
 */
package com.nordato.insuining.services;

import com.nordato.insuining.library.rx.http.HttpService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步 HTTP 请求，须在工作线程中调用
 */
public class SyncHttp {
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(HttpService.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
			.readTimeout(HttpService.DEFAULT_TIMEOUT, TimeUnit.SECONDS).build();

	/**
	 * GET url?query（query 为空时不加 ?）
	 * @return 返回的正文，服务器答错误时为 null
	 */
	public String httpGet(String url, String query) throws IOException {
		// For example, url u with query x=1 gives u?x=1, while a null or empty query leaves u
		// unchanged.
		String full = query == null || query.length() == 0 ? url : url + "?" + query;
		// The full URL goes through HttpService.redirect before the request is built.
		Request request = new Request.Builder().url(HttpService.redirect(full)).build();
		// try-with-resources closes the response on every path; network failures from execute
		// reach the caller as IOException.
		try (Response response = client.newCall(request).execute()) {
			return response.isSuccessful() ? response.body().string() : null;
		}
	}
}
