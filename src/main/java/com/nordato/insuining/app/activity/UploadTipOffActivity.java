/*
 * A form for reporting a tip with content, a phone number, a category, an optional address, at
 * most one voice recording and any number of images. The location box asks for location permission
 * and fills the address from a last-known fix or from a LocationClient started on demand.
 * uploadAllMessages checks and captures the form into fields, then opens a progress dialog. If
 * there is a recording, it is saved first and its URL is kept in formatVoicePath. Next the images
 * are compressed and saved, and finally one "Tipoff" object holds everything.
 */
package com.nordato.insuining.app.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordato.insuining.R;
import com.nordato.insuining.app.widget.RecordButton;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.util.ImageFactory;
import com.nordato.insuining.library.util.TelNumMatch;
import com.nordato.insuining.library.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadTipOffActivity extends BaseUploadActivity {

    protected EditText mPhoneEdit;
    protected TextView mLocationText;
    protected RecordButton mRecordButton;
    private CheckBox mLocationCheckBox;
    private LocationClient mLocationClient;
    private String location;
    private String tag;
    /**
     * The local recording file path, set when recording finishes and read by doRecordUpload.
     */
    public String voicePath;
    private String content;
    private String phone;
    private ArrayList<String> formatImages = new ArrayList<>();
    private String duration;
    private ProgressDialog dialog;
    /**
     * URL of the saved recording. It is only sent when non-empty.
     */
    private String formatVoicePath;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_new_tipoff;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("报料");
        initView();
    }

    private void initView() {
        mPhoneEdit = (EditText) findViewById(R.id.et_phone);
        mLocationText = (TextView) findViewById(R.id.tv_location);
        mLocationCheckBox = (CheckBox) findViewById(R.id.cbx_location);
        mLocationCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The rationale callback goes straight on with the request. If the user has denied
                // permanently, the app opens its settings page instead.
                AndPermission.with(this)
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .rationale((context, permissions, executor) -> executor.execute())
                        .onGranted(permissions -> {
                            // A new client is built on each grant, so checking the box again
                            // replaces the earlier client.
                            initLocation();
                            BDLocation lastKnownLocation = mLocationClient.getLastKnownLocation();
                            if (lastKnownLocation != null) {
                                String addrStr = lastKnownLocation.getAddrStr();
                                // The first five characters of the address are dropped. For
                                // example, "ABCDEFGH" shows "FGH". An address shorter than five
                                // leaves the text as it was.
                                if (addrStr != null && addrStr.length() >= 5) {
                                    mLocationText.setText(addrStr.substring(5));
                                }
                            } else {
                                // With no cached fix, a placeholder is shown and the client is
                                // started. The address then arrives through onReceiveLocation.
                                mLocationText.setText("定位中...");
                                mLocationClient.start();
                            }
                        })
                        .onDenied(permissions -> {
                            if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
                                AndPermission.permissionSetting(this).execute();
                            }
                        })
                        .start();
            } else {
                mLocationText.setText("");
                // the client only exists once the location permission was granted
                if (mLocationClient != null) {
                    mLocationClient.stop();
                }
            }
        });

        mRecordButton = (RecordButton) findViewById(R.id.rb_voice_add);
        // Stores the file path and passes the recorded duration to the image-add widget, which
        // tracks whether a recording exists.
        mRecordButton.setOnFinishedRecordListener(filepath -> {
            voicePath = filepath;
            mImageAdd.updateDuration(mRecordButton.getRecord_duration());
        });
        // Once a recording exists the touch is consumed, so the button never starts a second one.
        // The user sees a toast instead. Returning false lets the button handle the touch
        // normally.
        mRecordButton.setOnTouchListener((v, event) -> {
            if (mImageAdd.hasNoRecord()) {
                return false;
            } else {
                ToastUtil.getInstance().showToast("只能上传一条音频哦~");
                mRecordButton.performClick();
                return true;
            }
        });
    }

    /**
     * Registers the listener and options but does not start the client. The caller decides whether
     * to start it.
     */
    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The address must be present and have at least five characters before the first
                // five are dropped.
                if (location.getAddress() != null && location.getAddrStr() != null
                        && location.getAddrStr().length() >= 5) {
                    String address = location.getAddrStr().substring(5);
                    onLocationReceived(address, location.getLocType());
                } else {
                    // A result without an address, or with one too short to drop the country and
                    // province from, is treated as a failure and shows its locType code.
                    onLocationReceived(null, location.getLocType());
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        // Address lookup must be on, or getAddrStr would have no text for the check above.
        option.setIsNeedAddress(true);
        option.setOpenGps(true); //打开gps
        option.setLocationNotify(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * A null location means failure. Unchecking the box fires the checkbox listener, which clears
     * the text and stops the client.
     */
    private void onLocationReceived(String location, int code) {
        if (location != null) {
            mLocationText.setText(location);
        } else {
            ToastUtil.getInstance().showToast(" 定位失败，错误码：" + code);
            mLocationText.setText("");
            mLocationCheckBox.setChecked(false);
        }
    }

    @Override
    public void uploadImages() {
        //看看有没有录音，如果有录音就上传录音，没有录音就看看有没有图片，如果有图片就上传图片，没有就直接传文字
        if (mImageAdd.hasNoRecord()) {
            uploadImageAndMessage();
        } else {
            doRecordUpload();
        }
    }

    private void uploadImageAndMessage() {
        // With no images, the report is saved at once with the current URL list.
        ArrayList<String> images = mImageAdd.getImages();
        if (images.isEmpty()) {
            doAllMessageUpload(phone, content, location, tag, duration, formatImages);
        } else {
            compressImages(images);
        }
    }

    private void compressImages(ArrayList<String> images) {
        dialog.setMessage("正在压缩图片");
        // Runs the same scale-and-encode step as the sports form on the IO scheduler, then passes
        // the bytes to uploadImagesToLeanCloud on the main thread.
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
        mCompositeSubscription.add(subscription);
    }

    private void uploadImagesToLeanCloud(ArrayList<byte[]> bytes) {
        dialog.setMessage("正在上传图片");
        // Each attempt collects its own URLs; those of an earlier, failed attempt are dropped.
        formatImages.clear();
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
                        String url = avFile.getUrl();
                        // A missing URL is stored as an empty string, so the count still reaches
                        // size and the report is saved.
                        if (url == null) {
                            formatImages.add("");
                        } else {
                            formatImages.add(url);
                        }
                        if (formatImages.size() == size) {
                            doAllMessageUpload(phone, content, location, tag, duration, formatImages);
                        }
                    } else {
                        dialog.dismiss();
                        ToastUtil.getInstance().showToast(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Saves the recording under the name "record.mp3". The callback keeps the file's URL and then
     * goes on to the images and text. A missing local file closes the dialog and stops the
     * submission.
     */
    private void doRecordUpload() {
        try {
            final AVFile file = AVFile.withAbsoluteLocalPath("record.mp3", voicePath);
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    formatVoicePath = file.getUrl();
                    uploadImageAndMessage();
                }
            });
        } catch (FileNotFoundException e) {
            ToastUtil.getInstance().showToast("录音文件提交失败");
            dialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Every form value is copied into fields before validation, because the upload callbacks read
     * those fields later instead of taking them as arguments.
     */
    @Override
    public void uploadAllMessages() {
        phone = mPhoneEdit.getText().toString().trim();
        content = mContentEdit.getText().toString().trim();
        location = mLocationText.getText().toString().trim();
        tag = (String) ((RadioButton) findViewById(mRadioGroup.getCheckedRadioButtonId())).getText();
        if (mImageAdd.hasNoRecord()) {
            // Without a recording the duration is sent as an empty string.
            duration = "";
        } else {
            duration = mImageAdd.getDuration();
        }
        // The placeholder shown while locating is not a real address, so it is sent as empty.
        if ("定位中...".equals(location)) location = "";
        // Content is required here, unlike the sports form. The phone number must also pass
        // TelNumMatch, and either failure stops before the dialog opens.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.getInstance().showToast("爆料内容必填");
            return;
        }
        if (!TelNumMatch.isValidPhoneNumber(phone)) {
            ToastUtil.getInstance().showToast("请输入正确的手机号");
            return;
        }
        dialog = ProgressDialog.show(this, "提示", "正在提交中", false, false);
        dialog.setMessage("正在提交报料信息...");
        uploadImages();
    }

    private void doAllMessageUpload(String phone, String content, String location,
                                    String tag, String duration, ArrayList<String> formatImages) {
        AVObject tipoffs = new AVObject("Tipoff");
        tipoffs.put("phone", phone);
        tipoffs.put("content", content);
        tipoffs.put("user", AVUser.getCurrentUser());
        tipoffs.put("tag", tag);
        tipoffs.put("location", location);
        tipoffs.put("images", formatImages);
        // "duration" is always put, even when empty, while "record" is only put when a recording
        // URL exists.
        if (!TextUtils.isEmpty(formatVoicePath)) {
            tipoffs.put("record", formatVoicePath);
        }
        tipoffs.put("duration", duration);
        tipoffs.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // The activity is finished only on success. On failure the dialog is closed and
                // the form stays filled so it can be submitted again.
                if (e == null) {
                    ToastUtil.getInstance().showToast("提交成功");
                    dialog.dismiss();
                    UploadTipOffActivity.this.finish();
                } else {
                    ToastUtil.getInstance().showToast("提交失败");
                    dialog.dismiss();
                }
            }
        });
    }

}
