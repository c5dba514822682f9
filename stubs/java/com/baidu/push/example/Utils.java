/* Stand-in for the push sample helpers com.baidu.push.example.Utils: meta-data lookup and tag splitting. */
package com.baidu.push.example;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /** @return the application's meta-data value for key, or null when there is none */
    public static String getMetaValue(Context context, String key) {
        if (context == null || key == null) return null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData != null ? metaData.get(key) : null;
            return value != null ? value.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Splits a comma- or space-separated string into its non-empty parts. */
    public static List<String> getTagsList(String tags) {
        List<String> list = new ArrayList<>();
        if (tags == null) return list;
        for (String tag : tags.split("[,\\s]+")) {
            if (!tag.isEmpty()) list.add(tag);
        }
        return list;
    }
}
