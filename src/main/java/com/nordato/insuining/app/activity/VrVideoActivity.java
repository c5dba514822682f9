/*
 * Plays a news item's media URL in a VR video view with its own controls: a play button, a seek
 * bar measured in milliseconds, and current and total time labels. handleIntent passes the item's
 * URL to loadVideo from both onCreate and onNewIntent. The view's callbacks then drive the
 * controls: onLoadSuccess sizes the seek bar and onNewFrame moves it. The play button and a tap on
 * the video share one rule: at progress 0 they seek to the start, otherwise they flip isPaused
 * through togglePause. Position, duration and the paused flag survive recreation through the
 * saved-state bundle.
 */
package com.nordato.insuining.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.nordato.insuining.R;
import com.nordato.insuining.library.type.TRSNewsItem;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VrVideoActivity extends AppCompatActivity {
    protected VrVideoView videoWidgetView;
    private TextView mCurrent;
    private TextView mDuration;
    private SeekBar seekBar;
    private ImageView mPlay;
    private Subscription mSubscription;
    private static final String STATE_IS_PAUSED = "isPaused";
    private static final String STATE_PROGRESS_TIME = "progressTime";
    private static final String STATE_VIDEO_DURATION = "videoDuration";
    /**
     * True while playback is paused by the user or by onPause; togglePause reads it to choose
     * between playVideo and pauseVideo.
     */
    private boolean isPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_video);
        mCurrent = $(R.id.tv_current_vr);
        mDuration = $(R.id.tv_duration_vr);
        seekBar = $(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        videoWidgetView = $(R.id.video_view);
        videoWidgetView.setEventListener(new ActivityEventListener());
        mPlay = $(R.id.iv_vr_play);
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress 0 means nothing has played yet or onCompletion has reset the bar, so
                // the tap seeks to the start and shows the pause icon instead of toggling.
                if (seekBar.getProgress() == 0) {
                    videoWidgetView.seekTo(0);
                    mPlay.setImageResource(R.mipmap.icon_pause);
                } else {
                    togglePause();
                }
            }
        });
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent too, and handleIntent replaces the
        // current video.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * An unchecked cast to whatever view type the caller assigns; a mismatched type fails with
     * ClassCastException at the assignment.
     */
    protected <T extends View> T $(int id) {
        return (T) super.findViewById(id);
    }

    /**
     * Takes seconds and drops the fraction, showing h:mm:ss for an hour or more and mm:ss
     * otherwise. For example 3725.6 gives a total of 3725, that is 1 hour, 2 minutes and 5
     * seconds, "1:02:05", and 125.0 gives "02:05". Zero, negative values and totals of 86,400,000
     * or more give "00:00", and hours are not wrapped at 24.
     */
    private String TimeFormat(float time) {
        int total = (int) (time);
        int seconds = 0;
        int minutes = 0;
        int hours = 0;
        if (total > 0 && total < (60 * 60 * 24 * 1000)) {
            seconds = total % 60;
            minutes = ((total / 60) % 60);
            hours = total / 3600;
            StringBuilder mFormatBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
            if (hours > 0) {
                return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            } else {
                return mFormatter.format("%02d:%02d", minutes, seconds).toString();
            }
        } else {
            return "00:00";
        }
    }

    public static void startVrVideoActivity(Context context, TRSNewsItem item) {
        Intent intent = new Intent(context, VrVideoActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    private void handleIntent(Intent intent) {
        TRSNewsItem item = (TRSNewsItem) intent.getSerializableExtra("item");
        // The item must be present in the extra; only its media URL is used.
        loadVideo(item.getMedia());
    }

    private void togglePause() {
        // The icon switches to pause when playback resumes and to play when it stops, and the flag
        // flips after the call.
        if (isPaused) {
            mPlay.setImageResource(R.mipmap.icon_pause);
            videoWidgetView.playVideo();
        } else {
            mPlay.setImageResource(R.mipmap.icon_play);
            videoWidgetView.pauseVideo();
        }
        isPaused = !isPaused;
    }

    private void loadVideo(final String url) {
        // A load still running for an earlier item is dropped before the new one starts.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        // Both the subscription and the observation run on the io scheduler, so loadVideo is
        // called off the main thread; the buttons are changed on the main thread. An IOException
        // is only logged.
        mSubscription = Observable.just(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        runOnUiThread(() -> {
                            videoWidgetView.setFullscreenButtonEnabled(false);
                            videoWidgetView.setInfoButtonEnabled(false);
                        });
                        try {
                            videoWidgetView.loadVideo(Uri.parse(url), null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("vrvideo", "call: " + e);
                        }
                    }
                });
    }

    public void onBtnBackClick(View view) {
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Position and duration are in milliseconds; onRestoreInstanceState narrows them to int
        // for the seek bar.
        savedInstanceState.putLong(STATE_PROGRESS_TIME, videoWidgetView.getCurrentPosition());
        savedInstanceState.putLong(STATE_VIDEO_DURATION, videoWidgetView.getDuration());
        savedInstanceState.putBoolean(STATE_IS_PAUSED, isPaused);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        long progressTime = savedInstanceState.getLong(STATE_PROGRESS_TIME);
        videoWidgetView.seekTo(progressTime);
        seekBar.setMax((int) savedInstanceState.getLong(STATE_VIDEO_DURATION));
        seekBar.setProgress((int) progressTime);

        // Only a saved pause is reapplied; otherwise the view keeps whatever state it has after
        // seekTo.
        isPaused = savedInstanceState.getBoolean(STATE_IS_PAUSED);
        if (isPaused) {
            videoWidgetView.pauseVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoWidgetView.pauseRendering();
        // Marking the video paused makes the next tap call playVideo through togglePause.
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoWidgetView.resumeRendering();
    }

    @Override
    protected void onDestroy() {
        // The view is shut down and any pending load is cancelled before super.onDestroy.
        videoWidgetView.shutdown();
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private class ActivityEventListener extends VrVideoEventListener {
        @Override
        public void onLoadSuccess() {
            // The duration in milliseconds becomes the seek bar's range, matching the millisecond
            // positions set in onNewFrame.
            seekBar.setMax((int) videoWidgetView.getDuration());
            mPlay.setEnabled(true);
            mPlay.setImageResource(R.mipmap.icon_pause);
        }

        @Override
        public void onLoadError(String errorMessage) {
            Toast.makeText(VrVideoActivity.this, "视频加载失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onClick() {
            if (seekBar.getProgress() == 0) {
                videoWidgetView.seekTo(0);
                mPlay.setImageResource(R.mipmap.icon_pause);
            } else {
                togglePause();
            }
        }

        @Override
        public void onNewFrame() {
            seekBar.setProgress((int) videoWidgetView.getCurrentPosition());
            // Milliseconds are divided by 1000 for TimeFormat, so a position of 65,000 ms becomes
            // 65.0 seconds and shows "01:05".
            mCurrent.setText(TimeFormat(videoWidgetView.getCurrentPosition() / 1000.0F));
            mDuration.setText(TimeFormat(videoWidgetView.getDuration() / 1000.0F));
        }

        @Override
        public void onCompletion() {
            // Resetting progress to 0 sends the next tap into the seek-to-start branch, and the
            // replay icon marks that state.
            seekBar.setProgress(0);
            mPlay.setImageResource(R.mipmap.ic_replay);
            mCurrent.setText("");
            mDuration.setText("");
        }
    }

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; the setProgress calls from onNewFrame also arrive here but are
            // ignored, so frame updates do not loop back into seekTo.
            if (fromUser) {
                videoWidgetView.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
