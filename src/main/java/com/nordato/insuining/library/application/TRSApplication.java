/*
 * Runs once per process start. It stores the Application in a static field for app(), initializes
 * the toast, HTTP and typeface helpers, and adds a child-channel selector to TRSChannel. It also
 * makes Glide fetch each GlideUrl through an address rewritten by HttpService.redirect.
 */
package com.nordato.insuining.library.application;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import com.nordato.insuining.app.utils.SNLocationChildChannelSelector;
import com.nordato.insuining.library.rx.http.HttpService;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.library.util.ToastUtil;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.library.util.TypeFaceUtil;

import java.io.InputStream;

/**
 * 应用入口，初始化各工具类
 */
public class TRSApplication extends Application {

    private static TRSApplication sApp;

    public static TRSApplication app() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, as TRSDatabaseHelper and other callers of app() read this field, which is
        // null before onCreate runs.
        sApp = this;
        ToastUtil.initialize(this);
        TRSHttpUtil.initialize(this);
        TypeFaceUtil.initialize(this);
        TRSChannel.addChildChannelSelector(SNLocationChildChannelSelector.getInstance());
        // 图片请求同样指向 insuining.server 设置的服务器
        Glide.get(this).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                // Width and height are ignored; only the rewritten address goes into the new
                // HttpUrlFetcher.
                return (model, width, height) -> new HttpUrlFetcher(new GlideUrl(HttpService.redirect(model.toStringUrl())));
            }

            // There is nothing to release, as the factory holds no state.
            @Override
            public void teardown() {
            }
        });
    }
}
