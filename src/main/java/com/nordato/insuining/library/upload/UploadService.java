/*
 * Each start request becomes an UploadTask that runs on its own worker thread, while a counter on
 * the main thread tracks how many are in flight. The worker only performs the blocking HTTP call;
 * the result is posted back to the main looper, where onFinish publishes the event and decrements
 * the counter.
 */
package com.nordato.insuining.library.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.UploadFinishEvent;
import com.nordato.insuining.library.rx.http.HttpService;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传服务：把UPLOAD_FILES和UPLOAD_PARAMS以multipart POST到UPLOAD_URL，完成后发送UploadFinishEvent。
 * 没有上传时自行停止。
 */
public class UploadService extends Service {

    public static final String UPLOAD_URL = "upload_url";
    public static final String UPLOAD_FILES = "upload_files";
    public static final String UPLOAD_PARAMS = "upload_params";

    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main looper, so onFinish runs on the same thread as onStartCommand and every
     * change to mRunning stays on one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 正在进行的上传数，只在主线程改动
     */
    private int mRunning = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing UPLOAD_PARAMS extra gives null, which upload() skips.
        final UploadTask task = new UploadTask(intent.getStringExtra(UPLOAD_URL),
                intent.<UploadParam>getParcelableArrayListExtra(UPLOAD_FILES),
                intent.<UploadParam>getParcelableArrayListExtra(UPLOAD_PARAMS));
        mRunning++;
        new Thread(() -> {
            final boolean success = upload(task);
            mHandler.post(() -> onFinish(task, success));
        }).start();
        // With NOT_STICKY, the system does not restart the service with a null intent after the
        // process is killed.
        return START_NOT_STICKY;
    }

    private boolean upload(UploadTask task) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (UploadParam file : task.files) {
            File f = new File(file.value);
            // Each file becomes a part named by its param name, with the file's own name as the
            // filename and a generic binary content type.
            builder.addFormDataPart(file.name, f.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), f));
        }
        if (task.params != null) {
            for (UploadParam param : task.params) {
                builder.addFormDataPart(param.name, param.value);
            }
        }
        Request request = new Request.Builder().url(HttpService.redirect(task.url))
                .post(builder.build()).build();
        // execute() blocks this worker thread, and try-with-resources closes the response. Only a
        // 2xx status counts as success; an IOException becomes false.
        try (Response response = mClient.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void onFinish(UploadTask task, boolean success) {
        RxBus.getDefault().post(new UploadFinishEvent(task, success));
        // The decrement comes after the event is posted. For example, with two uploads started and
        // one finished the count is 1, so the service keeps running.
        mRunning--;
        if (mRunning == 0) {
            stopSelf();
        }
    }
}
