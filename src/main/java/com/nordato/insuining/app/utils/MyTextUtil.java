/*
 * Negation of TextUtils.isEmpty: false for null or zero length, true otherwise, including
 * whitespace only.
 */
package com.nordato.insuining.app.utils;

import android.text.TextUtils;

/**
 * 文本工具
 */
public class MyTextUtil {

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}
