/*
 * Handles the three scan callbacks from JSObject: a non-cancelable progress dialog while scanning,
 * then a dialog with the result. A successful result that starts with "http" in any letter case is
 * offered as a link and opened in NormalWebViewActivity on confirm.
 */
package com.nordato.insuining.app.utils.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nordato.insuining.app.JSObject;
import com.nordato.insuining.app.activity.NormalWebViewActivity;

public class YBScanListener implements JSObject.ScanListener {
    Context ctx;
    ProgressDialog scanDialog;


    public YBScanListener(Context ctx){
        this.ctx = ctx;
    }

    @Override
    public void onScanStart() {
        // The progress dialog is built once and reused for later scans from the same listener.
        if(scanDialog==null){
            scanDialog = new ProgressDialog(ctx);
            scanDialog.setMessage("正在识别");
            scanDialog.setCancelable(false);
        }
        scanDialog.show();
    }

    @Override
    public void onScanFailed(String resultContent) {
        if(scanDialog!=null)
            scanDialog.dismiss();
        new MaterialDialog.Builder(ctx)
                .title("识别失败")
                .content(resultContent)
                .positiveText("确定")
                .onPositive((dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onScanSuccess(String resultContent) {
        if(scanDialog!=null)
            scanDialog.dismiss();
        boolean isLink = false;
        String content = resultContent;
        if(!TextUtils.isEmpty(resultContent)&&resultContent.toLowerCase().startsWith("http")){
            content = "是否跳转到链接:"+resultContent;
            isLink = true;
        }
        // The positive-button lambda needs an effectively final copy of isLink.
        final boolean openLink = isLink;
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(ctx)
                .title("识别成功")
                .content(content);
           dialog .positiveText(isLink?"立即跳转":"确定")
                    .negativeText("取消")
                    .onPositive((dialog1, which) -> {
                        dialog1.dismiss();
                        if(openLink){
                            NormalWebViewActivity.openActivity(ctx,resultContent,"",false);
                        }
                    })
                    .onNegative((dialog1, which) -> dialog1.dismiss()).show();
    }
}
