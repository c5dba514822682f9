/*
 * Application interceptor that answers requests under MOCK_END_POINT from the app's assets without
 * touching the network, and fails other requests while the device is offline. The asset path is
 * the URL minus the mock prefix. Assets with no media file type come back as JSON text, and other
 * assets come back as raw bytes under that type's MIME type.
 */
package com.nordato.insuining.library.rx.http;

import com.nordato.insuining.library.rx.http.exception.HttpLibException;
import com.nordato.insuining.library.util.AppUtil;
import com.nordato.insuining.library.util.FileUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MockInterceptor implements Interceptor {

    public static final String MOCK_END_POINT = "http://127.0.0.1/";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.url().toString().startsWith(MOCK_END_POINT)) {
            // 本地 Mock 地址的请求从 assets 中读取响应
            String url = request.url().toString().substring(MOCK_END_POINT.length());
            String responseString = FileUtil.getInstance().loadAssetTextAsString(url);
            TRSMediaFileUtil.MediaFileType fileType = TRSMediaFileUtil.getFileType(request.url().toString());
            // A null file type means the asset is sent as JSON text; the text is also used as the
            // status message in both branches.
            if (fileType == null) {
                return new Response.Builder().code(HttpURLConnection.HTTP_OK)
                        .message(responseString)
                        .request(request)
                        .protocol(Protocol.HTTP_1_0)
                        .body(ResponseBody.create(MediaType.parse("application/json"), responseString))
                        .addHeader("content-type", "application/json")
                        .build();
            } else {
                // Media assets are sent as bytes, so binary content is not read through the text
                // loader.
                return new Response.Builder().code(HttpURLConnection.HTTP_OK)
                        .message(responseString)
                        .request(request)
                        .protocol(Protocol.HTTP_1_0)
                        .body(ResponseBody.create(MediaType.parse(fileType.mimeType), FileUtil.getInstance().loadAssetToByteArray(url)))
                        .addHeader("content-type", "application/json")
                        .build();
            }
        } else {
            // Offline non-mock requests fail with HttpLibException code -100, which HttpSubscriber
            // passes through to _onError unchanged.
            if (!AppUtil.getInstance().isNetworkConnected()) {
                throw new HttpLibException(-100, "请连接网络");
            } else {
                return chain.proceed(request);
            }
        }
    }
}
