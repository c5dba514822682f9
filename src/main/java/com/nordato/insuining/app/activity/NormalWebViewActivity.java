/*
 * Hosts an in-app browser on the smtt WebView. The launching intent supplies the URL, the title
 * and whether leaving should return to the main screen; initView reads these, wires the top bar
 * and loads the page. A JSObject bridge is attached to the page and attached again on every in-app
 * http navigation. After each page finishes, injected script reports the title and images to the
 * bridge and turns image taps into image viewing and long presses into code scanning. Scan results
 * come back through the ScanListener callbacks as dialogs, and file inputs are served by a system
 * image chooser whose result goes to the stored WebView callback.
 */
package com.nordato.insuining.app.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.nordato.insuining.R;
import com.nordato.insuining.app.JSObject;
import com.nordato.insuining.app.utils.Mobile;
import com.nordato.insuining.app.utils.ShareUtil;
import com.nordato.insuining.app.widget.TRSWebView;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.util.AppUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.Calendar;

/**
 * 内部浏览器
 *
 */
public class NormalWebViewActivity extends TRSFragmentActivity implements JSObject.ScanListener {
    /**
     * 显示标题头
     */
    public static String WEB_VIEW_TITLE = "title";
    /**
     * 显示的内容
     */
    public static String WEB_VIEW_URL = "url";
    /**
     * 返回时回到首页
     */
    public static String WEB_VIEW_TO_MAIN = "goHome";

    /**
     * Found in initView and destroyed and set to null in onDestroy, so nothing may touch it after
     * that.
     */
    private TRSWebView mWebView;
    /**
     * Starts from the intent title, then onReceivedTitle overwrites it with each page title;
     * share() reads it.
     */
    private String mTitle = "";
    /**
     * Starts from the intent URL, then onPageFinished overwrites it with each finished page, so
     * sharing always uses the page now shown.
     */
    private String mUrl = "";
    private ProgressBar progress;
    /**
     * Read with a default of false in initView, so it is non-null by the time doBackAction unboxes
     * it.
     */
    private Boolean goHome;
    private View top_holder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up right after super.onCreate, so the layout from setContentLayout
        // must be in place by then.
        initView();
        initTopbarColor();
    }

    /**
     * Both calendars start from the current time, so only month, day and time are overridden and
     * the window always falls in the current year. When now is inside it, both the toolbar and the
     * status strip get a red background; ImmersionBar then uses top_holder as the status bar area.
     */
    private void initTopbarColor() {
        top_holder = findViewById(R.id.top_holder);
        View tb_content = findViewById(R.id.tb_content);
        long lDate = System.currentTimeMillis();
        Calendar beginCal = Calendar.getInstance();
        beginCal.set(Calendar.MONTH, Calendar.SEPTEMBER);
        beginCal.set(Calendar.DAY_OF_MONTH, 24);
        beginCal.set(Calendar.HOUR_OF_DAY, 0);
        beginCal.set(Calendar.MINUTE, 0);
        beginCal.set(Calendar.SECOND, 0);
        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.MONTH, Calendar.OCTOBER);
        endCal.set(Calendar.DAY_OF_MONTH, 10);
        // With a lenient Calendar, hour 24 rolls over to 00:00 of the next day, so the end bound
        // covers the whole end day.
        endCal.set(Calendar.HOUR_OF_DAY, 24);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);

        // Both bounds are inclusive.
        if ((lDate >= beginCal.getTimeInMillis()) && (lDate <= endCal.getTimeInMillis())) {
            tb_content.setBackgroundResource(android.R.color.holo_red_dark);
            top_holder.setBackgroundResource(android.R.color.holo_red_dark);
        }

        ImmersionBar.with(this).statusBarView(top_holder).init();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_normal_web_view;
    }

    @Override
    public String setTitle() {
        // The toolbar text is set directly in initView from the intent, not through this hook.
        return "";
    }

    private ImageView ivBack;
/**
 * Created in setWebViewOption; share() calls it, which works because initView runs that setup
 * before any click can happen.
 */
private JSObject jsObject;
    private Mobile mobile;
    private void initView() {
        // These locals shadow the fields and are then copied into them; a missing extra leaves
        // both fields null.
        String mUrl = getIntent().getStringExtra(WEB_VIEW_URL);
        String mTitle = getIntent().getStringExtra(WEB_VIEW_TITLE);
        this.mUrl = mUrl;
        this.mTitle = mTitle;
        goHome = getIntent().getBooleanExtra(WEB_VIEW_TO_MAIN, false);
        TextView title = (TextView) findViewById(R.id.tv_title_content);
        title.setText(mTitle);

        progress = (ProgressBar) $(R.id.progress);

        mWebView = (TRSWebView) $(R.id.trs_web_view);
        TextView rightTxt = (TextView) findViewById(R.id.tv_top_right);
        rightTxt.setVisibility(View.VISIBLE);

        Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_top_share);
        BitmapDrawable shareBitmap = new BitmapDrawable(originBitmap);
        // setCompoundDrawables draws nothing for a drawable with empty bounds, so the bounds are
        // set to the bitmap size first.
        shareBitmap.setBounds(0, 0, originBitmap.getWidth(), originBitmap.getHeight());
        rightTxt.setCompoundDrawables(shareBitmap, null, null, null);
        rightTxt.setOnClickListener(v -> share());

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> back());

        // Settings, clients and bridge are installed before loadUrl, so the first page already has
        // them all.
        setWebViewOption();
        mWebView.loadUrl(mUrl);
    }

    /**
     * Steps back through web history only; with no history it does nothing. After going back, the
     * arrow is hidden if no earlier page remains, and onPageFinished shows it again once history
     * grows.
     */
    private void back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();

            if (!mWebView.canGoBack()) {
                ivBack.setVisibility(View.GONE);
            }
        }
    }

    private void share() {
        // The current page title is passed as both the share title and the text, with the bridge's
        // image URL and the current page URL.
        ShareUtil.showShare(NormalWebViewActivity.this, mTitle, mTitle, jsObject.getImageUrl(), mUrl
      );
    }

    private void setWebViewOption() {
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        File appCacheDir = this.getApplicationContext().getCacheDir();
        if (appCacheDir != null) {
            String cacheDir = appCacheDir.getAbsolutePath();
            mWebView.getSettings().setAppCachePath(cacheDir);
        }
        // Network types 3 and 4 use LOAD_DEFAULT. Every other value prefers a cached copy, even a
        // stale one, before going to the network.
        int netWorkType = AppUtil.getNetWorkType(this);
        if (netWorkType != 3 && netWorkType != 4) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // 让WebView能够执行javaScript
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);

        String userAgent = mWebView.getSettings().getUserAgentString();
        // Appends a fixed app marker straight onto the default user agent string.
        mWebView.getSettings().setUserAgentString(userAgent + "SuiNingApp");
        mWebView.setWebViewClient(new TRSWebViewClient());
        mWebView.setWebChromeClient(new TRSWebChromeClient());
        mobile = new Mobile(this, null, null);
        jsObject=new JSObject(this);
        // Registering this activity is what routes the scan callbacks below back here.
        jsObject.setScanListener(this);
        jsObject.bridge(mWebView, mUrl, mobile);
        if (Build.VERSION.SDK_INT >= 21) {
            //注意是x5的这个类
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setMixedContentMode(webSettings.getMixedContentMode());
        }

    }

    /**
     * Created once on first use and reused. It is not cancelable, so it stays on screen until
     * onScanFailed or onScanSuccess dismisses it.
     */
    ProgressDialog scanDialog;
    @Override
    public void onScanStart() {
        if(scanDialog==null){
            scanDialog=new ProgressDialog(this);
            scanDialog.setMessage("正在识别");
            scanDialog.setCancelable(false);
        }
        scanDialog.show();
    }

    @Override
    public void onScanFailed(String error) {
        if(scanDialog!=null){
            scanDialog.dismiss();
        }
        new MaterialDialog.Builder(this).title("识别失败").content(error).positiveText("确定").onPositive((dialog, which) -> dialog.dismiss()).show();
    }

    @Override
    public void onScanSuccess(final String data) {
        if(scanDialog!=null){
            scanDialog.dismiss();
        }

        boolean openLink=false;
        String content=data;
        if(!TextUtils.isEmpty(data)&&data.toLowerCase().startsWith("http")){
            content="是否跳转到链接:"+data;
            openLink=true;
        }
        // The flag is copied into a final local so the positive-button lambda can read it.
        final boolean jump=openLink;
        new MaterialDialog.Builder(this).title("识别成功").content(content)
                .positiveText(openLink?"立即跳转":"确定").negativeText("取消").onPositive((dialog, which) -> {
            dialog.dismiss();
            if(jump){
                openActivity(NormalWebViewActivity.this, data,"",false);
            }
        }).onNegative((dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Keeps every navigation inside this view and injects the page scripts after each load.
     */
    private class TRSWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http")) {
                jsObject.bridge(view, url, mobile);
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {
            // Load errors are only logged; nothing is shown to the user.
            Log.d("webview", "onReceivedError:url " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load rather than proceeding.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {

            // Removes the element with id "xz" if it exists, then, in the same evaluation, calls
            // the bridge's showWebView.
            final String js = " var adDiv = document.getElementById(\"xz\");\n" +
                    " if(adDiv!=null){\n" +
                    "    adDiv.parentNode.removeChild(adDiv);\n" +
                    " }\n";

            mWebView.evaluateJavascript(js+"window.JSObject.showWebView();\n", null);


            // Sends document.title and every img src to the bridge, skipping images with id
            // icon_voice. touchstart remembers the src and schedules longPress after 500 ms.
            // touchmove cancels the timer and zeroes it. touchend clears the timer and, if the id
            // is still nonzero, treats the touch as a tap. For example, lifting after 200 ms
            // leaves a nonzero id, so openImageInWeb runs. Holding for 600 ms lets longPress zero
            // the id and call scanCode, so lifting the finger opens nothing.
            final String jsData="   if(typeof JSObject!=\"undefined\"){\n" +
                    "    JSObject.addTitle(document.title);\n" +
                    "}\n" +
                    "var timeOutEvent=0;\n" +
                    "var imageUrl=\"\";\n" +
                    " var objs = document.getElementsByTagName(\"img\");\n" +
                    " for(var i=0; i<objs.length; i++) {\n" +
                    "   \tvar img=objs[i];\n" +
                    "\t var idOfElement = img.getAttribute('id');// 去除语音播放按钮上的点击事件\n" +
                    " if(idOfElement=='icon_voice'){continue;} \n" +
                    "   if(typeof JSObject!=\"undefined\"){\n" +
                    "    \tJSObject.addImage(img.src);\n" +
                    "   \t}\n" +
                    "\n" +
                    "   \t  \t//清除之前设置的，防止重复设置\n" +
                    "      \t   img.removeEventListener('touchstart',touchstart)\n" +
                    "        \timg.removeEventListener('touchmove',touchmove)\n" +
                    "            img.removeEventListener('touchend',touchend)\n" +
                    "\n" +
                    "         //注册事件\n" +
                    "        img.addEventListener('touchstart',touchstart)\n" +
                    "    \timg.addEventListener('touchmove',touchmove)\n" +
                    "        img.addEventListener('touchend',touchend)\n" +
                    "    }\n" +
                    "\n" +
                    "\n" +
                    "    function touchstart(e){\n" +
                    "    console.log(\"touchstart\");\n" +
                    "           timeOutEvent = setTimeout(\"longPress()\",500);\n" +
                    "         imageUrl=this.src;\n" +
                    "     }\n" +
                    "\n" +
                    "     function touchmove(e){\n" +
                    "         console.log(\"touchmove\");\n" +
                    "         clearTimeout(timeOutEvent);\n" +
                    "          timeOutEvent = 0;\n" +
                    "     }\n" +
                    "\n" +
                    "     function touchend(e){\n" +
                    "              console.log(\"touchend timeOutEvent=\"+timeOutEvent);\n" +
                    "         clearTimeout(timeOutEvent);\n" +
                    "                 console.log(\"touchend clearTimeOut timeOutEvent=\"+timeOutEvent+\" JSObject=\"+JSObject);\n" +
                    "                    if(timeOutEvent!=0){\n" +
                    "                     \n" +
                    "                                    console.log(\"touchend openImageInWeb url=\"+imageUrl);\n" +
                    "                           JSObject.openImageInWeb(imageUrl);\n" +
                    "                       \n" +
                    "\n" +
                    "                    }\n" +
                    "        return false;\n" +
                    "     }\n" +
                    " function longPress(){\n" +
                    "     timeOutEvent = 0;\n" +
                    "    if(typeof JSObject!=\"undefined\"){\n" +
                    "         JSObject.scanCode(imageUrl);\n" +
                    "     }\n" +
                    " }\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "";
            mWebView.evaluateJavascript(jsData, null);
            Log.i("zzz","onPageFinished s="+url);
            // The back arrow is shown only while the view has history to go back to.
            if (mWebView.canGoBack()) {
                ivBack.setVisibility(View.VISIBLE);
            } else {
                ivBack.setVisibility(View.GONE);
            }

            mUrl = url;
        }
    }

    /**
     * Pending chooser callbacks: the single-Uri one comes from the openFileChooser overloads, the
     * array one from onShowFileChooser. Each is cleared after its result is delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Matches the chooser result in onActivityResult against the request made in
     * openImageChooserActivity.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    private class TRSWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar stays visible while loading is below 100 and is hidden once loading reaches
            // 100.
            if (newProgress < 100) {
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(newProgress);
            } else {
                progress.setProgress(newProgress);
                progress.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String file) {
            // Only the title used for sharing changes; the toolbar text keeps the intent title.
            mTitle = file;
        }

        /**
         * All three openFileChooser overloads store the single-Uri callback and open the same
         * image chooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = uploadMsg;
            openImageChooserActivity();
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            doBackAction();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        doBackAction();
    }

    private void doBackAction() {
        // With goHome set, MainActivity is started in a new task before this screen finishes;
        // otherwise the screen just finishes.
        if (goHome) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Launcher that packs the URL, title and goHome flag under the extra keys that initView reads.
     */
    public static void openActivity(Context context, String url, String title, boolean goHome) {
        Intent intent = new Intent(context, NormalWebViewActivity.class);
        intent.putExtra(WEB_VIEW_URL, url);
        intent.putExtra(WEB_VIEW_TITLE, title);
        intent.putExtra(WEB_VIEW_TO_MAIN, goHome);
        context.startActivity(intent);
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // Asks for any openable image; the pick returns to onActivityResult under
        // FILE_CHOOSER_RESULT_CODE.
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Returns early when no callback is waiting, for example a result that arrives after
            // both have been cleared.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // Null when the chooser was cancelled or returned no intent.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            // The array callback takes priority when both callbacks are set.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // If the user cancels, null is delivered. Otherwise each ClipData item becomes one Uri;
        // three picked items, for example, give three Uris. A non-null data string then replaces
        // that array with a single Uri, so it wins when both are present.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared so a later chooser result cannot reach this spent callback.
        uploadMessageAboveL = null;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The view is paused before its timers; onResume restores them in the reverse order.
        mWebView.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.resumeTimers();
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before super.onDestroy and the field set to null, so later
        // lifecycle code must not use mWebView.
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }
}
