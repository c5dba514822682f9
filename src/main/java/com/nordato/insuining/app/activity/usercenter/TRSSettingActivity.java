/*
 * Builds a settings screen where each row reads a stored preference when the screen is created and
 * writes it back when it changes. The rows cover font size, Wi-Fi-only image loading, push on/off,
 * night mode, cache size and clearing, and the app version with an update check. initView fills
 * every control from SettingUtil or JPushInterface and attaches the listeners, and clicks on the
 * font, cache and version rows go through onClick. Font size is stored as an integer from 1 to 4
 * but shown as one of four labels, so the labels in mFontSizeList, the switch in initView and the
 * switch in FontSizeSelectListener must stay in step. Font and night-mode changes also set a
 * "changed" flag through SettingUtil.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nordato.insuining.R;
import com.nordato.insuining.app.widget.BadgeView;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.util.AppUtil;
import com.nordato.insuining.library.util.SettingUtil;
import com.nordato.insuining.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TRSSettingActivity extends TRSFragmentActivity  implements View.OnClickListener {
    private TextView txt_font_size;
    private TextView txt_cache_count;
    /**
     * Display labels in ascending order: index i stands for stored size i + 1. The same strings
     * are matched literally in FontSizeSelectListener and against txt_font_size in
     * showFontSizeDialog.
     */
    private List<String> mFontSizeList;
    /**
     * Holds the open picker so FontSizeSelectListener can dismiss it after a choice. It is
     * reassigned each time the dialog is shown.
     */
    private MaterialDialog mFontSizeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.prj_activity_setting;
    }

    @Override
    public String setTitle() {
        return "系统设置";
    }

    private void initView() {
        mFontSizeList = new ArrayList<String>();
        mFontSizeList.add("小");
        mFontSizeList.add("中");
        mFontSizeList.add("大");
        mFontSizeList.add("特大");

        txt_font_size = (TextView) findViewById(R.id.txt_font_size_value);
        final int currentFontSize = SettingUtil.getCurrentFontSize(this);
        // Maps the stored size to its label; for example, 3 shows the third label. A value outside
        // 1..4 leaves the layout's own text, and then no radio button is preselected when the
        // dialog opens.
        switch (currentFontSize) {
            case 1:
                txt_font_size.setText("小");
                break;
            case 2:
                txt_font_size.setText("中");
                break;
            case 3:
                txt_font_size.setText("大");
                break;
            case 4:
                txt_font_size.setText("特大");
                break;
        }
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_font_size);
        layout.setOnClickListener(this);

        //WiFi加载图片
        CheckBox cbx_wifi = (CheckBox) findViewById(R.id.cbx_wifi);
        cbx_wifi.setChecked(SettingUtil.getOnlyWifiLoadImg(this));
        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back again.
        cbx_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingUtil.setOnlyWifiLoadImg(TRSSettingActivity.this, true);
                } else {
                    SettingUtil.setOnlyWifiLoadImg(TRSSettingActivity.this, false);
                }
            }
        });

        //推送开关
        CheckBox cbx_push = (CheckBox) findViewById(R.id.cbx_push);
        // The switch shows whether push is running. Off calls stopPush and on calls resumePush,
        // both on the application context.
        cbx_push.setChecked(!JPushInterface.isPushStopped(getApplicationContext()));
        cbx_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JPushInterface.resumePush(TRSSettingActivity.this.getApplicationContext());
                } else {
                    JPushInterface.stopPush(TRSSettingActivity.this.getApplicationContext());
                }
            }
        });

        //日间/夜间模式
        CheckBox cbx_daynight = (CheckBox) findViewById(R.id.cbx_daynight);
        // The box is checked only when the stored mode equals MODE_NIGHT_YES. Any other stored
        // value shows unchecked.
        cbx_daynight.setChecked(SettingUtil.getNightMode(this) == AppCompatDelegate.MODE_NIGHT_YES);
        cbx_daynight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeDayNight(TRSSettingActivity.this, isChecked);
            }
        });

        //缓存
        txt_cache_count = (TextView) findViewById(R.id.txt_cache_count);
        // The size arrives through the listener rather than as a return value, so the label keeps
        // its layout text until onResult runs with the byte count to format.
        SettingUtil.countDirSizeTask(new SettingUtil.CountDirSizeListener() {
            @Override
            public void onResult(long value) {
                txt_cache_count.setText(SettingUtil.formatFileSize(value));
            }
        });

        TextView txt_version = (TextView) findViewById(R.id.tv_version);
        txt_version.setText(String.format("当前版本: v %s", SettingUtil.getVersionName(this)));
        RelativeLayout rl_version = (RelativeLayout)findViewById(R.id.rl_version);
        rl_version.setOnClickListener(this);
        // When checkUpdate returns true, a BadgeView reading "new" is attached to the version row.
        // Otherwise no badge is added.
        if(SettingUtil.checkUpdate(this)) {
            BadgeView hintView = new BadgeView(this);
            hintView.setTargetView(rl_version);
            hintView.setText("new");
            hintView.setBadgeMargin(0, 2, 90, 0);
        }
        RelativeLayout layout_cache = (RelativeLayout) findViewById(R.id.layout_cache);
        layout_cache.setOnClickListener(this);
    }

    /**
     * Applies the chosen mode to this activity through its AppCompatDelegate and persists the same
     * constant, so initView can restore the checkbox next time. It then raises the
     * night-mode-changed flag. A null context, or one that is not an AppCompatActivity, returns
     * before anything is applied or flagged.
     */
    private void changeDayNight(Context mContext, boolean dayNight) {
        if (mContext == null || !(mContext instanceof AppCompatActivity)) return;
        AppCompatDelegate delegate = ((AppCompatActivity) mContext).getDelegate();
        if (dayNight) {
            delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            SettingUtil.setNightMode(mContext, AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            SettingUtil.setNightMode(mContext, AppCompatDelegate.MODE_NIGHT_NO);
        }
        SettingUtil.setChangeNightMode(mContext, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_font_size:
                showFontSizeDialog();
                break;
            case R.id.layout_cache:
                //清除缓存
                SettingUtil.clearAppCache(new SettingUtil.ClearCacheListener() {
                    @Override
                    public void onResult() {
                        ToastUtil.getInstance().showToast("清除成功");
                        txt_cache_count.setText(R.string.no_cache);
                    }
                });
                break;
            case R.id.rl_version:
                // The toast is decided by SettingUtil.isNeedUpdate, read after the call, not by
                // the return value. When that field is true, nothing is shown from here.
                SettingUtil.checkUpdate(this);
                if(!SettingUtil.isNeedUpdate) {
                    ToastUtil.getInstance().showToast("当前版本为最新版本");
                }
                break;
        }
    }

    private void showFontSizeDialog() {
        // A fresh view and fresh radio buttons are built on every call, so nothing carries over
        // from an earlier dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.prj_layout_select_font, null, false);
        RadioGroup rg_font = (RadioGroup) view.findViewById(R.id.rg_font);
        //添加字体大小
        for (int i = 0; i < mFontSizeList.size(); i++) {
            String fontSize = mFontSizeList.get(i);
            RadioButton rbtn = new RadioButton(this);
            rbtn.setText(fontSize);
            rbtn.setButtonDrawable(R.drawable.prj_selector_rb_font);
            rbtn.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(this, 40.0F)));
            rg_font.addView(rbtn);
            // Preselects by comparing each label with the displayed text; for example, if
            // txt_font_size shows the second label, button i = 1 is checked. The change listener
            // is only attached after the loop, so this preselection does not save a size or close
            // the dialog.
            if (fontSize.equals(txt_font_size.getText().toString())) {
                ((RadioButton) rg_font.getChildAt(i)).setChecked(true);
            }

        }
        rg_font.setOnCheckedChangeListener(new FontSizeSelectListener());
        mFontSizeDialog = new MaterialDialog.Builder(this)
                .customView(view, true)
                .backgroundColor(getResources().getColor(R.color.common_bg_light))
                .build();
        mFontSizeDialog.show();
    }

    /**
     * Turns the picked label back into its stored integer (first label 1 through fourth label 4),
     * updates the display, closes the dialog and sets the font-changed flag. A label matching no
     * case still updates the text and flag but stores no size.
     */
    private class FontSizeSelectListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton mRbFont = (RadioButton) group.findViewById(checkedId);
            String fontSize = mRbFont.getText().toString();
            switch (fontSize) {
                case "小":                                           //小
                    SettingUtil.setCurrentFontSize(TRSSettingActivity.this, 1);
                    break;
                case "中":                                           //中
                    SettingUtil.setCurrentFontSize(TRSSettingActivity.this, 2);
                    break;
                case "大":                                           //大
                    SettingUtil.setCurrentFontSize(TRSSettingActivity.this, 3);
                    break;
                case "特大":                                           //特大
                    SettingUtil.setCurrentFontSize(TRSSettingActivity.this, 4);
                    break;
            }
            txt_font_size.setText(fontSize);
            mFontSizeDialog.dismiss();
            SettingUtil.setChangeFont(TRSSettingActivity.this, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this activity.
        finish();
    }
}
