package com.nordato.insuining.library.application;

import android.app.Application;

import com.nordato.insuining.app.utils.SNLocationChildChannelSelector;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.library.util.ToastUtil;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.library.util.TypeFaceUtil;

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
        sApp = this;
        ToastUtil.initialize(this);
        TRSHttpUtil.initialize(this);
        TypeFaceUtil.initialize(this);
        TRSChannel.addChildChannelSelector(SNLocationChildChannelSelector.getInstance());
    }
}
