/*
 * Base activity for upload screens. It looks up a text field, an ImageAdd widget and a radio group
 * in onCreate and lets the user attach up to nine images. onImageClick checks the remaining
 * capacity, then shows a bottom popup. onGalleryClick, onCameraClick and onCancelClick each
 * dismiss that popup first. Photos from either gallery or camera reach one shared callback, which
 * passes their paths to mImageAdd. The done menu item calls the subclass's uploadAllMessages.
 */
package com.nordato.insuining.app.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.nordato.insuining.R;
import com.nordato.insuining.app.widget.ImageAdd;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.gallery.GalleryUtil;
import com.nordato.insuining.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 上传类 Activity 的基类
 * 封装了 选择图片 和 处理菜单事件 操作
 *
 * 派生类需要实现的方法:
 * {@link #uploadAllMessages()} 上传选择内容
 * {@link #uploadImages()}  上传图片
 */
public abstract class BaseUploadActivity extends TRSFragmentActivity {

    /**
     * These views are found in onCreate after super.onCreate, so they stay null until then, and
     * the layout must contain the matching ids for the lookups to succeed.
     */
    protected EditText mContentEdit;
    protected ImageAdd mImageAdd;
    protected RadioGroup mRadioGroup;

    /* 图片选择框 */
    protected PopupWindow mImageChooseWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentEdit = (EditText) findViewById(R.id.et_content);
        mImageAdd = (ImageAdd) findViewById(R.id.imageadd);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_radiogroup);
    }

    public void onImageClick(View view) {
        // With nine images already selected, getCanSelectSize returns 0, so only a toast appears
        // and the popup is not shown.
        if (getCanSelectSize() == 0) {
            ToastUtil.getInstance().showToast("当前照片已经达到最大可选数量");
        } else {
            showImageChoosePopupWindow();
        }
    }

    public void onGalleryClick(View view) {
        mImageChooseWindow.dismiss();
        // Passes the remaining capacity as the gallery limit; with 3 images selected, at most 6
        // more can be picked.
        GalleryUtil.openTipGallery(this, callback, getCanSelectSize());
    }

    public void onCameraClick(View view) {
        mImageChooseWindow.dismiss();
        // The camera takes no count, but its result goes through the same callback as the gallery.
        GalleryUtil.openAvatarCamera(this, callback);
    }

    public void onCancelClick(View view) {
        mImageChooseWindow.dismiss();
    }

    // ====================== GalleryFinal Start ================================
    private GalleryFinal.OnHanlderResultCallback callback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {

            // A null or empty result adds nothing and shows a failure toast.
            if (resultList != null && resultList.size() > 0) {
                ArrayList<String> photoPaths = new ArrayList<String>();
                for (int i = 0; i < resultList.size(); i++) {
                    photoPaths.add(resultList.get(i).getPhotoPath());
                }
                mImageAdd.addImages(photoPaths);
            } else {
                ToastUtil.getInstance().showToast("图片选取失败");
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            ToastUtil.getInstance().showToast(errorMsg);
        }
    };


    /* 获取可选的最大图片个数 */
    private int getCanSelectSize() {
        // Nine is the fixed cap; with 4 selected this returns 5.
        return 9 - mImageAdd.getSelectedSize();
    }
    // ================================ GalleryFinal End ===============================

    // =================================== ChooseImageWindow Start ===========================
    private void showImageChoosePopupWindow() {
        // The popup is built once on first use and reused afterward.
        if (mImageChooseWindow == null) {
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.prj_pop_window_choose_image, null, false);
            mImageChooseWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set so touches outside the popup can dismiss it.
            mImageChooseWindow.setBackgroundDrawable(new BitmapDrawable());
            mImageChooseWindow.setOutsideTouchable(true);
            mImageChooseWindow.setFocusable(true);

            mImageChooseWindow.setAnimationStyle(R.style.choose_image_pop_window_anim_style);
            // Restores full window alpha however the popup closes, undoing the dimming applied
            // before showing.
            mImageChooseWindow.setOnDismissListener(() -> backgroundAlpha(1f));
        } else if (mImageChooseWindow.isShowing()) {
            mImageChooseWindow.dismiss();
            return;
        }
        // Dims the activity window to half opacity while the popup is visible.
        backgroundAlpha(0.5f);
        mImageChooseWindow.showAtLocation(findViewById(android.R.id.content).getRootView(),
                Gravity.BOTTOM, 0, 0);
    }

    /* 内容背景透明度改变 */
    private void backgroundAlpha(float alpha) {
        // The window attributes must be set again for the alpha change to take effect.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
    // =========================== ChooseImageWindow End ===========================

    // ---------------------- Menu事件处理 Start-----------------------------------------
    /**
     * 上传所有信息
     */
    public abstract void uploadAllMessages();

    /**
     * 上传图片
     */
    public abstract void uploadImages();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done item triggers uploadAllMessages, and the call still falls through to super for
        // normal handling.
        if (item.getItemId() == R.id.action_done) {
            uploadAllMessages();
        }
        return super.onOptionsItemSelected(item);
    }
    // -------------------------- Menu事件处理 End -------------------------------------------

}
