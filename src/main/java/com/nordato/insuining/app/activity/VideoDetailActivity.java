/*
 * Shows one video news item: a player at the top, title, optional abstract, source and time, a
 * list of recommended videos fetched from a fixed URL, and a comment bar. The item and a go-on
 * flag arrive as intent extras. When the flag is set and a media player already exists in the
 * shared player manager, the view reattaches to that playback instead of starting from a
 * thumbnail. The isNeedGoOn field ties the comment button, onPause and onResume together: it is
 * set when playback is running as the comment list opens, and onResume restarts the player once
 * and clears it.
 */
package com.nordato.insuining.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.usercenter.TRSCommentListActivity;
import com.nordato.insuining.app.adapter.CommendVideosAdapter;
import com.nordato.insuining.app.widget.CommentView;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.gson.ItemJsonDeserializer;
import com.nordato.insuining.library.imageloader.TRSImageLoaderUtil;
import com.nordato.insuining.library.imageloader.type.TRSImg;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.type.TRSOldNews;
import com.nordato.insuining.library.util.SettingUtil;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.library.util.TimeUtil;
import com.nordato.insuining.library.util.ToastUtil;
import com.nordato.insuining.library.view.RecycleViewDivider;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc :视频详情页
 */
public class VideoDetailActivity extends TRSFragmentActivity {
    /**
     * Extra keys read in initData; startVideoDetailActivity writes both, while the
     * recommended-list click writes only VIDEO_ITEM, so there the go-on flag reads as false.
     */
    public static final String VIDEO_ITEM = "item";
    public static final String VIDEO_GO_ON = "go_on";

    private JCVideoPlayerStandard videoplayerStandard;
    private CommendVideosAdapter videosAdapter;
    /**
     * Gson with the item deserializer registered, built in initData and used when the
     * recommended-video response arrives, so it must exist before loadCommendVideos runs.
     */
    private Gson mGson;
    private TRSNewsItem mItem;
    /**
     * Whether onResume should restart the shared media player; it starts from the extra, is
     * cleared once the reattach branch has run, and is set again when the comment button is
     * pressed during playback.
     */
    private boolean isNeedGoOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData looks views up with $, so it runs only after super.onCreate has returned.
        initData();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void initToolBar() {
        Toolbar thmToolBar = $(R.id.tb_content);
        setSupportActionBar(thmToolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Passing true asks the new screen to continue a player that is already running instead of
     * showing the thumbnail.
     */
    public static void startVideoDetailActivity(Context context, TRSNewsItem item, boolean isNeedGoOn) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VIDEO_ITEM, item);
        intent.putExtra(VIDEO_GO_ON, isNeedGoOn);
        context.startActivity(intent);
    }

    private void initData() {
        videoplayerStandard = $(R.id.custom_videoplayer_standard);
        RecyclerView recyclerView = $(R.id.rv_video_detail);
        TextView abstractTV = $(R.id.tv_video_description);
        TextView titleTV = $(R.id.tv_videos_title);
        TextView sourceTV = $(R.id.tv_source);
        TextView timeTV = $(R.id.tv_time);
        CommentView commentView = $(R.id.layout_comments);
        commentView.setBackgroundColor(getResources().getColor(R.color.common_bg_light));

        mGson = new GsonBuilder().registerTypeAdapter(TRSNewsItem.class, new ItemJsonDeserializer<TRSNewsItem>()).create();
        Intent intent = getIntent();
        if (intent != null) {
            mItem = (TRSNewsItem) getIntent().getSerializableExtra(VIDEO_ITEM);
            isNeedGoOn = getIntent().getBooleanExtra(VIDEO_GO_ON, false);
            titleTV.setText(mItem.getTitle());
            // Null or whitespace-only content counts as empty and hides the abstract view; for
            // example "  " trims to "" and takes the GONE branch.
            String abstractContent = mItem.getContent() == null ? "" : mItem.getContent().trim();
            if (!TextUtils.isEmpty(abstractContent)) {
                abstractTV.setVisibility(View.VISIBLE);
                abstractTV.setText(abstractContent);
            } else {
                abstractTV.setVisibility(View.GONE);
            }
            sourceTV.setText(mItem.getSource());
            timeTV.setText(TimeUtil.stringToDate(mItem.getTime()));
        }

        // Playback is continued only when a media player already exists and the caller asked for
        // it; otherwise the player is set up fresh with a still thumbnail.
        if (JCMediaManager.instance().mediaPlayer != null && isNeedGoOn) {
            videoplayerStandard.setUp(mItem.getMedia()
                    , 0
                    , mItem.getTitle());
            videoplayerStandard.setUiWitStateAndScreen(2);
            videoplayerStandard.addTextureView();
            JCVideoPlayerManager.putListener(videoplayerStandard);
            // Both the stored setting and the local flag are cleared, so onResume, which follows
            // onCreate, does not call start on the player again.
            SettingUtil.setVideoGoOn(this, false);
            isNeedGoOn = false;
        } else {
            videoplayerStandard.setUp(mItem.getMedia()
                    , 0
                    , mItem.getTitle());
            // An item with no images passes an empty URL rather than reading index 0, which would
            // throw.
            String imgUrl = mItem.getImages().size() > 0 ? mItem.getImages().get(0) : "";
            TRSImg.Builder builder = new TRSImg.Builder();
            videoplayerStandard.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            TRSImg img = builder.url(imgUrl).imgView(videoplayerStandard.thumbImageView)
                    .strategy(0)
                    .placeHolder(R.mipmap.bg_default_16_9)
                    .build();
            TRSImageLoaderUtil.getInstance().loadImage(this, img);
        }

        // The adapter is kept in a field because the network callback and the click listener below
        // both use it.
        recyclerView.setAdapter(videosAdapter = new CommendVideosAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL
                , 1, getResources().getColor(R.color.common_divider)));

        loadCommendVideos();

        videosAdapter.setOnMoreClickListener(new CommendVideosAdapter.moreVideoListener() {
            @Override
            public void onMoreClick(TRSNewsItem item) {
                // Only items whose click type is "5" or "4" open here; others are ignored. The new
                // screen replaces this one: all videos are released first so the old player stops,
                // and the intent has no go-on flag, so the new instance builds a fresh player with
                // a thumbnail.
                if ("5".equals(item.getClickType()) || "4".equals(item.getClickType())) {
                    Intent intent = new Intent(VideoDetailActivity.this, VideoDetailActivity.class);
                    intent.putExtra(VIDEO_ITEM, item);
                    JCVideoPlayer.releaseAllVideos();
                    startActivity(intent);
                    finish();
                }
            }
        });

        commentView.setNewsItem(mItem);
        commentView.findViewById(R.id.layout_ic_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that playback was running, so onResume restarts it when the user comes
                // back from the comment list; onPause pauses it meanwhile.
                if (JCMediaManager.instance().mediaPlayer != null && JCMediaManager.instance().mediaPlayer.isPlaying()) {
                    isNeedGoOn = true;
                }
                // A comment setting of "0" shows a toast instead of opening the list.
                if ("0".equals(mItem.getCommentset())) {
                    ToastUtil.getInstance().showToast("当前新闻评论已关闭");
                } else {
                    TRSCommentListActivity.start(VideoDetailActivity.this, "all", mItem.getId(), mItem.getCommentset());
                }
            }
        });
    }

    private void loadCommendVideos() {
        Subscription subscription = TRSHttpUtil.getInstance()
                .loadString("https://news-app.example/tjsp/index.json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<String>() {
                    @Override
                    public void onNext(String response) {
                        // If the body is not JSON or lacks a response field, data stays empty;
                        // Gson returns null for an empty string, and the check below stops there.
                        String data = "";
                        try {
                            data = new JSONObject(response).getString("response");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TRSOldNews trsVideoDatas = mGson.fromJson(data, TRSOldNews.class);
                        if (trsVideoDatas == null) {
                            return;
                        }
                        // Results are appended, so each call adds to what the adapter already
                        // holds.
                        videosAdapter.addDataAll(trsVideoDatas.datas);
                        videosAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void _onError(RuntimeException exception) {

                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onBackPressed() {
        // When the player library reports that it handled back, the activity stays open; otherwise
        // it finishes.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player once the activity is gone, including when it finished to open a
        // recommended video.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a running player is paused; onResume restarts it only if isNeedGoOn was set.
        if (JCMediaManager.instance().mediaPlayer != null && JCMediaManager.instance().mediaPlayer.isPlaying()) {
            JCMediaManager.instance().mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedGoOn && JCMediaManager.instance().mediaPlayer != null) {
            JCMediaManager.instance().mediaPlayer.start();
            isNeedGoOn = false;
        }
    }
}
