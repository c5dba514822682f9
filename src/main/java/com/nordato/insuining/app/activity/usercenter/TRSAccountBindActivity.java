/*
 * Shows one checkbox each for WeChat, QQ and Sina Weibo, checked when ShareSDK holds a valid
 * authorization for that platform. Tapping a box revokes an existing authorization or starts a new
 * one. The SDK is initialised in onCreate before any platform lookup, and the boxes are re-read
 * from the SDK on every resume.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.nordato.insuining.R;
import com.nordato.insuining.library.activity.TRSFragmentActivity;

public class TRSAccountBindActivity extends TRSFragmentActivity implements View.OnClickListener {

    private CheckBox mCbxWeixin;
    private CheckBox mCbxQQ;
    private CheckBox mCbxSina;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done in onCreate so it comes before the getPlatform lookups that onResume triggers
        // through loadInfo.
        ShareSDK.initSDK(this);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the boxes on every resume rather than once, so authorization changes made while
        // the screen was away show up when it returns.
        loadInfo();
    }


    @Override
    protected int setContentLayout() {
        return R.layout.prj_activity_account_bind;
    }

    @Override
    public String setTitle() {
        return "绑定管理";
    }

    private void initView() {
        mCbxWeixin = (CheckBox) findViewById(R.id.cbx_weixin);
        mCbxQQ = (CheckBox) findViewById(R.id.cbx_qq);
        mCbxSina = (CheckBox) findViewById(R.id.cbx_sina);
    }

    private void loadInfo() {
        mCbxWeixin.setChecked(ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
        mCbxWeixin.setOnClickListener(this);

        mCbxQQ.setChecked(ShareSDK.getPlatform(QQ.NAME).isAuthValid());
        mCbxQQ.setOnClickListener(this);

        mCbxSina.setChecked(ShareSDK.getPlatform(SinaWeibo.NAME).isAuthValid());
        mCbxSina.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cbx_weixin:
                togglePlatform(Wechat.NAME);
                break;

            case R.id.cbx_qq:
                togglePlatform(QQ.NAME);
                break;

            case R.id.cbx_sina:
                togglePlatform(SinaWeibo.NAME);
                break;
        }

    }

    private void togglePlatform(String name) {
        // The choice follows the platform's live auth state, not the checkbox state: a valid
        // authorization is removed with removeAccount(true), otherwise authorize() is started.
        if (ShareSDK.getPlatform(name).isAuthValid()) {
            ShareSDK.getPlatform(name).removeAccount(true);
        } else {
            ShareSDK.getPlatform(name).authorize();
        }
    }
}
