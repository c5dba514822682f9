/*
 * Formats millisecond times and turns server timestamps into relative labels, using Locale.CHINA
 * patterns.
 */
package com.nordato.insuining.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具类
 */
public class TimeUtil {

    public static long getNowTime() {
        return System.currentTimeMillis();
    }

    /**
     * @return 毫秒时间的 "yyyy-MM-dd HH:mm" 文本
     */
    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 服务器时间（yyyy-MM-dd HH:mm:ss）转为显示文本：一小时内为"N分钟前"，一天内为"N小时前"，
     * 更早为日期；无法解析时原样返回
     */
    public static String stringToDate(String timeText) {
        if (timeText == null) return "";
        Date date;
        try {
            // The text is parsed in the device's default time zone.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(timeText);
        } catch (ParseException e) {
            return timeText;
        }
        // Whole minutes, truncated: 90 min 30 s gives 90, which becomes 90 / 60 = "1小时前".
        long minutes = (getNowTime() - date.getTime()) / (60 * 1000);
        // A future time (negative difference) or one a day or more old is shown as a plain date.
        if (minutes < 0 || minutes >= 24 * 60) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        } else if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        }
        return minutes / 60 + "小时前";
    }
}
