/*
 * Static wrapper over one private SharedPreferences file that all keys share. Each getter takes a
 * default, each setter saves with apply(), and string lists are stored as JSON array text under a
 * single key.
 */
package com.nordato.insuining.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * SharedPreferences 工具类
 */
public class SpUtil {
    private static final String FILE_NAME = "trs_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after sees the new value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    /**
     * @return 保存的字符串列表，没有时为空列表
     */
    public static List<String> getStrListValue(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // An absent key reads as "[]", which gives an empty list. Text that is not a JSON
            // array throws here, the error is logged, and the empty list is returned.
            JSONArray array = new JSONArray(sp(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void putStrListValue(Context context, String key, List<String> values) {
        // Stores a list of "a" and "b" as the text ["a","b"].
        sp(context).edit().putString(key, new JSONArray(values).toString()).apply();
    }
}
