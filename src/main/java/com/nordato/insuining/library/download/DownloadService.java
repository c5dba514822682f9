/*
 * Each start command downloads one address on its own thread into a file named after the address's
 * last path segment. The file goes in the app's external download folder, or a cache folder when
 * external storage is unavailable. Results come back to the main thread, where a toast is shown
 * and events are posted on RxBus. A counter of running downloads, changed only on the main thread,
 * lets the service stop itself when the last one finishes.
 */
package com.nordato.insuining.library.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.DownloadFinishEvent;
import com.nordato.insuining.library.rx.bus.event.InstallEvEnt;
import com.nordato.insuining.library.rx.http.HttpService;
import com.nordato.insuining.library.util.ToastUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 下载服务：把DOWNLOAD_URL下载到 download 文件夹，文件名取自url。
 * 完成后发送DownloadFinishEvent，apk另发InstallEvEnt。没有下载时自行停止。
 */
public class DownloadService extends Service {

    public static final String DOWNLOAD_URL = "download_url";

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 正在进行的下载数，只在主线程改动
     */
    private int mRunning = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra(DOWNLOAD_URL);
        File dir = getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(getCacheDir(), "download");
        }
        // An address ending in /files/app.apk is saved as app.apk in dir, so two addresses with
        // the same last segment write the same file.
        final DownloadTask task = new DownloadTask(url, new File(dir, Uri.parse(url).getLastPathSegment()).getAbsolutePath());
        // Counted before the thread starts, so the onFinish of an earlier download cannot see zero
        // and stop the service while this one is pending.
        mRunning++;
        new Thread(() -> {
            final boolean success = download(task);
            mHandler.post(() -> onFinish(task, success));
        }).start();
        // Not sticky, so a killed service is not restarted and its unfinished downloads are
        // dropped.
        return START_NOT_STICKY;
    }

    private boolean download(DownloadTask task) {
        File file = new File(task.path);
        // mkdirs creates the folder and its parents when they do not exist yet.
        file.getParentFile().mkdirs();
        Request request = new Request.Builder().url(HttpService.redirect(task.url)).build();
        try (Response response = mClient.newCall(request).execute()) {
            // An HTTP error status writes no file.
            if (!response.isSuccessful()) {
                return false;
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partial file left by an interrupted copy.
            file.delete();
            return false;
        }
    }

    private void onFinish(DownloadTask task, boolean success) {
        if (success) {
            ToastUtil.getInstance().showToast("已下载到 " + task.path);
            // Only a path ending in lower-case .apk triggers the install event.
            if (task.path.endsWith(".apk")) {
                RxBus.getDefault().post(new InstallEvEnt(task.path));
            }
        } else {
            ToastUtil.getInstance().showToast("下载失败");
        }
        RxBus.getDefault().post(new DownloadFinishEvent(task, success));
        mRunning--;
        // The service stops once the finished download was the last one running.
        if (mRunning == 0) {
            stopSelf();
        }
    }
}
