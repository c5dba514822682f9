/*
 * Keeps the app's user settings (Wi-Fi-only images, font path and size, night mode, change flags,
 * video continuation) in SpUtil under fixed string keys, each with its own default when unset. The
 * cache size count and the cache clearing run on new background threads and hand their results
 * back to the main looper through the two listener interfaces. checkUpdate fetches a remote
 * version JSON through TRSHttpUtil and compares it with the installed package's version code and
 * name. When the remote version is newer, it shows a dialog whose confirm button starts the
 * download, first asking for storage permission on Android 6.0 and later.
 */
package com.nordato.insuining.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;

import com.google.gson.Gson;
import com.nordato.insuining.app.entity.VersionItem;
import com.nordato.insuining.library.application.TRSApplication;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.type.TRSFont;
import com.yanzhenjie.permission.AndPermission;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingUtil {
    /**
     * Returns false until setOnlyWifiLoadImg has stored a value; getter and setter must use the
     * same key text.
     */
    public static boolean getOnlyWifiLoadImg(Context context) {
        return SpUtil.getBoolean(context, "OnlyWifiLoadImg", false);
    }

    public static void setOnlyWifiLoadImg(Context context, boolean isOnlyWifiLoadImg) {
        SpUtil.putBoolean(context, "OnlyWifiLoadImg", isOnlyWifiLoadImg);
    }

    /**
     * 获取所有字体列表
     *
     * @param context 上下文
     * @return 字体列表
     */
    public static List<TRSFont> getFontList(Context context) {
        // Each file in the assets "fonts" folder becomes one TRSFont entry, in the order
        // AssetManager lists them.
        List<TRSFont> list = new ArrayList<>();
        try {
            String[] sysFonts = context.getResources().getAssets().list("fonts");
            for (String item : sysFonts) {
                TRSFont font = new TRSFont();
                // Keeps the text before the last dot, so "kai.ttf" gives the name "kai"; an entry
                // name needs a dot for substring to succeed.
                font.name = item.substring(0, item.lastIndexOf(".")); // 字体文件名（不包括后缀）
                // The path is relative to the assets root, the same form TypeFaceUtil uses as its
                // cache key and passes to Typeface.createFromAsset.
                font.path = "fonts/" + item; // 字体路径
                list.add(font);
            }

        } catch (IOException e) {
            // An IOException is only printed, and the entries added so far are returned, possibly
            // an empty list.
            e.printStackTrace();
        }

        return list;
    }

    public static String getCurrentFont(Context context) {
        // The default "" means no custom font; TypeFaceUtil caches "" as a null Typeface, so views
        // keep their default face.
        return SpUtil.getString(context, "current_font_path", "");
    }

    public static int getCurrentFontSize(Context context) {
        // The size is stored as an int position rather than a measured size, and reads as 1 until
        // setCurrentFontSize writes one.
        return SpUtil.getInt(context, "current_font_size", 1);
    }

    public static void setCurrentFontSize(Context context, int position) {
        SpUtil.putInt(context, "current_font_size", position);
    }



    /**
     * 异步计算文件夹大小
     *
     * @param listener 接口回调
     */
    public static void countDirSizeTask(final CountDirSizeListener listener) {
        // Each call starts a new unmanaged thread, so overlapping calls count the same directory
        // in parallel and each one reports separately.
        new Thread() {
            public void run() {
                final long result = getDirSize(TRSApplication.app().getCacheDir());
                // 使用handler，让其在主线程中工作
                Handler handler = new Handler(Looper.getMainLooper());
                // Posting to the main looper's Handler lets the listener update views directly.
                handler.post(new Runnable() {
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        }.start();
    }


    /**
     * 清空程序的缓存
     *
     * @param listener 接口回调
     */
    public static void clearAppCache(final ClearCacheListener listener) {
        // The listener runs on the main thread only after clearCache has returned on the worker
        // thread, so a size counted in onResult reflects the cleared state.
        new Thread() {
            public void run() {
                clearCache(TRSApplication.app().getCacheDir());
                // 使用handler，让其在主线程中工作
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        listener.onResult();
                    }
                });


            }
        }.start();
    }

    /**
     * 计算文件夹大小
     *
     * @param dir 指定文件夹
     * @return 文件夹大小
     */
    private static long getDirSize(File dir) {
        // A null or non-directory argument counts as zero bytes, which also ends the recursion for
        // plain files.
        if (dir == null) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return 0;
        }
        long dirSize = 0;
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                dirSize += file.length();
            } else if (file.isDirectory()) {
                // A subdirectory adds its own length() as well as its recursively counted
                // contents.
                dirSize += file.length();
                dirSize += getDirSize(file); // 递归调用继续统计
            }
        }
        return dirSize;
    }

    /**
     * 格式化单位
     */
    public static String formatFileSize(long size) {
        // The "#.00" pattern always prints two decimals but drops a zero integer part, so 0
        // formats as ".00".
        DecimalFormat df = new DecimalFormat("#.00");

        String unit;

        // The thresholds are 1024, 1024² and 1024³. For example, 1536 is below 1048576, so it
        // becomes 1536/1024 = 1.5, shown as "1.50KB"; 500 gives "500.00B".
        if (size < 1024) {
            unit = df.format((double) size) + "B";
        } else if (size < 1048576) {
            unit = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            unit = df.format((double) size / 1048576) + "MB";
        } else {
            unit = df.format((double) size / 1073741824) + "G";
        }

        // Only a zero integer part yields a leading dot. Every branch past bytes divides a value
        // at least as large as its unit, so this catches size 0 and rewrites ".00B" as "0B".
        if (unit.startsWith(".")) {
            unit = "0B";
        }

        return unit;
    }

    /**
     * 清空手机的缓存
     *
     * @param file 指定文件夹
     */
    private static void clearCache(File file) {
        clearFile(file);
    }


    /**
     * 递归删除文件夹中的文件
     *
     * @param file 指定文件或文件夹
     */
    private static void clearFile(File file) {
        // Recursion deletes only plain files; directories, including the cache root, are left in
        // place and empty.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                clearFile(child);
            }
        } else {
            file.delete();
        }
    }

    /**
     * 清空早于指定时间的文件
     *
     * @param file 指定文件夹
     * @param time 时间界限
     * @return 清除文件的数量
     */
    private static int clearFolder(File file, long time) {
        // Counts the entries whose lastModified time, in milliseconds, is earlier than time and
        // that were actually deleted.
        int num = 0;
        if (file == null || !file.isDirectory()) {
            return 0;
        }
        File[] files = file.listFiles();
        for (File child : files) {
            if (child.isDirectory()) {
                // Children are processed before the directory's own age check, so the directory
                // may already be empty when its delete is attempted; File.delete fails on a
                // non-empty directory, and that failure is not counted.
                num += clearFolder(child, time);
            }
            if (child.lastModified() < time) {
                if (child.delete()) {
                    num++;
                }
            }
        }
        return num;
    }


    /**
     * 获取应用的版本名称
     *
     * @param context 上下文
     * @return 应用的版本名称
     */
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        String versionName = "";
        try {
            // A flags value of 0 asks for no extra package data; on NameNotFoundException the
            // method returns "".
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取应用的版本号
     *
     * @param context 上下文
     * @return 应用的版本号
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // -1 is returned when the package lookup fails.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Set to true by checkUpdate's response callback once a newer version is found, and not reset
     * anywhere in this class.
     */
    public static boolean isNeedUpdate;

    /**
     * 判断是否需要检查更新
     *
     * @param context     上下文
     * @param versionCode 远程版本号
     * @param versionName 远程版本名
     * @return 返回检测结果
     */
    public static boolean isNeedUpdate(Context context, int versionCode, String versionName) {
        int code = getVersionCode(context);// 本地版本号
        // Version names are compared as integers built from their digits, for example "1.2.3"
        // becomes 123.
        int name = convertVersionNameToInt(getVersionName(context));// 本地版本名
        int nameRemote = convertVersionNameToInt(versionName);// 远程版本名
        // Either test is enough. With local code 5 and name "1.2.0" (120), a remote code 5 with
        // name "1.2.3" (123) needs an update.
        return versionCode > code || nameRemote > name;
    }

    /**
     * 转化版本号
     *
     * @param versionName 版本名
     * @return 转化结果
     */
    private static int convertVersionNameToInt(String versionName) {
        // Removing every dot joins the parts, so "2.0.1" becomes "201"; any other non-digit
        // character makes parseInt throw NumberFormatException.
        String name = versionName.replaceAll("\\.", "");
        return Integer.parseInt(name);
    }

    /**
     * 判断是否需要检查更新
     *
     * @param activity 活动
     */
    public static boolean checkUpdate(final Activity activity) {
        // The request runs on the io scheduler and the response is handled on the main thread, so
        // the dialog can be shown from onNext.
        TRSHttpUtil
                .getInstance()
                .loadString("https://news.example/jtym/bbsj/index.json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<String>() {
                    public void onNext(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // The body is an object whose "response" member holds the JSON that
                            // Gson maps to VersionItem; only the first element of its version list
                            // is read.
                            String json = jsonObject.getString("response");
                            Gson gson = new Gson();
                            VersionItem item = gson.fromJson(json, VersionItem.class);
                            int versionCode = item.getVersion().get(0).getVersionCode();
                            String versionName = item.getVersion().get(0).getVersionName();
                            if (isNeedUpdate(activity, versionCode, versionName)) {
                                showUpdateDialog(activity, item.getVersion().get(0).getContent(), item.getVersion().get(0).getUrl());
                                // The flag is set only after the dialog has been requested, so it
                                // marks that an update was offered.
                                isNeedUpdate = true;
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed; no dialog appears and the flag is
                            // unchanged.
                            e.printStackTrace();
                        }
                    }

                    // Network errors are swallowed, so a failed check shows nothing to the user.
                    public void _onError(RuntimeException e) {
                    }
                });
        return isNeedUpdate;
    }

    /**
     * 升级弹出框
     *
     * @param activity 活动
     * @param content 升级内容
     * @param updateUrl 升级路径
     */
    public static void showUpdateDialog(final Activity activity, String content, final String updateUrl) {
    
        // The dialog cannot be cancelled by back or outside taps, so the user must choose one of
        // the two buttons; both buttons dismiss it.
        new AlertDialog.Builder(activity)
                .setTitle("检测到新版本")
                .setMessage(content)
                .setCancelable(false)
                .setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                    // "Later" only closes the dialog; the next checkUpdate call will offer the
                    // update again.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // From API 23, WRITE_EXTERNAL_STORAGE is a runtime permission and must be
                        // granted before DownloadService writes the file; older versions grant it
                        // at install.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale callback continues the request at once without showing
                            // an explanation.
                            AndPermission.with(activity)
                                    .runtime()
                                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                    .rationale((context, data, executor) -> executor.execute())
                                    .onGranted(data -> {
                                        TRSHttpUtil.getInstance().downloadFile(activity, updateUrl);
                                    })
                                    .onDenied(data -> {
                                        // Only when the user has chosen "don't ask again" is the
                                        // app's system settings page opened; an ordinary denial
                                        // just ends without downloading.
                                        if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                                            AndPermission.permissionSetting(activity).execute();
                                        }
                                    })
                                    .start();
                        } else {
                            TRSHttpUtil.getInstance().downloadFile(activity, updateUrl);
                        }

                    }
                })
                .create().show();

    }

    public static void setNightMode(Context context, int mode) {
        SpUtil.putInt(context, "NightMode", mode);
    }

    public static int getNightMode(Context context) {
        // Unset reads as AppCompatDelegate.MODE_NIGHT_NO, so the app starts in day mode.
        return SpUtil.getInt(context, "NightMode", AppCompatDelegate.MODE_NIGHT_NO);
    }


    public static void setChangeFont(Context context, boolean changeFont) {
        SpUtil.putBoolean(context, "changeFont", changeFont);
    }

    public static boolean getChangeFont(Context context) {
        return SpUtil.getBoolean(context, "changeFont", false);
    }


    public static void setChangeNightMode(Context context, boolean changeNightMode) {
        SpUtil.putBoolean(context, "ChangeDayNight", changeNightMode);
    }

    public static boolean getChangeNightMode(Context context) {
        return SpUtil.getBoolean(context, "ChangeDayNight", false);
    }

    public static void setVideoGoOn(Context context, boolean videoGoOn) {
        SpUtil.putBoolean(context, "videoGoOn", videoGoOn);
    }

    public static boolean getVideoGoOn(Context context) {
        return SpUtil.getBoolean(context, "videoGoOn", false);
    }

    /**
     * Both listeners are called on the main thread by the tasks above.
     */
    public interface ClearCacheListener {
        void onResult();
    }

    public interface CountDirSizeListener {
        void onResult(long size);
    }

    /**
     * Does nothing for a null context; otherwise releases every JCVideoPlayer unless the videoGoOn
     * setting is true.
     */
    public static void GCView(Context context) {
        if (context != null) {
            if (!SettingUtil.getVideoGoOn(context)) {
                JCVideoPlayer.releaseAllVideos();
            }
        }
    }
}
