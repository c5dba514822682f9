/*
 * Base activity that applies the saved night-mode setting, dims the window with a translucent
 * black overlay in night mode, inflates the subclass's layout and wires an optional toolbar whose
 * home button finishes the activity. Subclasses supply the layout id and may override the no-arg
 * setTitle to give the toolbar title. Subscriptions added to the shared CompositeSubscription are
 * cancelled in onDestroy, and resume and pause are reported to MobclickAgent.
 */
package com.nordato.insuining.library.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.library.util.SettingUtil;
import com.umeng.analytics.MobclickAgent;

import rx.subscriptions.CompositeSubscription;

public abstract class TRSFragmentActivity extends AppCompatActivity {

    protected <T extends View> T $(int id) {
        return super.findViewById(id);
    }

    public String setTitle() {
        return "";
    }

    private TextView mTitle;
    protected View nightCover;

    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 获取 是否夜间模式
        getDelegate().setLocalNightMode(SettingUtil.getNightMode(this));
        // Night mode was set on the delegate before this call so creation already uses it;
        // initToolBar must follow setContentView because it looks up views in that layout.
        super.onCreate(savedInstanceState);
        setCoverView();
        setContentView(setContentLayout());
        initToolBar();
    }

    private void setCoverView() {
        if (SettingUtil.getNightMode(this) == AppCompatDelegate.MODE_NIGHT_YES){
            nightCover = new View(this);
            nightCover.setBackgroundColor(Color.parseColor("#000000"));
            nightCover.setClickable(false);
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            nightCover.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            decorView.addView(nightCover);
            // 0.4 × 255 truncates to 102, so the overlay becomes black at about 40% opacity,
            // replacing the opaque black set above.
            final int alpha = (int) (0.4 * 255);
            nightCover.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        }
    }

    protected abstract int setContentLayout() ;

    protected void initToolBar() {
        // Layouts without a tb_content view skip toolbar setup entirely.
        if ($(R.id.tb_content) == null){
            return;
        }
        Toolbar toolbar = $(R.id.tb_content);
        // 设置ToolBar显示标题
        mTitle = $(R.id.tv_title_content);
        mTitle.setText(setTitle());
        // 设置toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The toolbar's own title is hidden because the title is shown in the tv_title_content
            // TextView instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    public void setTitle(String title){
        mTitle.setText(title);
    }

    /**
     * 集中管理的 CompositeSubscription 在 onDestroy() 中统一取消订阅，
     * 避免每个 Subscription 都要单独取消
     * */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeSubscription.unsubscribe();
    }

    /**
     * 返回按钮 点击事件
     *
     * @param view 返回按钮
     */
    public void onBtnBackClick(View view) {
        finish();
    }

    /**
     * 监听 actionbar(toolbar) 的返回按钮 ，如果有它才有
     *
     * @param item 菜单
     * @return 是否消费事件 true消费事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Reports every menu item as consumed, not only the home button.
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
