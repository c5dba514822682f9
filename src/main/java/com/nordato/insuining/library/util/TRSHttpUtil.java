package com.nordato.insuining.library.util;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordato.insuining.library.download.DownloadService;
import com.nordato.insuining.library.rx.http.HttpResult;
import com.nordato.insuining.library.rx.http.HttpService;
import com.nordato.insuining.library.rx.http.api.RemoteApi;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.library.type.TRSMenu;
import com.nordato.insuining.library.upload.UploadParam;
import com.nordato.insuining.library.upload.UploadService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.functions.Func1;

/**
 * TRS 网络请求工具类
 */
public class TRSHttpUtil {
    private static final String TAG = "TRSHttpUtil";

    /**
     * Null until initialize runs; a later initialize replaces it.
     */
    private static TRSHttpUtil mInstance;
    private Context mContext;

    /**
     * Static but recreated by every constructor call, so all instances share the most recent Gson.
     */
    private static Gson gson;

    /**
     * 获取实例
     *
     * @return TRSHttpUtil实例
     */
    public static TRSHttpUtil getInstance() {

        return mInstance;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void initialize(Context context) {
        mInstance = new TRSHttpUtil(context);
    }

    /**
     * Private, so instances come only from initialize.
     */
    private TRSHttpUtil(Context context) {
        mContext = context;
        gson = new GsonBuilder().create();
    }

    public Observable<String> postString(String url, Map<String,String> params) {
        return HttpService
                .getInstance()
                .getService(RemoteApi.class)
                .postString(url, params)
                .flatMap(new Func1<ResponseBody, Observable<String>>() {
                             @Override
                             public Observable<String> call(ResponseBody responseBody) {
                                 try {
                                     // ResponseBody.string() reads the whole body into memory and
                                     // closes it.
                                     return Observable.just(responseBody.string());
                                 } catch (IOException e) {
                                     e.printStackTrace();
                                 }
                                 // This is reached only after an IOException; throwing inside
                                 // flatMap makes RxJava deliver the exception to the subscriber's
                                 // onError.
                                 throw new RuntimeException("IOException when convert Response Body to String");
                             }
                         }
                );
    }

    public Observable<String> loadString(String url) {
        if (url.startsWith("raw://")) {
            try {
                // The local read happens here, on the caller's thread when loadString is called,
                // not on any scheduler chosen later with subscribeOn.
                return Observable.just(FileUtil.getString(mContext, url));
            } catch (IOException e) {
                e.printStackTrace();
                // The read failure is returned as an error Observable, so subscribers receive it
                // in onError like a network failure.
                return Observable.error(e);
            }
        } else {
            return HttpService
                    .getInstance()
                    .getService(RemoteApi.class)
                    .loadString(url)
                    .flatMap(new Func1<ResponseBody, Observable<String>>() {
                                 @Override
                                 public Observable<String> call(ResponseBody responseBody) {
                                     try {
                                         return Observable.just(responseBody.string());
                                     } catch (IOException e) {
                                         e.printStackTrace();
                                     }
                                     throw new RuntimeException("IOException when convert Response Body to String");
                                 }
                             }
                    );
        }
    }

    public Observable<String> loadStringNormal(String url) {
        return HttpService
                .getInstance()
                .getService(RemoteApi.class)
                .loadStringNormal(url)
                .flatMap(new Func1<ResponseBody, Observable<String>>() {
                             @Override
                             public Observable<String> call(ResponseBody responseBody) {
                                 try {
                                     return Observable.just(responseBody.string());
                                 } catch (IOException e) {
                                     e.printStackTrace();
                                 }
                                 throw new RuntimeException("IOException when convert Response Body to String");
                             }
                         }
                );
    }

    public Observable<InputStream> loadVrpano(String url) {
        return HttpService
                .getInstance()
                .getService(RemoteApi.class)
                .loadString(url)
                .flatMap(new Func1<ResponseBody, Observable<InputStream>>() {
                    @Override
                    public Observable<InputStream> call(ResponseBody responseBody) {
                        return Observable.just(responseBody.byteStream());
                    }
                });
    }

    /**
     * keyword and page go unchanged to RemoteApi.loadSearchList, which decides how they are sent.
     */
    public Observable<String> loadSearchList(String url, String keyword, int page) {
        return HttpService
                .getInstance()
                .getService(RemoteApi.class)
                .loadSearchList(url, keyword, page)
                .flatMap(new Func1<ResponseBody, Observable<String>>() {
                             @Override
                             public Observable<String> call(ResponseBody responseBody) {
                                 try {
                                     return Observable.just(responseBody.string());
                                 } catch (IOException e) {
                                     e.printStackTrace();
                                 }
                                 throw new RuntimeException("IOException when convert Response Body to String");
                             }
                         }
                );
    }

    /**
     * Same shape as loadSearchList, but through RemoteApi.loadWeChat.
     */
    public Observable<String> loadWeChat(String url, String keyword, int page) {
        return HttpService
                .getInstance()
                .getService(RemoteApi.class)
                .loadWeChat(url, keyword, page)
                .flatMap(new Func1<ResponseBody, Observable<String>>() {
                             @Override
                             public Observable<String> call(ResponseBody responseBody) {
                                 try {
                                     return Observable.just(responseBody.string());
                                 } catch (IOException e) {
                                     e.printStackTrace();
                                 }
                                 throw new RuntimeException("IOException when convert Response Body to String");
                             }
                         }
                );
    }

    // 根据json对象返回指定的类型
    public <T> Observable<T> loadData(String url, Class<T> clazz) {
        // Gson parsing runs on whichever thread delivers the string, and a parse exception inside
        // flatMap reaches onError.
        return loadString(url)
                .flatMap(new Func1<String, Observable<T>>() {
                    @Override
                    public Observable<T> call(final String json) {
                        return Observable.just(gson.fromJson(json, clazz));
                    }
                });
    }

    // 根据json对象返回指定的类型
    public <T> Observable<T> loadData(String url, Type type) {
        // For generic targets, pass a Type such as one from TypeToken, because a Class cannot
        // carry type arguments.
        return loadString(url)
                .flatMap(new Func1<String, Observable<T>>() {
                    @Override
                    public Observable<T> call(final String json) {
                        return Observable.just(gson.<T>fromJson(json, type));
                    }
                });
    }

    public Observable<TRSMenu> loadMenu(String url) {
        return loadString(url)
                .flatMap(new Func1<String, Observable<TRSMenu>>() {
                    @Override
                    public Observable<TRSMenu> call(final String json) {
                        return Observable.just(gson.fromJson(json, TRSMenu.class));
                    }
                });
    }


    // 根据json对象返回实体类
    public Observable<HttpResult<List<TRSChannel>>> loadChannel(String url) {
        return loadString(url)
                .flatMap(new Func1<String, Observable<HttpResult<List<TRSChannel>>>>() {
                    @Override
                    public Observable<HttpResult<List<TRSChannel>>> call(final String json) {
                        // The anonymous TypeToken subclass captures the full generic type
                        // HttpResult<List<TRSChannel>>, so the channel list is parsed as
                        // TRSChannel objects rather than maps.
                        return Observable.just(gson.fromJson(json, new TypeToken<HttpResult<List<TRSChannel>>>() {
                        }.getType()));
                    }
                });
    }

    public void downloadFile(Context context, String url) {
        Intent intent = new Intent(context, DownloadService.class);
        // DownloadService receives the URL under its DOWNLOAD_URL extra key; the download runs in
        // that service.
        intent.putExtra(DownloadService.DOWNLOAD_URL, url);
        context.startService(intent);
    }

    public void uploadFile(Context context, String url, ArrayList<UploadParam> files, ArrayList<UploadParam> params) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(UploadService.UPLOAD_URL, url);
        intent.putParcelableArrayListExtra(UploadService.UPLOAD_FILES, files);
        // The UPLOAD_PARAMS extra is added only when params is non-null, as it is when called
        // through the three-argument overload.
        if (params != null)
            intent.putParcelableArrayListExtra(UploadService.UPLOAD_PARAMS, params);
        context.startService(intent);
    }

    public void uploadFile(Context context, String url, ArrayList<UploadParam> files) {
        uploadFile(context, url, files, null);
    }
}
