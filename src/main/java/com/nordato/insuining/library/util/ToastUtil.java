/*
 * Holds one application-wide Toast that is created on the first showToast and reused afterwards,
 * so a new message replaces the text of the toast on screen instead of queuing another. initialize
 * must run before getInstance, which otherwise returns null.
 */
package com.nordato.insuining.library.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示toast
 */

public class ToastUtil {


    /**
     * 实例
     */
    private static ToastUtil mInstance;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * toast
     */
    private Toast mToast;


    /**
     * 获取实例
     *
     * @return ToastUtil实例
     */
    public static ToastUtil getInstance() {

        return mInstance;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void initialize(Context context) {
        mInstance = new ToastUtil(context);
    }

    private ToastUtil(Context context) {
        mContext = context;
    }

    public void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        } else {
            // Reusing the Toast means cancelToast hides whichever message was shown last.
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
