/*
 * Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more, e.g. "13812345678";
 * null fails.
 */
package com.nordato.insuining.library.util;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class TelNumMatch {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
