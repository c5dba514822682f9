/*
 * Adds a search action for selected page text to the SDK's WebView. Selected text reaches Java
 * through the JSInterface bridge, whose callback stores it in lastKeyWords. getSelectedData runs a
 * script loaded from a raw resource and, when asked to search, also calls the bridge's search,
 * which opens an ACTION_VIEW web search for that keyword. The action appears in two places: as a
 * "搜索" item in the system ActionMode menu, and as a button injected into the SDK's long-press copy
 * popup. That button is found by child index one second after the popup opens and is checked again
 * on every global layout.
 */
package com.nordato.insuining.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordato.insuining.R;
import com.nordato.insuining.app.JSObject;
import com.nordato.insuining.library.application.TRSApplication;
import com.nordato.insuining.library.util.FileUtil;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.util.Map;

public class TRSWebView extends WebView {

    // 缓存的搜索关键字
    String lastKeyWords = "";
    ActionMode mActionMode;
    private static final String TAG = TRSWebView.class.getSimpleName();
    private JSObject jsObject;

    private ViewGroup mMenuLayout;
    private View LastMenuLayout = null;
    private WindowManager windowManager;

    /**
     * On each layout pass of the popup's button row, it caches the selection without searching and
     * re-adds the button if the row was rebuilt; addSearchButton's id check prevents duplicates.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onPreDrawListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Log.i("zzz", "OnPreDrawListener");
            // 用js提前缓存数据
            getSelectedData(false);
            // 添加按钮
            addSearchButton(mMenuLayout);
        }
    };
    /**
     * Read once when the class loads; on IOException the trace is printed and the field keeps its
     * default null.
     */
    static String GET_TEXT_JS;

    static {
        try {
            GET_TEXT_JS = FileUtil.getString(TRSApplication.app(), "raw://get_text");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public TRSWebView(Context context) {
        this(context, null);
    }

    public TRSWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TRSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, false);
    }

    public TRSWebView(Context context, AttributeSet attrs, int defStyleAttr,
                      boolean privateBrowsing) {
        this(context, attrs, defStyleAttr, null, privateBrowsing);

    }

    /**
     * All the shorter constructors chain here. The bridge is registered under the name
     * JSInterface, the name that getSelectedData's appended call uses.
     */
    public TRSWebView(Context context, AttributeSet attrs, int defStyleAttr,
                      Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {

        super(context, attrs, defStyleAttr, javaScriptInterfaces, privateBrowsing);
        addJavascriptInterface(new ActionSelectInterface(), "JSInterface");
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getHitTestResult();
                getSelectedData(false);

                // Returning false leaves the long click unconsumed, so other handling still runs;
                // the script above caches the current selection first.
                return false;
            }
        });

        setWebViewClientExtension(new TRSWebViewClientExtension() {

            @Override
            public boolean onShowLongClickPopupMenu() {

                // Returns true at once, and reads the views 1000 ms later: child 0 of this view,
                // its child 0 (the popup FrameLayout), then that child's child 0 (the button row).
                // Only the first lookup is null-checked, so the casts require exactly this
                // structure.
                Log.i("zzz", "onShowLongClickPopupMenu childCount=" + ((ViewGroup) getChildAt(0)).getChildCount());
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup webViewExtension = (ViewGroup) getChildAt(0);
                        if (webViewExtension == null) return;
                        FrameLayout contextClipboardPopup = (FrameLayout) webViewExtension.getChildAt(0);

                        mMenuLayout = (ViewGroup) contextClipboardPopup.getChildAt(0);
                        addSearchButton(mMenuLayout);
                        // Removing the listener before adding it keeps at most one registration
                        // when the popup is shown again.
                        mMenuLayout.getViewTreeObserver().removeOnGlobalLayoutListener(onPreDrawListener);
                        mMenuLayout.getViewTreeObserver().addOnGlobalLayoutListener(onPreDrawListener);
                    }
                }, 1000);
                return true;
            }
        });
    }

    public void setJsObject(JSObject jsObject) {
        this.jsObject = jsObject;
    }

    /**
     * Expects child 1 of the row to be a View used as a style template and child 2 to be a
     * TextView with a StateListDrawable background. Returns early if the search id is already
     * present or child 1 is absent.
     */
    private void addSearchButton(ViewGroup menuLayout) {
        if (menuLayout.findViewById(R.id.trs_web_view_search) != null) return;
        ViewGroup webViewExtension = (ViewGroup) getChildAt(0);
        FrameLayout contextClipboardPopup = (FrameLayout) webViewExtension.getChildAt(0);

        View mWebviewClipboardCopyBtn = menuLayout.getChildAt(1);
        if (mWebviewClipboardCopyBtn == null) return;
        // This plain View copies child 1's background and params and is appended before the
        // button, so it sits between select-all and search.
        View newLayout = new View(this.getContext());
        newLayout.setTag(TAG);
        newLayout.setBackground(mWebviewClipboardCopyBtn.getBackground());
        newLayout.setLayoutParams(mWebviewClipboardCopyBtn.getLayoutParams());
        menuLayout.addView(newLayout);

        TextView mWebviewClipboardCopyText = (TextView) menuLayout.getChildAt(0);
        TextView mWebviewClipboardSelectAllBtn = (TextView) menuLayout.getChildAt(2);


        TextView mWebviewClipboardSearchBtn = new TextView(this.getContext());
        mWebviewClipboardSearchBtn.setId(R.id.trs_web_view_search);
        mWebviewClipboardSearchBtn.setText("搜索");
        mWebviewClipboardSearchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWebviewClipboardSelectAllBtn.getTextSize());
        mWebviewClipboardSearchBtn.setTextColor(mWebviewClipboardSelectAllBtn.getCurrentTextColor());

        Drawable background = mWebviewClipboardSelectAllBtn.getBackground();
        StateListDrawable stateListDrawable = (StateListDrawable) background;
        ConstantState constantState = stateListDrawable.getConstantState();
        // mutate() gives the copy its own state, so pressing search does not change the select-all
        // button's drawable.
        Drawable newDrawable = constantState.newDrawable().mutate();
        mWebviewClipboardSearchBtn.setBackground(newDrawable);


        LinearLayout.LayoutParams selectAllParams = (LinearLayout.LayoutParams) mWebviewClipboardSelectAllBtn.getLayoutParams();
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(selectAllParams.width, selectAllParams.height);
        searchParams.rightMargin = selectAllParams.rightMargin;

        //把全选按钮的rightMargin挪到搜索按钮上
        selectAllParams.rightMargin = 0;
        // 设置搜索在中间
        searchParams.gravity = Gravity.CENTER;

        mWebviewClipboardSelectAllBtn.setLayoutParams(selectAllParams);
        mWebviewClipboardSearchBtn.setLayoutParams(searchParams);
        mWebviewClipboardSearchBtn.setGravity(Gravity.CENTER);

        menuLayout.addView(mWebviewClipboardSearchBtn);

        // 给按钮添加点击事件
        mWebviewClipboardSearchBtn.setOnClickListener(v -> {
            // 1. 获取选择文本，并搜索
            getSelectedData(true);
            //模拟点击
            MotionEvent downEvent = MotionEvent.obtain(System.currentTimeMillis(),
                    System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0);
            // After the search starts, a synthetic down/up pair at (0,0), 100 ms apart, is
            // dispatched to this view.
            MotionEvent upEvent = MotionEvent.obtain(System.currentTimeMillis() + 100,
                    System.currentTimeMillis() + 100, MotionEvent.ACTION_UP, 0f, 0f, 0);
            dispatchTouchEvent(downEvent);
            dispatchTouchEvent(upEvent);
        });

        //判断兼容
        int newLayoutWidth = searchParams.width + mWebviewClipboardCopyBtn.getWidth();

        LastMenuLayout = menuLayout;

        // The popup is shifted left only if it stays on screen. With x 300, search width 120 and
        // child 1 width 2, the width is 122 and 300 − 122 > 0, so translationX becomes −122. At x
        // 100 the popup stays where it is.
        if (contextClipboardPopup.getX() - newLayoutWidth > 0) {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) contextClipboardPopup.getLayoutParams();
            contextClipboardPopup.setTranslationX(-newLayoutWidth);
            contextClipboardPopup.setLayoutParams(layoutParams);
        }

    }


    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return resolveActionMode(super.startActionMode(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return resolveActionMode(super.startActionMode(callback, type));
    }


    /**
     * The new item is the last one, so index size − 1 finds it; its listener searches and consumes
     * the click. A null mode is returned unchanged and clears mActionMode.
     */
    private ActionMode resolveActionMode(ActionMode actionMode) {
        if (actionMode != null) {
            Menu menu = actionMode.getMenu();
            mActionMode = actionMode;
            menu.add("搜索");

            MenuItem item = menu.getItem(menu.size() - 1);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    //js 获取选择到的文本
                    getSelectedData(true);
                    return true;
                }
            });

        }
        return mActionMode = actionMode;
    }


    /**
     * With search true, " JSInterface.search()" is appended, so the bridge search runs after the
     * script in the same evaluation. The result callback is null, so data returns only through the
     * bridge.
     */
    private void getSelectedData(boolean search) {

        String js = GET_TEXT_JS;
        if (search) js += " JSInterface.search()";

        evaluateJavascript(js, null);
    }

    /**
     * Only the titles 搜索 and 重新搜索 act. An empty or null keyword aborts both; for 重新搜索 a toast with
     * the hit-test extra is shown instead.
     */
    private void onMenuClick(String title, String keyWords) {
        String search = "搜索";


        if (search.equals(title)) {
            if (TextUtils.isEmpty(keyWords)) {
                return;
            }
            search(keyWords);
        }


        String re_search = "重新搜索";
        if (re_search.equals(title)) {
            if (TextUtils.isEmpty(keyWords)) {
                HitTestResult hitTestResult = getHitTestResult();
                String extra = hitTestResult.getExtra();
                Toast.makeText(getContext(), "搜索出错 extra=" + extra, Toast.LENGTH_SHORT).show();
                return;
            }
            search(keyWords);
        }
    }

    private void search(String keyWords) {
        // Uri.encode percent-escapes the keyword, so "a b" becomes "a%20b".
        String url = "https://www.baidu.com/s?wd=" + Uri.encode(keyWords);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        getContext().startActivity(intent);
    }

    private class ActionSelectInterface {

        /**
         * menuType is ignored; only the text is kept.
         */
        @JavascriptInterface
        public void callback(String menuType, String text) {
            // The selected text becomes the keyword search() uses.
            lastKeyWords = text;
        }

        /**
         * Uses whatever callback stored last, so with no new callback the earlier keyword is
         * searched again.
         */
        @JavascriptInterface
        public void search() {
            TRSWebView.this.search(lastKeyWords);
        }
    }

}
