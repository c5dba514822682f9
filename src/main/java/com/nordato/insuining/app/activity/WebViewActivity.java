/*
 * Shows one news item's page in an embedded web view and adds app features to it: injected scripts
 * that remove a page element, restyle pages for night mode and hook up speech reading, plus a
 * comment bar, font sizing and sharing. onCreate reads the item from the intent, wires the views
 * and web settings, then loads the item's URL. After that, the web view client and chrome client
 * drive the work as pages load. They use the flags removeAD, addJS and goBack, shared with the
 * activity, to decide which scripts run and whether comments are fetched again. The font level, 1
 * to 4, is stored through SettingUtil and read back whenever text zoom is applied, whether by
 * setup, the dialog or a pinch.
 */
package com.nordato.insuining.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.nordato.insuining.R;
import com.nordato.insuining.app.JSObject;
import com.nordato.insuining.app.utils.Mobile;
import com.nordato.insuining.app.utils.ReadNewsVoiceUtil;
import com.nordato.insuining.app.utils.ShareUtil;
import com.nordato.insuining.app.utils.web.YBScanListener;
import com.nordato.insuining.app.widget.CommentView;
import com.nordato.insuining.app.widget.TRSWebView;
import com.nordato.insuining.app.zxb.EventType;
import com.nordato.insuining.app.zxb.ZXBUtils;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.application.TRSApplication;
import com.nordato.insuining.library.gson.ItemJsonDeserializer;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.type.TRSOldNews;
import com.nordato.insuining.library.util.AppUtil;
import com.nordato.insuining.library.util.FileUtil;
import com.nordato.insuining.library.util.SettingUtil;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebViewActivity extends
        TRSFragmentActivity implements View.OnClickListener {

    /**
     * Bridge object exposed to page scripts as "JSObject"; it also receives every overridden URL
     * and supplies the image URL used when sharing.
     */
    JSObject jsObject;
    private View iv_share;
    /**
     * Updated from each received page title and used as both the title and the text of the share
     * sheet.
     */
    private String shareTitle;
    /**
     * Set only by loadCommend when the finished URL differs from the item's URL, so it stays null
     * while the original article is shown.
     */
    private String shareUrl;


    /**
     * Drives the progress bar, runs the element-removal script once during loading, and answers
     * alert dialogs itself.
     */
    private class TRSWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            shareTitle = title;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 100) {
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(newProgress);
            } else {
                progress.setProgress(newProgress);
                progress.setVisibility(View.GONE);
            }
            // Runs only once for the life of the activity, because removeAD is set here and never
            // cleared in this class; later pages get the same script from onPageStarted and addJS.
            if (newProgress > 50 && !removeAD) {
                mWebView.evaluateJavascript(" var adDiv = document.getElementById(\"xz\");\n" +
                        " if(adDiv!=null){\n" +
                        "    adDiv.parentNode.removeChild(adDiv);\n" +
                        " }\n" +
                        "window.JSObject.showWebView();\n", null);
                removeAD = true;
            }
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Confirming at once and returning true means no alert dialog is shown and the page's
            // script continues as if OK had been pressed.
            result.confirm();
            return true;
        }

    }

    /**
     * Keeps all navigation inside this view and swaps two fixed image URLs for local assets. After
     * a page finishes, it decides on night styling, injected scripts and comment loading.
     */
    private class TRSWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL goes to the bridge first, together with the Mobile helper, and is then
            // loaded here; returning true stops the engine from handling it as well, so every link
            // opens in this same view.
            jsObject.bridge(view, url, mobile);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // 新页面要重新注入脚本
            addJS = false;
            // The same script runs again from addJS after the page finishes; its null check makes
            // a repeat run do nothing once the element is gone.
            mWebView.evaluateJavascript(" var adDiv = document.getElementById(\"xz\");\n" +
                    " if(adDiv!=null){\n" +
                    "    adDiv.parentNode.removeChild(adDiv);\n" +
                    " }\n" +
                    "window.JSObject.showWebView();\n", null);
        }


        /**
         * Only two exact URLs are replaced with bundled asset images. Any other request, or an
         * asset that fails to open, returns null and the engine loads the resource normally; for
         * example, the second URL gets the PNG asset with type image/png.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            InputStream inputStream;
            String url = request.getUrl().toString();
            WebResourceResponse response = null;
            if (url.equals("http://i7.chinanews.com/tp/2011hd/images/logo9999.JPG")) {
                try {
                    inputStream = getAssets().open("img/playing.gif");
                    response = new WebResourceResponse("image/gif", "UTF-8", inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (url.equals("https://www.baidu.com/img/baidu_jgylogo33333.gif")) {
                try {
                    inputStream = getAssets().open("img/icon_voice.png");
                    response = new WebResourceResponse("image/png", "UTF-8", inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        /**
         * The older string overload never intercepts; only the request-based overload above swaps
         * responses.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return null;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Everything below runs only for URLs that start with this fixed prefix; pages from
            // any other host get no night styling, no injected scripts and no comment lookup.
            if (url.startsWith("https://appapp.nordato.com")) {
                // Night styling is applied only when the stored mode is MODE_NIGHT_YES. The script
                // recolours the body, every p, span and section element, and a few elements found
                // by id or class.
                if (SettingUtil.getNightMode(WebViewActivity.this) == AppCompatDelegate.MODE_NIGHT_YES) {
                    mWebView.evaluateJavascript("document.body.style.backgroundColor=\"black\";\n" +
                            "document.body.style.color= \"#999999\";\n" +
                            " \n" +
                            "var viewP = document.getElementsByTagName(\"p\");\n" +
                            "for(var i=0; i<viewP.length; i++) {\n" +
                            "viewP[i].style.color = \"#999999\";\n" +
                            "viewP[i].style.backgroundColor=\"black\";\n" +
                            "}\n" +
                            "\n" +
                            "var viewSpan = document.getElementsByTagName(\"span\");\n" +
                            "for(var i=0; i<viewSpan.length; i++) {\n" +
                            "viewSpan[i].style.color = \"#999999\";\n" +
                            "viewSpan[i].style.backgroundColor=\"black\";\n" +
                            "}\n" +
                            "\n" +
                            "var viewSection = document.getElementsByTagName(\"section\");\n" +
                            "for(var i=0; i<viewSection.length; i++) {\n" +
                            "viewSection[i].style.color = \"#999999\";\n" +
                            "viewSection[i].style.backgroundColor=\"black\";\n" +
                            "}\n" +
                            "\n" +
                            "var mian = document.getElementById(\"mian\");\n" +
                            "mian.style.backgroundColor=\"black\";\n" +
                            "\n" +
                            "var media = document.getElementById(\"js_content\");\n" +
                            "if(media !=null){\n" +
                            "media.style.backgroundColor=\"black\";\n" +
                            "}\n" +
                            "\n" +
                            "\n" +
                            "var bt = document.getElementsByClassName(\"bt\");\n" +
                            "for(var i=0; i<bt.length; i++) {\n" +
                            "bt[i].children[0].style.color = \"#999999\";\n" +
                            "}\n" +
                            "\n" +
                            "var title = document.getElementById(\"rwArticleTit\") \n" +
                            "if(title!=null){\n" +
                            "var title_top = title.parentNode.children[0];\n" +
                            " if(title_top!=null){\n" +
                            " title_top.style.backgroundColor=\"black\";\n" +
                            " title_top.style.color = \"#999999\";\n" +
                            " }\n" +
                            "}", null);
                }
                // Stops any speech from the previous page before addJS injects the voice script
                // for this one.
                mReadNewsVoiceUtil.destroySpeak();
                addJS();
                // The first load of the item has no history and goBack is false, so the comments
                // set in onCreate stay; after moving on or going back, comments are looked up
                // again for the new URL.
                if (mWebView.canGoBack() || goBack) {
                    loadCommend(url);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so such pages are not shown.
            handler.cancel();
        }
    }

    private TRSWebView mWebView;
    private ProgressBar progress;
    private CommentView mCommentView;
    private ReadNewsVoiceUtil mReadNewsVoiceUtil;
    private View top_holder;
    /**
     * Created in onCreate and fed only multi-finger touches by the web view's touch listener.
     */
    private ScaleGestureDetector mGestureDetector = null;

    /**
     * Both scripts are read from assets once, when the class loads; if reading fails, the
     * exception is printed and the field stays null.
     */
    private static String VOICE_JS;
    private static String ADD_IMG_JS = null;

    static {
        try {
            VOICE_JS = FileUtil.getString(TRSApplication.app(), "asset://js/voice.js");
            ADD_IMG_JS = FileUtil.getString(TRSApplication.app(), "asset://js/add_img.js");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text zoom percentages for the four font levels, mapped by getFontSize; 100 means unscaled
     * text.
     */
    public static int
            TEXT_SIZE_BIG = 150,
            TEXT_SIZE_BIGER = 175,
            TEXT_SIZE_MEDIUM = 125,
            TEXT_SIZE_SMALL = 100;


    /**
     * Guards the one-time script run in onProgressChanged.
     */
    private boolean removeAD = false;

    private TRSNewsItem item;
    private View iv_font;
    private List<String> mFontSizeList;
    private MaterialDialog mFontSizeDialog;

    /**
     * Set when a back action moves within the web history and not cleared in this class, so from
     * then on every finished page with the prefix triggers loadCommend.
     */
    private boolean goBack = false;
    private Mobile mobile;

    /**
     * The item travels as a serializable extra under the key "item", which onCreate reads back.
     */
    public static void startWebViewActivity(Context context, TRSNewsItem item) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // A missing extra leaves item null; then no URL is loaded and the comment view gets no
        // item.
        item = (TRSNewsItem) getIntent().getSerializableExtra("item");
        mReadNewsVoiceUtil = new ReadNewsVoiceUtil(this);
        // findView has to run before setWebViewOption, which configures mWebView; both use
        // mReadNewsVoiceUtil, created just above, and both must finish before the URL is loaded.
        findView();
        setWebViewOption();
        if (item != null) {
            mWebView.loadUrl(item.getUrl());
            mCommentView.setNewsItem(item);
            mCommentView.setBackground(0xEEE9E9);

        }
        // Labels in increasing order; each label's position plus one equals the stored font level,
        // 1 to 4, used elsewhere.
        mFontSizeList = new ArrayList<>();
        mFontSizeList.add("小");
        mFontSizeList.add("中");
        mFontSizeList.add("大");
        mFontSizeList.add("特大");

        mGestureDetector = new ScaleGestureDetector(this, gestureListener);
        // two or more fingers are handled as a pinch that changes the font size
        mWebView.setOnTouchListener((v, event) -> {
            if (event.getPointerCount() >= 2) {
                // A pinch returns the detector's result; when that is true, the web view does not
                // process the event itself.
                return mGestureDetector.onTouchEvent(event);
            } else {
                // Single-finger events go to the activity's own onTouchEvent; if that returns
                // false, the web view handles the event as usual.
                return super.onTouchEvent(event);
            }
        });
        initTopbarColor();
    }

    /**
     * Colours the top bar and the status bar spacer red when the current time falls inside a fixed
     * window, then hands top_holder to ImmersionBar as the status bar view.
     */
    private void initTopbarColor() {
        top_holder = findViewById(R.id.top_holder);
        View view = findViewById(R.id.topBar);
        long current = System.currentTimeMillis();

        Calendar start = Calendar.getInstance();
        // Calendar months are zero-based; the fields not set here keep the current year and
        // milliseconds.
        start.set(Calendar.MONTH, 8);
        start.set(Calendar.DAY_OF_MONTH, 24);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);

        Calendar end = Calendar.getInstance();
        end.set(Calendar.MONTH, 9);
        end.set(Calendar.DAY_OF_MONTH, 10);
        // An hour of 24 is accepted by a lenient Calendar and rolls over to midnight at the start
        // of the next day, which makes the end day inclusive.
        end.set(Calendar.HOUR_OF_DAY, 24);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);

        if (current >= start.getTimeInMillis() && current <= end.getTimeInMillis()) {
            view.setBackgroundResource(android.R.color.holo_red_dark);
            top_holder.setBackgroundResource(android.R.color.holo_red_dark);
        }
        ImmersionBar.with(this).statusBarView(top_holder).init();
    }


    private ScaleGestureDetector.OnScaleGestureListener gestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        // Span change in pixels from the latest scale step only, not the whole gesture; its sign
        // picks the direction.
        float scaleSize = 0;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Positive when the fingers move apart, negative when they close.
            scaleSize = detector.getCurrentSpan() - detector.getPreviousSpan();
            return super.onScale(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // One pinch moves the font at most one level. A closing pinch at level 3 goes to 2 and
            // an opening one goes to 4; at level 1 or 4 the helpers do nothing in that direction.
            if (scaleSize < 0) {
                toSmallSize(SettingUtil.getCurrentFontSize(WebViewActivity.this));
            } else {
                toLargeSize(SettingUtil.getCurrentFontSize(WebViewActivity.this));
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Speech resumes only when it belongs to the current reading and was paused, which onPause
        // does; Mobile is notified as well.
        if (!mReadNewsVoiceUtil.isNewVoice()) {
            if (mReadNewsVoiceUtil.isPauseSpeak()) {
                mReadNewsVoiceUtil.resumeSpeak();
                mobile.resumeVoice();
            }
        }
        if (item != null) {
            // Paired with the LEAVE event in onPause, so each period in which the item is on
            // screen is recorded through ZXBUtils.
            ZXBUtils.recordEvent(item, EventType.COME_IN);
        }
        mWebView.onResume();
    }

    private void findView() {
        mWebView = (TRSWebView) findViewById(R.id.trs_web_view);
        progress = (ProgressBar) findViewById(R.id.progress);
        mCommentView = (CommentView) findViewById(R.id.layout_comments);
        iv_font = findViewById(R.id.iv_font);
        iv_share = findViewById(R.id.iv_share);
        iv_font.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Callbacks from the speech helper; showWebView posts to the UI thread and skips the
        // change once the activity is destroyed.
        mReadNewsVoiceUtil.setOnVoiceListener(new ReadNewsVoiceUtil.VoiceListener() {
            @Override
            public void showVoiceButton(boolean isSpeaking) {

            }

            @Override
            public void showWebView() {
                runOnUiThread(() -> {
                    if (!WebViewActivity.this.isDestroyed())
                        mWebView.setVisibility(View.VISIBLE);
                });
            }


            @Override
            public void onComplete() {
                // After reading finishes, the helper is reset and Mobile is informed.
                mReadNewsVoiceUtil.reset();
                mobile.onVoiceCompelete();
            }
        });
    }

    /**
     * Registers the two script bridges, "JSObject" and "mobile", that the injected scripts call,
     * turns caching off and sets text zoom from the stored level.
     */
    private void setWebViewOption() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        jsObject = new JSObject(this);
        jsObject.setScanListener(new YBScanListener(this));
        mWebView.setJsObject(jsObject);
        // The name "JSObject" matches window.JSObject, which every injected script in this class
        // calls.
        mWebView.addJavascriptInterface(jsObject, "JSObject");
        mobile = new Mobile(this, mReadNewsVoiceUtil, mWebView);
        mWebView.addJavascriptInterface(mobile, "mobile");
        TRSWebView.setWebContentsDebuggingEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        File cache = getApplicationContext().getCacheDir();
        if (cache != null) {
            webSettings.setAppCachePath(cache.getAbsolutePath());
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(0L);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Appends a marker to the default user agent with no separator.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "SuiNingApp");
        webSettings.setBlockNetworkImage(false);
        // With app cache off and cache mode LOAD_NO_CACHE, pages are always fetched from the
        // network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Applies the stored level at setup; for example, level 2 gives a text zoom of 125.
        mWebView.getSettings().setTextZoom(getFontSize(
                SettingUtil.getCurrentFontSize(this)));

        mWebView.setWebViewClient(new TRSWebViewClient());
        mWebView.setWebChromeClient(new TRSWebChromeClient());
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(webSettings.getMixedContentMode());
        }
    }

    /**
     * Maps a level to a percentage; any value outside 1 to 4 falls into the default branch and
     * gives 100.
     */
    private int getFontSize(int size) {
        switch (size) {
            default:
            case 1:
                return TEXT_SIZE_SMALL;
            case 2:
                return TEXT_SIZE_MEDIUM;
            case 3:
                return TEXT_SIZE_BIG;
            case 4:
                return TEXT_SIZE_BIGER;
        }
    }


    /**
     * Builds a new dialog with fresh radio buttons on each call. The button matching the stored
     * level is checked before the listener is attached, so opening the dialog does not change the
     * size.
     */
    private void showFontSizeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_select_font, null, false);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_font);
        for (int i = 0; i < mFontSizeList.size(); i++) {
            String name = mFontSizeList.get(i);
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(name);
            radioButton.setButtonDrawable(R.drawable.selector_rb_font);
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtil.dip2px(this, 40)));
            radioGroup.addView(radioButton);
            // Compares each label with getCurrentSize, which returns one of the same four labels
            // as mFontSizeList.
            if (name.equals(getCurrentSize())) {
                ((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
            }
        }
        radioGroup.setOnCheckedChangeListener(new FontSizeSelectListener());

        mFontSizeDialog =
                new MaterialDialog.Builder(this)
                        .customView(view, true)
                        .backgroundColor(getResources().getColor(R.color.common_bg_light))
                        .build();
        mFontSizeDialog.show();
    }

    /**
     * Reverse of the label list; an unknown level shows as the smallest label.
     */
    private String getCurrentSize() {
        switch (SettingUtil.getCurrentFontSize(this)) {
            default:
            case 1:
                return "小";
            case 2:
                return "中";
            case 3:
                return "大";
            case 4:
                return "特大";
        }
    }

    /**
     * Maps the chosen label back to its level, stores and applies it, then closes the dialog; a
     * label that matches none falls back to level 1.
     */
    private class FontSizeSelectListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            String checkName = ((RadioButton) group.findViewById(checkedId)).getText().toString();
            switch (checkName) {
                case "小":
                    setFontSize(1);
                    break;
                case "中":
                    setFontSize(2);
                    break;
                case "大":
                    setFontSize(3);
                    break;
                case "特大":
                    setFontSize(4);
                    break;
                default:
                    setFontSize(1);
            }
            mFontSizeDialog.dismiss();
        }
    }

    /**
     * Steps one level up; level 4 or any other value is left unchanged.
     */
    private void toLargeSize(int size) {
        switch (size) {
            case 1:
                setFontSize(2);
                break;
            case 2:
                setFontSize(3);
                break;
            case 3:
                setFontSize(4);
                break;
        }
    }

    /**
     * Steps one level down; level 1 or any other value is left unchanged.
     */
    private void toSmallSize(int size) {
        switch (size) {
            case 2:
                setFontSize(1);
                break;
            case 3:
                setFontSize(2);
                break;
            case 4:
                setFontSize(3);
                break;
        }
    }

    /**
     * Stores the level, then reads it back before applying it, so the zoom always matches what
     * SettingUtil returns.
     */
    private void setFontSize(int size) {
        SettingUtil.setCurrentFontSize(this, size);
        mWebView.getSettings().setTextZoom(getFontSize(SettingUtil.getCurrentFontSize(this)));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the web view and speech; onResume resumes speech only from this paused state.
        mWebView.onPause();
        mReadNewsVoiceUtil.pauseSpeak();
        if (item != null) {
            ZXBUtils.recordEvent(item, EventType.LEAVE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReadNewsVoiceUtil.destroySpeak();
        // The web view is detached from its parent before it is destroyed, so the destroyed view
        // is no longer part of the layout.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        progress = null;
        mCommentView = null;
        mReadNewsVoiceUtil = null;
        System.gc();
    }

    /**
     * Decides what the comment bar shows for a finished URL: the original item directly, or a
     * record fetched from a JSON file whose name comes from the URL. A fetch error hides comments
     * and shows the share button instead.
     */
    private void loadCommend(String url) {
        if (item.getUrl().equals(url)) {
            mCommentView.setNewsItem(item);
            isThirdWebUrl(false);
        } else {
            shareUrl = url;
            // Replaces everything from the last dot onward; for example, ".../a/123.html" becomes
            // ".../a/123_tj.json".
            String commentUrl = url.substring(0, url.lastIndexOf("."));
            commentUrl += "_tj.json";
            // Fetched on an io thread and delivered on the main thread, because the callbacks
            // change views; the subscription is added to mCompositeSubscription.
            Subscription subscription = TRSHttpUtil.getInstance().loadString(commentUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new HttpSubscriber<String>() {
                        @Override
                        public void _onError(RuntimeException e) {
                            e.printStackTrace();
                            isThirdWebUrl(true);
                        }

                        @Override
                        public void onNext(String s) {
                            // The "response" field of the body holds a news list; its first entry
                            // becomes the comment bar's item and comments are shown.
                            String news = "";
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                news = jsonObject.getString("response");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(TRSNewsItem.class, new ItemJsonDeserializer<>())
                                    .create();
                            TRSOldNews entry = gson.fromJson(news, TRSOldNews.class);
                            mCommentView.setNewsItem(entry.datas.get(0));
                            isThirdWebUrl(false);
                        }
                    });
            mCompositeSubscription.add(subscription);
        }
    }

    /**
     * 第三方链接
     *
     * @param isShowShare
     */
    private void isThirdWebUrl(boolean isShowShare) {
        // True switches to share mode, with share visible and font and comments hidden; false
        // restores font and comments and hides share.
        if (isShowShare) {
            iv_font.setVisibility(View.GONE);
            iv_share.setVisibility(View.VISIBLE);
            mCommentView.setVisibility(View.GONE);
        } else {
            iv_share.setVisibility(View.GONE);
            iv_font.setVisibility(View.VISIBLE);
            mCommentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reset in onPageStarted and set by addJS, so the scripts are injected at most once per page
     * load.
     */
    boolean addJS = false;

    /**
     * add js
     */
    private void addJS() {
        if (addJS) {
            return;
        }
        addJS = true;
        // Injection order is element removal, the image script, the page text read, then the voice
        // script; readWebText gets an empty string when the element is missing.
        mWebView.evaluateJavascript(" var adDiv = document.getElementById(\"xz\");\n" +
                " if(adDiv!=null){\n" +
                "    adDiv.parentNode.removeChild(adDiv);\n" +
                " }\n" +
                "window.JSObject.showWebView();\n", null);
        mWebView.evaluateJavascript(ADD_IMG_JS, null);
        mWebView.evaluateJavascript("var content = document.getElementById('mian_FocusPic');" +
                "if (content!=null){\n" +
                "window.JSObject.readWebText(content.innerText);\n" +
                "}else{\n" +
                "window.JSObject.readWebText(\"\");\n" +
                "}", null);

        mWebView.evaluateJavascript(VOICE_JS, null);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web history and sets goBack, so the page reached has its
        // comments loaded again; only with no history does the activity close.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            goBack = true;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    goBack = true;
                } else {
                    finish();
                }
                break;
            case R.id.iv_font:
                showFontSizeDialog();
                break;
            case R.id.iv_share:
                // shareTitle is passed as both title and text; the URL is whatever loadCommend
                // last stored.
                ShareUtil.showShare(this, shareTitle, shareTitle,
                        jsObject.getImageUrl(), shareUrl, "");
                break;
        }
    }

    /**
     * Layout resource for this activity, returned to the base class.
     */
    @Override
    protected int setContentLayout() {
        return R.layout.prj_activity_web_view;
    }
}
