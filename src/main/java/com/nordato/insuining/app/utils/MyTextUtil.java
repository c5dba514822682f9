package com.nordato.insuining.app.utils;

/**
 * 文本工具
 */
public class MyTextUtil {

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
