/*
 * Shows a tabbed list of channels loaded from a URL passed in the launching intent, with one
 * ViewPager page per channel and a TabLayout bound to the pager. onCreate reads the URL, then
 * initView wires an initially empty adapter, the tabs and a reload layout before loadData starts
 * the request. A non-empty result replaces the adapter's contents and hides the reload layout. An
 * error or an empty result shows the reload layout instead, and tapping it repeats the same
 * request.
 */
package com.nordato.insuining.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nordato.insuining.R;
import com.nordato.insuining.app.adapter.TRSTabViewPagerAdapter;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.rx.http.HttpResult;
import com.nordato.insuining.library.rx.http.HttpResultFunc;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.rx.http.RxTransformUtil;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.library.util.TRSHttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class AffairActivity extends TRSFragmentActivity {

    /**
     * Key used both by openActivity to store the URL and by onCreate to read it back.
     */
    public static final String EXTRA_URL = "url";

    private TabLayout mTab;
    private ViewPager mViewPager;
    private RelativeLayout mReloadLayout;

    private TRSTabViewPagerAdapter mViewPagerAdapter;

    private String mUrl;

    /**
     * Holds the most recent non-empty channel list; each successful load replaces it as a whole.
     */
    private List<TRSChannel> mMyChannels = new ArrayList<>();

    public static void openActivity(Context context, String url) {
        Intent intent = new Intent(context, AffairActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null when the activity was started without this extra, and the
        // value goes unchanged to loadData.
        mUrl = getIntent().getStringExtra(EXTRA_URL);

        // initView must run first because the load callbacks use mReloadLayout and
        // mViewPagerAdapter.
        initView();
        loadData();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_affair;
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_affair);
        // The adapter starts with an empty list, so no tabs exist until data arrives.
        mViewPagerAdapter = getPagerAdapter();
        mViewPager.setAdapter(mViewPagerAdapter);

        mTab = (TabLayout) findViewById(R.id.tab_affair);
        mTab.setupWithViewPager(mViewPager);

        mReloadLayout = (RelativeLayout) findViewById(R.id.prj_layout_reload);
        mReloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    private void loadData() {
        // The anonymous TypeToken subclass keeps the full generic type
        // HttpResult<List<TRSChannel>>, which loadData receives to describe the expected response.
        Type type = new TypeToken<HttpResult<List<TRSChannel>>>() {
        }.getType();
        Subscription subscription = TRSHttpUtil.getInstance()
                .loadData(mUrl, type)
                .compose(RxTransformUtil.<HttpResult<List<TRSChannel>>>defaultSchedulers())
                .flatMap(new HttpResultFunc<List<TRSChannel>>())
                .subscribe(new HttpSubscriber<List<TRSChannel>>() {
                    @Override
                    public void _onError(RuntimeException e) {
                        onErrorDataReceived();
                    }

                    @Override
                    public void onNext(List<TRSChannel> mRubriclist) {
                        onDataReceived(mRubriclist);
                    }
                });
        // Stored in the inherited mCompositeSubscription rather than discarded.
        mCompositeSubscription.add(subscription);
    }

    private void onDataReceived(List<TRSChannel> channelList) {
        // A null or empty list is handled like a failure: the reload layout appears and any tabs
        // from an earlier load stay as they were.
        if (channelList == null || channelList.size() == 0) {
            onErrorDataReceived();
            return;
        }
        mMyChannels = channelList;
        // Hides the retry view that an earlier failure may have shown.
        mReloadLayout.setVisibility(View.INVISIBLE);
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Clearing before addAll makes a reload replace the tabs instead of appending duplicates.
        mViewPagerAdapter.clear();
        mViewPagerAdapter.addAll(mMyChannels);
        mViewPagerAdapter.notifyDataSetChanged();
    }

    private void onErrorDataReceived() {
        mReloadLayout.setVisibility(View.VISIBLE);
    }

    private TRSTabViewPagerAdapter getPagerAdapter() {
        return new TRSTabViewPagerAdapter(this,
                getSupportFragmentManager(), new ArrayList<TRSChannel>());
    }

    @Override
    public String setTitle() {
        return "政务在线";
    }
}
