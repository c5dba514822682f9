package com.nordato.insuining.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nordato.insuining.app.activity.TRSImageBrowserActivity;
import com.nordato.insuining.app.utils.ReadNewsVoiceUtil;
import com.nordato.insuining.app.utils.ShareUtil;
import com.nordato.insuining.library.type.TRSImage;
import com.tencent.smtt.sdk.WebView;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JSObject {

    /** Hosts of the app's own pages, which it serves over https. */
    private static final List<String> APP_HOSTS = Arrays.asList(
            "appapp.nordato.com", "app.example", "news.example", "portal.example", "api.portal.example");

    /**
     * Whether url is one of the app's own pages: https on one of its hosts, the stand-in server set
     * in insuining.server, or the app's assets. The web views hand their bridges to these alone.
     */
    private static boolean isAppPage(String url) {
        if (url == null) return false;
        String server = System.getProperty("insuining.server");
        Uri uri = Uri.parse(url);
        return url.startsWith("file:///android_asset/") || (server != null && url.startsWith(server + "/"))
                || ("https".equals(uri.getScheme()) && APP_HOSTS.contains(uri.getHost()));
    }

    /**
     * Called before url loads: hands this object, and mobile where one is given, to the page if it
     * is the app's own, and takes both back from any other page.
     */
    public void bridge(WebView view, String url, Object mobile) {
        if (isAppPage(url)) {
            view.addJavascriptInterface(this, "JSObject");
            if (mobile != null) {
                view.addJavascriptInterface(mobile, "mobile");
            }
        } else {
            view.removeJavascriptInterface("JSObject");
            view.removeJavascriptInterface("mobile");
        }
    }

    private Context mContext;
    private List<String> mImgList;
    private String mTitle = "";
    private Handler mHandler;
    /**
     * Uses the main looper because scanCode has to hand off to Glide, whose into() must be called
     * on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private ScanListener scanListener;

    public JSObject(Context context) {
        mContext = context;
        // Binds to the constructing thread's looper. Handler() throws if that thread has none, so
        // create this object on the UI thread.
        mHandler = new Handler();
    }

    /**
     * The image script reports the page's title first, then its images, so a title starts the
     * page's image list afresh.
     */
    @JavascriptInterface
    public void addTitle(String title) {
        mTitle = title;
        mImgList = null;
    }

    /**
     * Appends to the list the last addTitle started.
     */
    @JavascriptInterface
    public void addImage(String imgUrl) {
        if (mImgList == null) {
            mImgList = new ArrayList<>();
        }
        mImgList.add(imgUrl);
    }

    //返回第一张图片地址
    public String getImageUrl() {
        if (mImgList != null && mImgList.size() > 0) {
            return mImgList.get(0);
        }
        // Callers get an empty string, not null, when no image was reported.
        return "";
    }

    /**
     * ADD_IMG_JS calls this from touchend only while the 500 ms long-press timer is still pending.
     * That is, it fires for a tap that neither moved nor lasted long enough to trigger scanCode.
     */
    @JavascriptInterface
    public void openImageInWeb(final String initSrc) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, TRSImageBrowserActivity.class);
                intent.putExtra(TRSImageBrowserActivity.IMAGE_BROWSER_INIT_SRC, initSrc);
                intent.putExtra(TRSImageBrowserActivity.IMAGE_BROWSER_TITLE, mTitle);
                ArrayList<TRSImage> list = new ArrayList<>();
                // With no image reported no activity starts, so the tap does nothing.
                if (mImgList != null && mImgList.size() > 0) {
                    for (int i = 0; i < mImgList.size(); i++) {
                        TRSImage image = new TRSImage();
                        image.title = mTitle;
                        image.url = mImgList.get(i);
                        list.add(image);
                    }
                    intent.putParcelableArrayListExtra(TRSImageBrowserActivity.IMAGE_BROWSER_LIST, list);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @JavascriptInterface
    public void shareOnWeb(String title, String url) {
        Log.e("share", "shareOnWeb: " + title + "   " + url + "   ");
        ShareUtil.showShare(mContext, title, "", "", url);
    }

    @JavascriptInterface
    public void readWebText(String content) {
        ReadNewsVoiceUtil.setContent(content);
    }

    @JavascriptInterface
    public void showWebView() {
        ReadNewsVoiceUtil.showWebView();
    }

    /**
     * Reached from the 500 ms long press in ADD_IMG_JS, on the bridge thread; the listener's
     * dialogs are shown from the main thread. onScanStart always fires first, even for an empty
     * URL. An empty URL then gets onScanFailed at once; other results, a failed image load
     * included, arrive later from Glide's callback.
     */
    @JavascriptInterface
    public void scanCode(final String imageUrl) {
        Log.i("zzz", "thread =" + Thread.currentThread());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scanListener != null) {
                    scanListener.onScanStart();
                }
                if (TextUtils.isEmpty(imageUrl)) {
                    if (scanListener != null) {
                        scanListener.onScanFailed("图片地址为空");
                    }
                    return;
                }
                getImage(imageUrl);
            }
        });
    }

    private void getImage(String imageUrl) {
        Glide.with(mContext.getApplicationContext())
                .load(imageUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        com.nordato.insuining.app.utils.CodeUtils.analyzeBitmap(resource, new CodeUtils.AnalyzeCallback() {

                            @Override
                            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                                if (scanListener != null) {
                                    scanListener.onScanSuccess(result);
                                }
                            }

                            @Override
                            public void onAnalyzeFailed() {
                                if (scanListener != null) {
                                    scanListener.onScanFailed("未找到二维码");
                                }
                            }
                        });
                    }

                    // An image that cannot be loaded ends the scan as a failure.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (scanListener != null) {
                            scanListener.onScanFailed("图片加载失败");
                        }
                    }
                });
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public interface ScanListener {
        void onScanStart();

        void onScanSuccess(String result);

        void onScanFailed(String msg);
    }
}
