/*
 * Shows one tab per channel in a ViewPager, built from a channel list fetched from a fixed
 * address. onCreateView runs initView before loadData and dealSubscribeEvent, since both use the
 * pager, tab layout, popup and reload panel it sets up. On success the list goes to
 * SubscribePopWindow, its getMyChannels result becomes mMyChannels, and
 * notifyViewPagerDataSetChanged copies that list into the pager adapter. RxBus events replace the
 * channel list, jump to a channel or redraw the adapters, and each page selection is posted back
 * as a ViewPagerSelectedEvent. Each subscription is added to mCompositeSubscription.
 */
package com.nordato.insuining.app.fragment.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nordato.insuining.R;
import com.nordato.insuining.app.adapter.TRSTabViewPagerAdapter;
import com.nordato.insuining.app.widget.MyTabLayout;
import com.nordato.insuining.library.fragment.TRSFragment;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.ChannelSubscribeEvent;
import com.nordato.insuining.library.rx.bus.event.VideoChannelEvent;
import com.nordato.insuining.library.rx.bus.event.ViewPagerSelectedEvent;
import com.nordato.insuining.library.rx.http.HttpResult;
import com.nordato.insuining.library.rx.http.HttpResultFunc;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.rx.http.RxTransformUtil;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.library.util.SettingUtil;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.library.view.subscribeview.SubscribePopWindow;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 有tab的fragment，左右滑动
 */

public class TRSTabFragment extends TRSFragment {

    private MyTabLayout mTabLayout;
    private ViewPager mViewPager;
    private TRSTabViewPagerAdapter mViewPagerAdapter;
    private SubscribePopWindow mSubscribePopWindow;
    /**
     * Channels shown as tabs, in pager order. The list is replaced as a whole by the popup's list
     * or by an event's list, and onPageSelected indexes into it by page position.
     */
    private List<TRSChannel> mMyChannels = new ArrayList<>();
    private View mTopBar;
    private RelativeLayout mReloadLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("mm", "onCreate: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prj_fragment_tab, container, false);
        initView(view);
        Log.e("mm", "onCreateView: ");
        loadData();
        dealSubscribeEvent();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("mm", "onViewCreated: ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // GCView runs whenever the fragment is hidden, and also in onPause.
            SettingUtil.GCView(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("mm", "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        SettingUtil.GCView(getActivity());
        Log.e("mm", "onPause: ");
    }

    private void dealSubscribeEvent() {
        Subscription subscription = RxBus.getDefault()
                .toObserverable(ChannelSubscribeEvent.class)
                .subscribe(new Action1<ChannelSubscribeEvent>() {
                    @Override
                    public void call(ChannelSubscribeEvent event) {
                        // Only events whose type is 3 are handled: the list is taken from the
                        // event, the pager and tabs are rebuilt, and the event's position is
                        // selected.
                        if (event.getType() == 3) {
                            mMyChannels = event.getTRSChannels();
                            notifyViewPagerDataSetChanged();
                            mTabLayout.notifyDataSetChanged();
                            mViewPager.setCurrentItem(event.getPosition(), true);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
        // This listener needs the mViewPager that initView assigns, which is why onCreateView
        // calls initView first.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The position indexes mMyChannels, so the pager adapter must hold the same list
                // in the same order; notifyViewPagerDataSetChanged keeps them in step.
                RxBus.getDefault().post(new ViewPagerSelectedEvent(position, mMyChannels.get(position)));
                if (getActivity() != null) {
                    SettingUtil.GCView(getActivity());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        Subscription subscription1 = RxBus.getDefault()
                .toObserverable(TRSChannel.ChildChanelChangeEvent.class)
                .subscribe(o -> {
                    // mMyChannels is not replaced here; the pager and the popup redraw from the
                    // data they already hold.
                    mViewPagerAdapter.notifyDataSetChanged();
                    mSubscribePopWindow.notifyDataSetChanged();
                });
        mCompositeSubscription.add(subscription1);
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The popup starts with the initial empty list; onSuccessDataReceived later passes it the
        // loaded channels through setData.
        mSubscribePopWindow = new SubscribePopWindow(getContext(), mMyChannels);
        mTopBar = view.findViewById(R.id.view_top);
        mReloadLayout = (RelativeLayout) view.findViewById(R.id.prj_layout_reload);
        mTabLayout = (MyTabLayout) view.findViewById(R.id.tab_strip);
        // The adapter starts with its own empty list, which notifyViewPagerDataSetChanged fills.
        mViewPagerAdapter = new TRSTabViewPagerAdapter(getActivity(), getChildFragmentManager(), new ArrayList<>());
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager, true);
        ImageView mSubscribe = (ImageView) view.findViewById(R.id.ic_subscribe);
        // MODE_NIGHT_NO selects the ic_add icon; any other value selects ic_add_light.
        if (SettingUtil.getNightMode(getActivity()) == AppCompatDelegate.MODE_NIGHT_NO) {
            mSubscribe.setImageResource(R.mipmap.ic_add);
        } else {
            mSubscribe.setImageResource(R.mipmap.ic_add_light);
        }
        mSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The subscribe popup opens below the top bar.
                mSubscribePopWindow.showAsDropDown(mTopBar);

            }
        });

        view.findViewById(R.id.prj_layout_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the channel request; the panel hides again only on a non-empty result.
                loadData();
            }
        });
        Subscription subscription = RxBus.getDefault()
                .toObserverable(VideoChannelEvent.class)
                .subscribe(new Action1<VideoChannelEvent>() {

                    @Override
                    public void call(VideoChannelEvent videoChannelEvent) {
                        int i;
                        // Looks for the first channel whose title contains 视频. Example: titles [A,
                        // B视频] stop the loop at i = 1. With no match, i ends equal to the size,
                        // becomes -1, and the page stays as it is.
                        for (i = 0; i < mMyChannels.size(); i++) {
                            if (mMyChannels.get(i).getTitle().contains("视频")) {
                                break;
                            }
                        }
                        // 没有找到视频频道
                        if (i >= mMyChannels.size()) {
                            i = -1;
                        }
                        if (i != -1) {
                            mViewPager.setCurrentItem(i, true);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);

    }


    protected void loadData() {
        Log.e("mm", "loadData: ");
        // The response is parsed as an HttpResult of a TRSChannel list, and HttpResultFunc turns
        // it into the list itself, which onNext receives.
        Subscription subscription = TRSHttpUtil.getInstance()
                .loadData(getUrl(), new TypeToken<HttpResult<List<TRSChannel>>>() {
                }.getType())
                .compose(RxTransformUtil.defaultSchedulers())
                .flatMap(new HttpResultFunc<List<TRSChannel>>())
                .subscribe(new HttpSubscriber<List<TRSChannel>>() {
                    @Override
                    public void _onError(RuntimeException e) {
                        onErrorDataReceived();
                    }

                    @Override
                    public void onNext(List<TRSChannel> trsChannelList) {
                        onSuccessDataReceived(trsChannelList);
                    }
                });
        mCompositeSubscription.add(subscription);

    }

    private void onSuccessDataReceived(List<TRSChannel> trsChannelList) {
        // A null or empty list is handled like a failed request and shows the reload panel.
        if (trsChannelList == null || trsChannelList.size() == 0) {
            onErrorDataReceived();
        } else {
            mSubscribePopWindow.setData(trsChannelList);
            // Tabs show whatever the popup reports from getMyChannels after setData, not the list
            // received here.
            mMyChannels = mSubscribePopWindow.getMyChannels();
            mReloadLayout.setVisibility(View.INVISIBLE);
            notifyViewPagerDataSetChanged();
            // After a successful load the first tab is selected.
            mViewPager.setCurrentItem(0, true);
            Log.e("mm", "onSuccessDataReceived: ");
        }
    }

    private void onErrorDataReceived() {
        Log.e("mm", "onErrorDataReceived: ");
        mReloadLayout.setVisibility(View.VISIBLE);
    }

    private void notifyViewPagerDataSetChanged() {
        // The adapter's contents are replaced by mMyChannels in order, then the adapter is
        // notified.
        mViewPagerAdapter.clear();
        mViewPagerAdapter.addAll(mMyChannels);
        mViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Overrides TRSFragment's getUrl with the fixed channel-list address that loadData requests.
     */
    @Override
    public String getUrl() {
        return "https://api.portal.example/newindex_752.json";
    }
}
