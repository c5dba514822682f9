/*
 * A posting screen for a short text with a category and optional images. uploadAllMessages checks
 * the input, opens a progress dialog and calls uploadImages. Picked images are then scaled and
 * encoded on an IO thread and each is saved as a LeanCloud file. Once every file has succeeded, a
 * "Sports" object is saved with the collected URLs. The content, tag and dialog fields are set in
 * uploadAllMessages and read later by the callbacks, so that method must run first.
 */
package com.nordato.insuining.app.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.util.ImageFactory;
import com.nordato.insuining.library.util.ToastUtil;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadSportsActivity extends BaseUploadActivity {

    /**
     * URLs of the image files saved so far in this attempt. They are appended in order of
     * completion, not in the order the images were picked.
     */
    private ArrayList<String> formatImages = new ArrayList<>();
    private String content;
    private String tag;
    private ProgressDialog dialog;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("炫运动");
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_upload_sports;
    }

    @Override
    public void uploadImages() {
        //看看有没有图片，如果有图片就上传图片，没有就直接传文字
        ArrayList<String> images = mImageAdd.getImages();
        // With no images, the text is saved at once with the empty URL list.
        if (images.isEmpty()) {
            doAllMessageUpload(content, tag, formatImages);
        } else {
            compressImages(images);
        }
    }

    private void compressImages(ArrayList<String> images) {
        dialog.setMessage("正在压缩图片");
        // Each path is scaled with ratioByProportion and then encoded to bytes on the IO
        // scheduler. The whole byte list reaches onNext on the main thread, where the dialog can
        // be touched.
        Subscription subscription = Observable.just(images)
                .subscribeOn(Schedulers.io())
                .flatMap(images1 -> {
                    ArrayList<byte[]> bytes = new ArrayList<>();
                    for (String path : images) {
                        Bitmap bm = ImageFactory.ratioByProportion(path);
                        bytes.add(ImageFactory.getBytes(bm, this));
                    }
                    return Observable.just(bytes);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<ArrayList<byte[]>>() {
                    @Override
                    public void onNext(ArrayList<byte[]> bytes) {
                        uploadImagesToLeanCloud(bytes);
                    }
                });
        // Added to the subscription container inherited from BaseUploadActivity.
        mCompositeSubscription.add(subscription);
    }

    private void uploadImagesToLeanCloud(ArrayList<byte[]> bytes) {
        dialog.setMessage("正在上传图片");
        // Each attempt collects its own URLs; those of an earlier, failed attempt are dropped.
        formatImages.clear();
        // The number of files expected. For example, three images give size 3, and the object is
        // only saved from the callback that brings the count to 3.
        final int size = bytes.size();
        ArrayList<AVFile> files = new ArrayList<>();
        for (byte[] b : bytes) {
            final AVFile avFile = new AVFile("LeanCloud.jpeg", b);
            files.add(avFile);
        }

        for (final AVFile avFile : files) {
            avFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        formatImages.add(avFile.getUrl());
                        if (formatImages.size() == size) {
                            doAllMessageUpload(content, tag, formatImages);
                        }
                    } else {
                        // On the first failing file the dialog is dismissed and the error message
                        // is shown. The "Sports" object is only saved when the success count
                        // reaches size.
                        dialog.dismiss();
                        ToastUtil.getInstance().showToast(e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void uploadAllMessages() {
        content = mContentEdit.getText().toString().trim();
        // The tag is the label of the checked radio button.
        tag = (String) ((RadioButton) findViewById(mRadioGroup.getCheckedRadioButtonId())).getText();
        // Posting needs text or at least one image. Images alone, or text alone, pass this check.
        if (TextUtils.isEmpty(content) && mImageAdd.getImages().size() == 0) {
            ToastUtil.getInstance().showToast("分享点什么吧");
            return;
        }
        // Created before uploadImages, because each later step updates or dismisses this dialog.
        dialog = ProgressDialog.show(this, "提示", "正在提交中", false, false);
        dialog.setMessage("正在提交报料信息...");
        uploadImages();
    }

    /**
     * Saves the post with the current user, a fixed platform value, the category and the list of
     * image URLs. The activity is finished only on success; on failure the dialog is closed and
     * the form stays open for another try.
     */
    private void doAllMessageUpload(String content, String tag, ArrayList<String> formatImages) {
        AVObject sports = new AVObject("Sports");
        sports.put("content", content);
        sports.put("user", AVUser.getCurrentUser());
        sports.put("platform", "Android");
        sports.put("category", tag);
        sports.put("images", formatImages);
        sports.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    dialog.dismiss();
                    ToastUtil.getInstance().showToast("提交成功");
                    UploadSportsActivity.this.finish();
                } else {
                    dialog.dismiss();
                    ToastUtil.getInstance().showToast("提交失败");
                }
            }
        });
    }

}
