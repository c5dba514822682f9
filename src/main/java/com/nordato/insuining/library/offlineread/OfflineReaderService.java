/*
 * Foreground service that loads article pages one at a time in a hidden WebView, records the
 * resources each page requests, and hands them to a per-page OfflineTask. URLs come from the start
 * intent or, when that has none, from OfflineHelper through a FetchHtmlUrlFinishEvent on the
 * RxBus. Each onPageFinished starts that page's task and loads the next URL. Task callbacks and
 * WebView error callbacks count successes and failures; when the two counts add up to the total,
 * the notification is completed and the service stops. A start with the cancel action cancels
 * every task and stops the service.
 */
package com.nordato.insuining.library.offlineread;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RemoteViews;

import com.nordato.insuining.R;
import com.nordato.insuining.library.application.TRSApplication;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.FetchHtmlUrlFinishEvent;
import com.nordato.insuining.library.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 离线下载服务
 */
public class OfflineReaderService extends Service {

    /**
     * Application cache limit: 30 MiB.
     */
    private static final int MAX_SIZE = 30 * 1024 * 1024;
    /**
     * Intent extra key for the action; ACTION_CANCEL is 1, so the default 0 never matches it.
     */
    private static String ACTION = "OFFLINE_ACTION";
    private static int ACTION_CANCEL = 1;
    /**
     * Intent extra key holding the page URLs as a string ArrayList.
     */
    public static  String HTML_URL_LIST = "HtmlUrlList";

    private static final String APP_CACHE_DIRNAME = "/WebCache";

    private static final String CHANNEL_ID = "offline";

    /**
     * Blocks a second start while a run is going; only onDestroy clears it.
     */
    private boolean isRunning = false;

    private WebView mWebView;
    private Notification mNotification;
    /**
     * Tasks keyed by the page URL given to loadUrl; WebView callbacks find a task only while the
     * URL they report equals that key.
     */
    private HashMap<String, OfflineTask> mTaskMap;
    private NotificationManager mNotificationManager;
    /**
     * Set from the URL list size; the run ends when mSuccess plus mFailed reaches it.
     */
    private int mTotal = 0;
    private int mFailed = 0;
    private int mSuccess = 0;

    /**
     * Index of the page being loaded; onPageFinished advances it.
     */
    private int mCurrentHtmlUrlIndex = 0;

    private List<String> mHtmlUrlList;

    private Subscription mSubscription;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra reads as 0, so any start without the cancel action, including the
        // system's restart with a null intent, means "start downloading".
        int action = intent == null ? 0 : intent.getIntExtra(ACTION, 0);
        if (action == ACTION_CANCEL) {
            if (mNotificationManager != null) {
                // 10000 is the notification id used throughout; nulling the manager keeps later
                // progress updates from posting it again.
                mNotificationManager.cancel(10000);
                mNotificationManager = null;
            }
            // Tasks are cancelled before stopSelf so none keep running after the service ends.
            cancel();
            stopSelf();
        } else {
            if (!isRunning) {
                isRunning = true;
                mTaskMap = new HashMap<>();
                // With no intent or no extra the list stays null, and initWebView falls back to
                // OfflineHelper.
                mHtmlUrlList = intent == null ? null : intent.getStringArrayListExtra(HTML_URL_LIST);
                initWebView();
            } else {
                ToastUtil.getInstance().showToast("离线任务正在进行中...");
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSubscription != null) {
            // Stops listening for the URL-list event.
            mSubscription.unsubscribe();
        }
        mWebView.destroy();
        mWebView = null;
        isRunning = false;
        mNotificationManager = null;
    }

    private void initWebView() {
        // Only one WebView is made per service instance.
        if (null != mWebView) {
            return;
        }
        mWebView = new WebView(this);

        setWebViewConfig();
        // The notification has to exist before any task reports, because updateProgress writes
        // into it.
        createNotification();

        if (mHtmlUrlList != null && mHtmlUrlList.size() > 0) {
            createLoadResourceTask();
        } else {
            OfflineHelper offlineHelper = new OfflineHelper();
            // The helper fetches on an io thread; its result is observed on the main thread
            // because the WebView has to be driven from the thread that created it.
            offlineHelper.getHtmlUrl();
            mSubscription = RxBus.getDefault().toObserverable(FetchHtmlUrlFinishEvent.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<FetchHtmlUrlFinishEvent>() {
                        @Override
                        public void call(FetchHtmlUrlFinishEvent event) {
                            mHtmlUrlList = event.list;
                            createLoadResourceTask();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    private void createLoadResourceTask() {
        // For example, a list of 4 URLs gives mTotal 4, and the run ends once 4 pages have either
        // succeeded or failed.
        mTotal = mHtmlUrlList.size();
        Log.v("OfflineRead", "mTotal: " + String.valueOf(mTotal));
        if (mTotal > 0) {
            startSearchResourceUrl(mHtmlUrlList.get(mCurrentHtmlUrlIndex));
        } else {
            // An empty list stops the service at once.
            stopSelf();
        }
    }

    private void startSearchResourceUrl(String url) {
        OfflineTask task = new OfflineTask(url);
        task.setOfflineTaskListener(mTaskListener);
        // The task is registered before loadUrl so that onLoadResource finds it for the first
        // resource.
        mTaskMap.put(url, task);
        if(mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    private void setWebViewConfig() {
        // JavaScript is enabled so that resources requested by scripts are loaded and recorded
        // too.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //禁止缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(false);
        mWebView.getSettings().setDatabaseEnabled(false);

        // The database and app-cache paths both point at a WebCache folder under the app's cache
        // directory.
        String cacheDirPath = TRSApplication.app().getCacheDir() + APP_CACHE_DIRNAME;

        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(MAX_SIZE);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v("OfflineRead", "onPageStarted ");
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.v("OfflineRead", url);
                // Looked up by the page the WebView is showing, not by the resource URL, so each
                // resource is attached to its page's task.
                OfflineTask task = mTaskMap.get(view.getUrl());
                if (task != null) {
                    task.addRes(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v("OfflineRead", "onPageFinished");
                OfflineTask task = mTaskMap.get(url);
                if (task != null) {
                    // The task starts only once the page has finished, after its resources have
                    // been recorded.
                    task.start();
                }
                if (mHtmlUrlList != null && mHtmlUrlList.size() > 0) {
                    // With 3 URLs: finishing index 0 loads 1, finishing 1 loads 2, and finishing 2
                    // loads nothing more, since 3 is not below 3.
                    if (mCurrentHtmlUrlIndex + 1 < mHtmlUrlList.size()) {
                        startSearchResourceUrl(mHtmlUrlList.get(++mCurrentHtmlUrlIndex));
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.w("OfflineRead", "url: " + view.getUrl() + "\n" +
                        "WebResourceRequest: " + request.toString() + "\n" +
                        "WebResourceError: " + error.toString());
                //下载失败
                onDownloadError(view);
                // The default implementation passes main-frame errors on to the older
                // onReceivedError below, which calls onDownloadError again; because the first call
                // removed the task, the second counts nothing.
                super.onReceivedError(view, request, error);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.w("OfflineRead", "url: " + view.getUrl() + "\n" +
                        "WebResourceRequest: " + request.toString() + "\n" +
                        "WebResourceResponse: " + errorResponse.toString());
                //下载失败
                onDownloadError(view);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.w("OfflineRead", "url: " + view.getUrl() + "\n" +
                        "SslError: " + error.toString());
                //下载失败
                onDownloadError(view);
                // The default implementation cancels the request, so the page is not loaded past a
                // certificate error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.w("OfflineRead", "url: " + view.getUrl() + "\n" +
                        "description: " + description + "\n" +
                        "errorCode: " + String.valueOf(errorCode));
                //下载失败
                onDownloadError(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigations stay inside this WebView instead of going to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }


    /**
     * The first error callback of a page counts its one failure, cancels its task and drops it, so
     * later errors of the same page count nothing.
     */
    private void onDownloadError(WebView view) {
        String url = view.getUrl();
        OfflineTask task = mTaskMap.remove(url);
        if (task != null) {
            task.cancel();
            mFailed++;
            updateProgress();
        }
    }

    /**
     * onFinish counts a success and onError a failure toward progress.
     */
    private OfflineTask.OfflineTaskListener mTaskListener = new OfflineTask.OfflineTaskListener() {
        @Override
        public void onFinish(String url) {
            mSuccess++;
            updateProgress();
        }

        @Override
        public void onError(String url) {
            mFailed++;
            updateProgress();
        }
    };

    private void updateProgress() {
        Log.v("OfflineRead", "Total pages: " + String.valueOf(mTotal) + "\n" +
                "Success pages: " + String.valueOf(mSuccess) + "\n" +
                "Fail pages: " + String.valueOf(mFailed));

        // For example, 5 pages with 3 successes and 2 failures end the run.
        if (mTotal == mSuccess + mFailed) {
            //结束
            mNotification.contentView.setProgressBar(R.id.progressbar_offline, 100, 100, false);
            if (mNotificationManager != null) {
                mNotificationManager.notify(10000, mNotification);
                mNotificationManager.cancel(10000);
            }
            // stopSelf leads to onDestroy, which releases the WebView and the bus subscription.
            stopSelf();
        } else {
            // The float cast avoids integer division: 2 of 3 done gives 0.666 times 100, which
            // truncates to 66.
            int percent = (int)((((float)(mSuccess + mFailed)) / mTotal) * 100);
            Log.v("OfflineRead", "Percent: " + String.valueOf(percent));

            mNotification.contentView.setProgressBar(R.id.progressbar_offline, 100, percent, false);
            if (mNotificationManager != null) {
                mNotificationManager.notify(10000, mNotification);
            }
        }
    }


    /**
     * Each task is cancelled but the map is kept; a null map means no run was ever started.
     */
    private void cancel() {
        if (mTaskMap == null) {
            return;
        }

        Set<Map.Entry<String, OfflineTask>> entrys = mTaskMap.entrySet();
        for (Map.Entry<String, OfflineTask> entry : entrys) {
            entry.getValue().cancel();
        }
    }

    private void createNotification() {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.lib_layout_offline_notification);
        //进度
        contentView.setProgressBar(R.id.progressbar_offline, 100, 0, false);
        //按钮
        Intent button = new Intent(this, OfflineReaderService.class);
        // Tapping the button starts this service again with the cancel action, which
        // onStartCommand handles.
        button.putExtra(ACTION, ACTION_CANCEL);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists.
        contentView.setOnClickPendingIntent(R.id.layout_btn_cancel, PendingIntent.getService(this, 20160518, button, PendingIntent.FLAG_UPDATE_CURRENT));

        // From Android O on, a notification shows only in a channel, and startForeground needs one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "离线阅读",
                    NotificationManager.IMPORTANCE_LOW));
        }
        mNotification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContent(contentView)
                .setSmallIcon(R.mipmap.ic_logo)
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .setTicker("离线文件下载中，请稍等...")
                .build();
        mNotificationManager.notify(10000, mNotification);
        // The same id makes the posted notification the foreground one, so later notify calls
        // update it in place.
        startForeground(10000, mNotification);
    }
}
