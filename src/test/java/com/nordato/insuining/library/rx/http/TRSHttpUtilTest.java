/*
 * Checks how failures in the HTTP layer reach an HttpSubscriber. errorsOf subscribes one and
 * collects whatever its _onError receives, and any payload fails the test. A server result with a
 * non-zero code becomes a ServerInternalLibException. A path the server does not have gives an
 * HttpLibException with code -1. No active network gives code -100. An unreadable raw file gives
 * an OtherLibException, and a post without fields gives code -1. One further test checks that a
 * read timeout passes through CacheControlInterceptor to the caller.
 */
package com.nordato.insuining.library.rx.http;

import android.content.Context;
import android.net.ConnectivityManager;

import com.nordato.insuining.library.application.TRSApplication;
import com.nordato.insuining.library.rx.http.api.RemoteApi;
import com.nordato.insuining.library.rx.http.exception.HttpLibException;
import com.nordato.insuining.library.rx.http.exception.OtherLibException;
import com.nordato.insuining.library.rx.http.exception.ServerInternalLibException;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TRSHttpUtilTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    @Test
    public void aResultWithANonZeroCodeReachesTheSubscriberAsAServerError() {
        // A result with code 1001 and a message; HttpResultFunc must turn any non-zero code into
        // an error that carries both.
        HttpResult<String> result = new HttpResult<>();
        result.code = 1001;
        result.message = "频道不存在";
        // flatMap lets HttpResultFunc emit an error in place of the data.
        List<RuntimeException> errors = errorsOf(Observable.just(result).flatMap(new HttpResultFunc<String>()));
        ServerInternalLibException e = (ServerInternalLibException) errors.get(0);
        assertEquals(1001, e.code);
        assertEquals("频道不存在", e.getMessage());
    }

    @Test
    public void aFailedHttpRequestReachesTheSubscriberAsANetworkError() {
        // A URL the test server does not serve; the message of the resulting error starts with
        // 网络故障.
        List<RuntimeException> errors = errorsOf(TRSHttpUtil.getInstance().loadString("https://app.example/list/nochannel.json"));
        assertEquals(-1, ((HttpLibException) errors.get(0)).code);
        assertTrue(errors.get(0).getMessage().startsWith("网络故障"));
    }

    @Test
    public void aRequestWhileOfflineIsRefused() {
        ConnectivityManager cm = (ConnectivityManager) TRSApplication.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request is refused with code -100 before any call is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<RuntimeException> errors = errorsOf(TRSHttpUtil.getInstance().loadString("https://api.portal.example/newindex_752.json"));
        assertEquals(-100, ((HttpLibException) errors.get(0)).code);
        assertEquals("请连接网络", errors.get(0).getMessage());
    }

    @Test
    public void anUnreadableRawFileAndAPostWithoutFieldsReachTheSubscriber() {
        List<RuntimeException> errors = errorsOf(TRSHttpUtil.getInstance().loadData("raw://none", String.class));
        assertTrue(errors.get(0) instanceof OtherLibException);
        // The body is mapped to a String only so that errorsOf accepts the observable.
        errors = errorsOf(HttpService.getInstance().getService(RemoteApi.class).postBlog("https://api.example/blog").map(ResponseBody::toString));
        assertEquals(-1, ((HttpLibException) errors.get(0)).code);
    }

    @Test(expected = SocketTimeoutException.class)
    public void aTimeoutUnderTheCacheInterceptorReachesTheCaller() throws IOException {
        // Port 0 takes a free port; the socket never accepts or answers, so the read times out
        // after 200 ms.
        try (ServerSocket silent = new ServerSocket(0)) {
            // As a network interceptor, CacheControlInterceptor runs around the real network call,
            // so the timeout passes through it and must reach execute.
            new OkHttpClient.Builder().readTimeout(200, TimeUnit.MILLISECONDS).addNetworkInterceptor(new CacheControlInterceptor())
                    .build().newCall(new Request.Builder().url("http://localhost:" + silent.getLocalPort()).build()).execute();
        }
    }

    /** What HttpSubscriber hands to _onError; a payload fails the test. */
    private static List<RuntimeException> errorsOf(Observable<String> request) {
        List<RuntimeException> errors = new ArrayList<>();
        // The list is returned right after subscribe, so each test relies on the error having been
        // delivered before subscribe returns.
        request.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                throw new AssertionError("no payload expected");
            }

            @Override
            public void _onError(RuntimeException e) {
                errors.add(e);
            }
        });
        return errors;
    }
}
