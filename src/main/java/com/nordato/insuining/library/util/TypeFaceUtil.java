package com.nordato.insuining.library.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 字体工具类
 */

public class TypeFaceUtil {

    /**
     * 实例
     */
    private static TypeFaceUtil mInstance;

    /**
     * 上下文
     */
    private static Context mContext;


    /**
     * 字体容器
     */
    private static final Map<String, Typeface> sCachedFonts = new HashMap<>();

    /**
     * 获取实例
     *
     * @return TypeFaceUtil实例
     */
    public static TypeFaceUtil getInstance() {

        return mInstance;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void initialize(Context context) {
        mInstance = new TypeFaceUtil(context);
    }

    private TypeFaceUtil(Context context) {
        mContext = context;

        try {
            String[] sysFonts = context.getResources().getAssets().list("fonts");
            int numOfSysFont = sysFonts.length;
            for (int i = 0; i < numOfSysFont; i++) {
                getTypeface("fonts/" + sysFonts[i]);
            }
            // Because "" is a key, the empty default from SpUtil returns null from the cache
            // without trying to load an asset.
            sCachedFonts.put("", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Typeface getTypeface(String typefaceName) {
        // Locking on the map keeps the check-then-put pair atomic, so concurrent callers create
        // each typeface once.
        synchronized (sCachedFonts) {
            try {
                if (!sCachedFonts.containsKey(typefaceName)) {
                    Typeface t = Typeface.createFromAsset(mContext.getAssets(), typefaceName);

                    sCachedFonts.put(typefaceName, t);

                    return t;
                }
            } catch (Exception e) {
                Log.w("FontLoad", "Can't create asset from " + typefaceName + ". Make sure you have passed in the correct path and file name.", e);
                // Failures are logged and not cached, so a bad path is retried on every request
                // and returns null each time.
                return null;
            }

            return sCachedFonts.get(typefaceName);
        }
    }

    public Typeface getCurrentTypeface(String key) {
        return getTypeface(SpUtil.getString(mContext, key, ""));
    }
}
