/*
 * A compact audio player view. setUp stores a URL and a duration text, and tapping play broadcasts
 * that URL on a shared RxBus instead of playing directly. Every attached view listens for the
 * event: the view with the matching URL plays, and every other view resets and releases its
 * MediaPlayer, so at most one plays at a time. The first play creates a player that prepares
 * asynchronously, plus a once-a-second ticker that drives the progress bar. Later plays resume
 * that player until completion, detachment or another view's event resets it.
 */
package com.nordato.insuining.app.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.VideoListClickEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecordPlayerView extends FrameLayout {

    private Context mContext;

    private final static String TAG = "RecordPlayerView";
    private String recordUrl; //播放路径
    private MediaPlayer mediaPlayer;
    private ImageView mPlay;
    private TextView mCurrentTime;
    private ProgressBar mProgressBar;
    private ImageView mPause;
    /**
     * Counts plays since the last reset; 0 means no player exists yet, so play() must create one.
     */
    private int first;
    /**
     * Progress ticker created together with each new player and cancelled in resetPlayerView.
     */
    private Subscription playSubscription;
    /**
     * Created on attach and released on detach.
     */
    private Subscription busSubscription;

    private ProgressBar mLoadingProgress; //加载进度


    public RecordPlayerView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public RecordPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public RecordPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        View.inflate(mContext, R.layout.record_player_layout, this);
        mPlay = (ImageView) findViewById(R.id.iv_tip_play);
        mPause = (ImageView) findViewById(R.id.iv_tip_pause);
        mCurrentTime = (TextView) findViewById(R.id.tv_tip_duration);
        mLoadingProgress = (ProgressBar) findViewById(R.id.pb_tip_loading);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_tip_progress);

        // The play button broadcasts the URL, and the bus subscriber below decides in this view
        // and all others whether to play or reset.
        mPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                //告诉其他条目解放播放

                RxBus.getDefault().post(new VideoListClickEvent(recordUrl));


            }
        });
        mPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //暂停播放
                pause();


            }
        });

    }

    /**
     * Only a view on screen takes the bus events; leaving the screen stops and releases its player.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        busSubscription = RxBus.getDefault().toObserverable(VideoListClickEvent.class).subscribe(new Action1<VideoListClickEvent>() {
            @Override
            public void call(VideoListClickEvent videoListClickEvent) {

                // A view with no URL ignores events; a different URL resets this view, and a
                // matching URL plays, including in the view that posted the event.
                if (recordUrl != null) {
                    if (!recordUrl.equals(videoListClickEvent.url)) {
                        resetPlayerView();
                    } else {
                        play();

                    }
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Relies on onAttachedToWindow having set busSubscription before detachment.
        busSubscription.unsubscribe();
        resetPlayerView();
    }

    public void setUp(String recordUrl, String duration) {

        this.recordUrl = recordUrl;
        // A maximum of 100 matches the percentage the progress ticker computes.
        mProgressBar.setMax(100);
        mCurrentTime.setText(duration);


    }

    private void play() {
        // first is 0 after construction and after every reset, so a replay after completion builds
        // a new player.
        if (first == 0) {

            playNet();

        } else {
            mediaPlayer.start();
            mPause.setVisibility(VISIBLE);
        }
        mPlay.setVisibility(GONE);
        first++;

    }

    private void pause() {

        // Keeps the player and its position; because first stays above 0, the next matching event
        // resumes through play()'s else branch.
        mediaPlayer.pause();
        mPlay.setVisibility(VISIBLE);
        mPause.setVisibility(GONE);


    }

    private void playNet() {
        try {
            mLoadingProgress.setVisibility(VISIBLE);
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setDataSource(recordUrl);

            // Preparation runs in the background; playback starts in onPrepared, which also hides
            // the loading spinner and shows the pause button.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    mp.start();
                    mLoadingProgress.setVisibility(GONE);
                    mPause.setVisibility(VISIBLE);

                }
            });


            // Ticks once a second on the main thread, where the player is also released. Non-playing
            // ticks emit 0, which the subscriber ignores.
            playSubscription = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .flatMap(new Func1<Long, Observable<?>>() {
                        @Override
                        public Observable<Integer> call(Long tick) {
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {

                                    return Observable.just(mediaPlayer.getCurrentPosition());
                                } else {
                                    return Observable.just(0);
                                }
                            } else {
                                return Observable.just(0);
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object position) {

                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    // Position as a percentage of duration; for example, 15000 ms
                                    // into a 60000 ms clip gives 25.
                                    int pro = (int) position * 100 / mediaPlayer.getDuration();
                                    mProgressBar.setProgress(pro);
                                }
                            }

                        }
                    });
            // Reaching the end releases the player and resets the view, so the next play starts
            // from the beginning with a new player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    resetPlayerView();


                }
            });


        } catch (Exception e) {
            // Failures such as an unusable data source are only logged; the created player is
            // released at the next reset.
            e.printStackTrace();
            Log.e("HJ", "playNet: 初次播放错误："+e );

        }

    }

    /**
     * 格式化时间
     *
     * @param time
     */
    private String timeFormat(long time) {

        long totalSeconds = time / 1000;
        String minutes = String.valueOf(totalSeconds / 60);
        String seconds = String.valueOf(totalSeconds % 60);

        String result = minutes;

        if (Integer.parseInt(minutes) < 10) {

            result = "0" + minutes;

        }

        result = result + ":";

        if (Integer.parseInt(seconds) < 10) {

            result = result + "0" + seconds;
        } else {

            result = result + seconds;

        }
        return result;
    }

    /**
     * 重置播放
     */

    public void resetPlayerView() {
        // Does nothing when no player exists, so repeated resets from bus events, completion and
        // detachment have no effect.
        if (mediaPlayer != null) {
            mPlay.setVisibility(VISIBLE);
            mPause.setVisibility(GONE);
            mProgressBar.setProgress(0);
            mLoadingProgress.setVisibility(GONE);
            // Resetting first makes the next play create a fresh player.
            first = 0;
            // The ticker is cancelled before release, so no later tick queries the released
            // player.
            if (playSubscription != null && !playSubscription.isUnsubscribed()) {
                playSubscription.unsubscribe();
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            Log.e(TAG, "resetPlayerView: record release");
        }

    }
}
