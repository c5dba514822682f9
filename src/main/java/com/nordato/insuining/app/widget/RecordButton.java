/*
 * A press-and-hold recording button. Once audio permission is granted, pressing it opens a dialog
 * and starts an MP3 recording to a new file in external storage. Releasing it either hands the
 * file path to the listener or, if the finger slid up by more than the view's height, deletes the
 * file. A polling thread posts timer, volume and time-limit messages to a Handler, which updates
 * the dialog and finishes the recording at the maximum length. Any dismissal of the dialog stops
 * the thread and the recorder, and permission is asked for again on each press while it is
 * missing.
 */
package com.nordato.insuining.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.nordato.insuining.R;
import com.nordato.insuining.library.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecordButton extends AppCompatImageButton {

    /**
     * Receives the polling thread's messages (what codes 100, 101 and 102 below), so dialog
     * updates and finishing run on the thread that constructed this view rather than on the
     * polling thread.
     */
    private Handler mVolumeHandler;
    private MP3Recorder mP3Recorder;//录音io类


    /**
     * Non-null only between a successful startRecording and the next stopRecording; the time-limit
     * message checks it so that a recording is finished once.
     */
    private ObtainDecibelThread mthread; //录音线程

    private Dialog mDialog;

    private ImageView mImageView;
    private TextView mTimeTv;
    private TextView mTitleTv;

    /**
     * Set on each press; the timer text, the one-second minimum and the maximum-length check all
     * measure from it.
     */
    private long mStartTime;  //开始录音时间

    //录音回调
    private OnFinishedRecordListener finishedListener;


    //用来判断 滑动距离
    private int startY;

    private Context mContext;

    private final int Volume_What_100 = 100;
    private final int Time_What_101 = 101;
    private final int CancelRecordWhat_102 = 102;

    /**
     * Absolute path of the current recording, or null when the file could not be created; finish
     * and cancel return early on null.
     */
    private String mFilePath = null;
    /**
     * Copy of the dialog's mm:ss timer text taken in finishRecord, for example "00:07".
     */
    private String record_duration;  //返回录音时长
    private int record = 0;

    // 每次录音最大时长，默认10分钟
    private int MAX_INTERVAL_TIME = 10 * 60 * 1000;

    //滑动距离
    private int CANCLE_LENGTH = -200;


    public RecordButton(Context context) {
        super(context);
        this.mContext = context;
        init();
    }


    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    //接收音频权限
    AtomicBoolean hasAudioPermission = new AtomicBoolean(false);

    /**
     * Returns the timer text captured by the last finishRecord, or null before any finish; it is
     * set even when the recording is then discarded as too short.
     */
    public String getRecord_duration() {
        return record_duration;
    }

    /**
     * 设置录制时常（秒），默认10分钟
     *
     * @param maxInterval
     */
    public void setMaxIntervalTime(int maxInterval) {
        // Both bounds are exclusive, so only 16 to 599 seconds are accepted; for example 30
        // becomes 30000 ms, while 15 or 600 leaves the limit unchanged.
        if (maxInterval > 15 && maxInterval < 10 * 60) {
            MAX_INTERVAL_TIME = maxInterval * 1000;
        }

    }


    /**
     * 录制完成回调
     */
    public interface OnFinishedRecordListener {
        /**
         * Receives the absolute path of an MP3 that lasted at least one second; the file is left
         * in place for the receiver.
         */
        void onFinishedRecord(String audioPath);
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        finishedListener = listener;
    }

    /**
     * 初始化
     */
    private void init() {

        // Must exist before any recording starts, since the polling thread posts to it from its
        // first pass.
        mVolumeHandler = new ShowVolumeHandler();


        //获取录音权限
        requestPermission();

    }

    //录音控制
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        int action = event.getAction();
        //有录音权限时才有效果
        if (hasAudioPermission.get()) {
            // While permission is held, down starts a recording, move updates the hint text, up
            // finishes or cancels depending on how far the finger slid up, and cancel always
            // discards.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startY = (int) event.getY();
                    initDialogAndStartRecord();
                    break;
                case MotionEvent.ACTION_UP:
                    int currentY = (int) event.getY();
                    // A press that began above the view's top is consumed without finishing or
                    // cancelling, and so is one that the maximum length has already finished.
                    if (startY < 0 || System.currentTimeMillis() - mStartTime >= MAX_INTERVAL_TIME) {
                        return true;
                    }
                    // Moving up makes the difference negative; with CANCLE_LENGTH at minus the
                    // view height, a 120 px view cancels when release is more than 120 px above
                    // the press point.
                    if ((currentY - startY) < CANCLE_LENGTH) {
                        cancelRecord();
                    } else {
                        finishRecord();
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    cancelRecord();
                    break;

                case MotionEvent.ACTION_MOVE:
                    int moveY = (int) event.getY();

                    if (startY < 0) {
                        return true;
                    }
                    if ((moveY - startY) < CANCLE_LENGTH) {
                        mTitleTv.setText(getContext().getString(R.string.zeffect_recordbutton_releasing_finger_to_cancal_send));
                    } else {
                        mTitleTv.setText(getContext().getString(R.string.zeffect_recordbutton_finger_up_to_cancal_send));
                    }
                    break;
            }

        } else {

            // Without permission only a down event is consumed, and it triggers a new permission
            // request; other events fall through to the default handling.
            if (action == MotionEvent.ACTION_DOWN) {

                Log.e(RecordButton.class.getName(), "ACTION_DOWN");
                //再次请求录音权限
                requestPermission();
                return true;
            }


        }


        return super.onTouchEvent(event);
    }


    /**
     * 开始录音
     */
    private void initDialogAndStartRecord() {
        // Recomputed on each press, so the cancel distance follows the current measured height and
        // replaces the initial -200.
        CANCLE_LENGTH = -getMeasuredHeight();

        mStartTime = System.currentTimeMillis();

        mDialog = new Dialog(getContext(), R.style.recordbutton_alert_dialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_recordbutton_alert_dialog, null, false);
        mImageView = view.findViewById(R.id.zeffect_recordbutton_dialog_imageview);
        mTimeTv = view.findViewById(R.id.zeffect_recordbutton_dialog_time_tv);
        mTitleTv = view.findViewById(R.id.zeffect_recordbutton_dialog_title_tv);
        mDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Any dismissal, including the back key, reaches stopRecording through onDismiss.
        mDialog.setOnDismissListener(onDismiss);
        // Recording starts before the dialog is shown; if the file cannot be created, the dialog
        // still appears but mFilePath is null and release discards nothing.
        startRecording();
        mDialog.show();
    }

    /**
     * 录制结束
     */
    private void finishRecord() {
        // Stops before dismissing; the dismiss listener then calls stopRecording again, which
        // finds the thread already cleared.
        stopRecording();
        record_duration = mTimeTv.getText().toString();
        mDialog.dismiss();
        if (mFilePath == null) {
            return;
        }
        //判断录音时长
        if (System.currentTimeMillis() - mStartTime < 1000) {
            // Anything under 1000 ms since the press is treated as too short: the file is deleted
            // and the listener is not called.
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.zeffect_recordbutton_time_too_short), Toast.LENGTH_SHORT).show();

            File file = new File(mFilePath);
            if (file.exists()) {
                file.delete();
            }
            return;
        }


        if (finishedListener != null) {

            finishedListener.onFinishedRecord(mFilePath);
        }

    }

    /**
     * 取消录音
     */
    private void cancelRecord() {
        // Stops and dismisses like finishRecord, but always deletes the file and never calls the
        // listener.
        stopRecording();
        mDialog.dismiss();
        if (mFilePath == null) {
            return;
        }
        File file = new File(mFilePath);
        if (file.exists()) {
            file.delete();
        }

    }


    private void startRecording() {
        String rootpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The name includes the current milliseconds, so each press gets a new file in the
        // external storage root instead of overwriting earlier ones.
        String fileNmae = "suining" + System.currentTimeMillis() + ".mp3";
        try {
            File file = new File(rootpath, fileNmae);
            file.createNewFile();
            mFilePath = file.getAbsolutePath();
            mP3Recorder = new MP3Recorder(file);
            mP3Recorder.start();
            mP3Recorder.isRecording();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("HJ", "startRecording: " + e);
            // Nothing records: no thread polls, and the release hands on no file.
            mFilePath = null;
            return;
        }

        // The polling thread starts only after the recorder has started, since each pass reads the
        // recorder's volume.
        mthread = new ObtainDecibelThread();
        mthread.start();
    }

    private void stopRecording() {
        // Clearing the flag ends the loop after its current pass, so one more round of messages
        // may still arrive.
        if (mthread != null) {
            mthread.exit();
            mthread = null;
        }


        // The recorder reference is kept after stop; the next press replaces it in startRecording.
        if (mP3Recorder != null) {

            mP3Recorder.stop();
        }


    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 更新话筒状态
     */

    private void setLevel(int level) {
        // Maps a decibel value to a drawable level of 3000 + 60 × level; for example 60 dB gives
        // 6600 and 100 dB gives 9000. mImageView stays null until the first press.
        if (mImageView != null) {
            mImageView.getDrawable().setLevel(3000 + 6000 * level / 100);
        }

    }


    private class ObtainDecibelThread extends Thread {

        /**
         * Volatile so that the flag cleared by exit() on another thread is seen by the loop.
         */
        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // One pass roughly every 200 ms, so the timer and the microphone image update
                    // about five times a second.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //判断是否达到录音最大时长
                if ((System.currentTimeMillis() - mStartTime) >= MAX_INTERVAL_TIME) {
                    // Sent on every pass once the limit is reached; the handler acts only on the
                    // first, because finishRecord clears mthread.
                    mVolumeHandler.sendEmptyMessage(CancelRecordWhat_102);

                }
                mVolumeHandler.sendEmptyMessage(Time_What_101);
                int volume = mP3Recorder.getVolume();
                // A zero volume is skipped because its logarithm is negative infinity.
                if (volume != 0) {
                    // 20 * log10(volume). For example, a volume of 1000 gives 60.
                    int decibels = (int) (20 * Math.log(volume) / Math.log(10));
                    Message message = new Message();
                    message.obj = decibels;
                    message.what = Volume_What_100;
                    mVolumeHandler.sendMessage(message);
                }
            }

        }
    }

    private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            stopRecording();
        }
    };


    private class ShowVolumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case Volume_What_100:
                    int level = (int) msg.obj;
                    setLevel(level);
                    break;
                case Time_What_101:
                    long current = System.currentTimeMillis();
                    // Elapsed whole seconds are split and zero-padded: 75 s shows 01:15 and 605 s
                    // shows 10:05. From 60 minutes on, the text is left unchanged.
                    int time = (int) (current - mStartTime) / 1000;
                    int seconds = time % 60;
                    int minutes = time / 60;
                    if (minutes < 10) {  //分钟小于10
                        if (seconds < 10) { //秒 小于10
                            mTimeTv.setText("0" + minutes + ":0" + seconds);
                        } else {
                            mTimeTv.setText("0" + minutes + ":" + seconds);
                        }
                    } else if (minutes >= 10 && minutes < 60) {
                        if (seconds < 10) {
                            mTimeTv.setText(minutes + ":0" + seconds);
                        } else {
                            mTimeTv.setText(minutes + ":" + seconds);
                        }
                    }
                    break;
                case CancelRecordWhat_102:
                    // Reaching the maximum length is treated as a normal finish, so the listener
                    // still receives the file. A later tick finds the recording already stopped.
                    if (mthread != null) {
                        finishRecord();
                    }
                    break;
            }
        }
    }


    /*
        申请录音权限
         */
    private void requestPermission() {
        // Asks for microphone and storage-write permissions; only the granted callback sets
        // hasAudioPermission, so recording gestures are ignored until then. The rationale callback
        // continues the request at once.
        AndPermission.with(mContext)
                .permission("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale((context, permissions, executor) -> {
                    // 友好的对话框等。

                    // 如果用户同意了：
                    executor.execute();


                })
                .onGranted(permissions -> hasAudioPermission.set(true))
                .onDenied(permissions -> {
                    // 这些权限被用户总是拒绝。
                    if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                        // 显示一个设置对话框。
                        ToastUtil.getInstance().showToast("请先授予录音权限");
                        // When a permission is permanently denied, a toast asks for it and the
                        // app's system settings screen is opened.
                        AndPermission.permissionSetting(mContext)
                                .execute();
                    }

                }).start();
    }

    private void setDefaultFilePath() {
    }

}
