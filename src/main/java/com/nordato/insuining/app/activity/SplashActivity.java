/*
 * Shows the launch screen, then opens MainActivity. On first launch, marked by the SpUtil boolean
 * firstEnter, which defaults to true, it hides the advert and progress views and shows a
 * three-image guide banner; selecting the last page clears the flag and opens the main screen
 * after 1.5 seconds. On later launches it requests an advert, shows its image when it has media,
 * and starts a five-second timer to the main screen once that request ends. Timers and requests
 * are added to compositeSubscription, which onDestroy unsubscribes.
 */
package com.nordato.insuining.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.nordato.insuining.R;
import com.nordato.insuining.app.entity.Advertisement;
import com.nordato.insuining.app.utils.GlideImageLoader;
import com.nordato.insuining.app.utils.MyTextUtil;
import com.nordato.insuining.library.rx.http.HttpResult;
import com.nordato.insuining.library.rx.http.HttpResultFunc;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.rx.http.RxTransformUtil;
import com.nordato.insuining.library.util.AppUtil;
import com.nordato.insuining.library.util.SpUtil;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.library.util.ToastUtil;
import com.nordato.insuining.library.view.CircleProgressBar;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 闪屏界面
 */

public class SplashActivity extends AppCompatActivity {
    /**
     * 启动页秒数。
     */
    private static final short SPLASH_SHOW_SECONDS = 5;

    private CircleProgressBar mProgressBar;
    private ImageView          mAdvertImg;
    /**
     * Link opened by onAdvertClick. It is set only when a loaded advert has media.
     */
    private String             mAdvertUrl;
    private CompositeSubscription compositeSubscription;
    /**
     * Non-null once the guide timer has started, which stops a second timer from starting if the
     * last page is selected again.
     */
    private Subscription guideTimer;


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prj_activity_splash);
        // Created here because initView, called from onPostCreate, adds subscriptions to it.
        compositeSubscription = new CompositeSubscription();
    }

    @Override public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        preInit();

        initView();
    }

    /**
     * 预初始化操作。
     */
    private void preInit() {
        // Only shows a warning; startup goes on without a network connection.
        if (!AppUtil.getInstance().isNetworkConnected()) {
            ToastUtil.getInstance().showToast("请连接网络");
        }
    }

    private void initView() {
        mProgressBar = (CircleProgressBar) findViewById(R.id.pb_splash);
        mAdvertImg = (ImageView) findViewById(R.id.iv_advert);

        // firstEnter reads as true when it was never saved, so a fresh install sees the guide.
        boolean firstEnter = SpUtil.getBoolean(this, "firstEnter", true);
        if (firstEnter) {
            findViewById(R.id.ll_img_container).setVisibility(View.GONE);
            findViewById(R.id.rl_progress).setVisibility(View.GONE);
            Banner banner = (Banner) findViewById(R.id.banner);
            banner.setVisibility(View.VISIBLE);

            final List<Integer> drawables = new ArrayList<>();
            drawables.add(R.mipmap.ic_ad_01);
            drawables.add(R.mipmap.ic_ad_03);
            drawables.add(R.mipmap.ic_ad_04);

            banner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Selecting the last guide page marks the guide as seen and opens the main
                    // screen after 1.5 seconds. Only the first visit starts the timer, and
                    // onDestroy cancels it.
                    if (position == drawables.size()-1 && guideTimer == null){
                        SpUtil.putBoolean(SplashActivity.this,"firstEnter",false);
                        guideTimer = Observable.timer(1500L, TimeUnit.MILLISECONDS).subscribe(aLong -> showMain());
                        compositeSubscription.add(guideTimer);
                    }
                }
            });
            // With auto-play off, the guide moves only when the user swipes, so the last page is
            // reached by the user.
            banner.setImages(drawables).isAutoPlay(false).setImageLoader(new GlideImageLoader()).start();
        } else {
            initData();
        }
    }

    /**
     * doOnTerminate runs when the request completes or fails, so the five-second countdown starts
     * either way, and the advert image appears only if it arrives. HttpResultFunc unwraps the
     * HttpResult into its Advertisement.
     */
    protected void initData() {
        Subscription subscription = TRSHttpUtil.getInstance().loadData("https://news.example/jtym/qdgg/index.json",
                new TypeToken<HttpResult<Advertisement>>() {
                }.getType())
                .compose(RxTransformUtil.defaultSchedulers())
                .doOnTerminate(() -> SplashActivity.this.showSplash())
                .flatMap(new HttpResultFunc<Advertisement>())
                .subscribe(new HttpSubscriber<Advertisement>() {
                    @Override public void _onError(RuntimeException e) {
                    }

                    @Override
                    public void onNext(Advertisement advertisement) {
                        // An advert without media leaves mAdvertUrl unset, so a tap on the advert
                        // does nothing.
                        if (advertisement == null || TextUtils.isEmpty(advertisement.getMedia())) return;

                        mAdvertUrl = advertisement.getUrl();
                        Glide.with(SplashActivity.this).load(advertisement.getMedia()).into(mAdvertImg);
                    }
                });

        compositeSubscription.add(subscription);
    }

    /**
     * Reached from the guide timer, the splash timer or the skip button. It starts MainActivity
     * with FLAG_ACTIVITY_NEW_TASK and finishes this screen.
     */
    protected void showMain() {
        Intent starter = new Intent(this, MainActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(starter);
        finish();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        mProgressBar.stop();

        // Unsubscribing cancels any pending timer, so showMain does not run after this screen is
        // destroyed.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    /**
     * Waits SPLASH_SHOW_SECONDS (5) seconds, then calls showMain.
     */
    private void showSplash() {
        Subscription subscription =
                Observable.timer(SPLASH_SHOW_SECONDS, TimeUnit.SECONDS).subscribe(aLong -> showMain());
        compositeSubscription.add(subscription);

        compositeSubscription.add(subscription);
    }

    /**
     * With a link set, opens it in NormalWebViewActivity and closes the splash screen; with no
     * link, the tap is ignored.
     */
    public void onAdvertClick(View view) {
        if (MyTextUtil.isNotEmpty(mAdvertUrl)) {
            NormalWebViewActivity.openActivity(this, mAdvertUrl, "", true);
            finish();
        }
    }

    /**
     * Skip button: stops the progress bar and opens the main screen at once. Finishing the screen
     * leads to onDestroy, which cancels the pending timer.
     */
    public void onJumpClick(View view) {
        mProgressBar.stop();
        showMain();
    }
}
