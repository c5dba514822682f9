/*
 * Shows a full-screen dropdown popup where the user arranges one category's channels in a 4-column
 * grid, split into subscribed and other channels, with drag handled by an ItemTouchHelper. setData
 * reconciles an incoming channel list with the stored rows, rebuilds both lists from storage and
 * sorts the subscribed one. Any dismissal (item click, back or outside touch) writes the adapter's
 * current order and subscribe flags back through the DAO, re-sorts, and posts a
 * ChannelSubscribeEvent on RxBus. The two channel lists are shared with the adapter, which reads
 * from and hands back the lists the popup keeps.
 */
package com.nordato.insuining.library.view.subscribeview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nordato.insuining.R;
import com.nordato.insuining.library.database.dao.TRSChannelDao;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.ChannelSubscribeEvent;
import com.nordato.insuining.library.type.TRSChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 订阅页面pop
 */
public class SubscribePopWindow {
    private Context mContext;
    private PopupWindow mSubscribeWindow;
    private RecyclerView mSubscribeRecyclerView;
    private ChannelAdapter mSubscribeAdapter;

    /**
     * Every read and write below goes through this DAO, always scoped to mCategory.
     */
    private TRSChannelDao mChannelDao = new TRSChannelDao();

    private List<TRSChannel> mMyChannels = new ArrayList<>();
    private List<TRSChannel> mOtherChannels = new ArrayList<>();

    /**
     * Fixed category used for all DAO queries and stamped onto newly added channels.
     */
    private String mCategory = "首页";

    //当前选择栏目下标 首页为0，其他根据顺序 首页为第一个item
    private int selectPosition = 0;

    /**
     * 订阅页面pop
     * @param context 上下文
     * @param myChannels 我的频道
     */
    public SubscribePopWindow(Context context, List<TRSChannel> myChannels) {
        this.mContext = context;
        this.mMyChannels = myChannels;
        mOtherChannels = new ArrayList<>();
        //view
        View subscribeView = LayoutInflater.from(mContext).inflate(R.layout.prj_pop_window_subscribe, null, false);
        //pop window
        mSubscribeWindow = new PopupWindow(subscribeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT, true);
        // 设置背景颜色，目的是响应返回键和点击外部空白处关闭
        mSubscribeWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击popWindow外部消失
        mSubscribeWindow.setOutsideTouchable(true);
        // 设置PopupWindow可获取焦点
        mSubscribeWindow.setFocusable(true);
        //动画
        mSubscribeWindow.setAnimationStyle(R.style.subscribe_pop_window_anim_style);
        mSubscribeRecyclerView = subscribeView.findViewById(R.id.subscribe_recycler_view);
        //初始化订阅recyclerview
        initSubscribeRecyclerView();
    }

    /**
     * 初始化订阅recyclerview
     */
    private void initSubscribeRecyclerView() {
        //layoutManager
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        mSubscribeRecyclerView.setLayoutManager(layoutManager);
        //callback
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        //helper
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        // The same helper is handed to the adapter below, so drags start from the adapter's items.
        helper.attachToRecyclerView(mSubscribeRecyclerView);
        //adapter
        mSubscribeAdapter = new ChannelAdapter(mContext, helper, mMyChannels, mOtherChannels);
        //设置recyclerview每个item的所占格数
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With four columns, up to four channel items share a row, while a header-type
                // item sits alone on its row.
                int viewType = mSubscribeAdapter.getItemViewType(position);
                // Channel items take one cell of the 4-column grid. Every other type fills a
                // whole row.
                return viewType == ChannelAdapter.TYPE_MY_CHANNEL ||
                        viewType == ChannelAdapter.TYPE_OTHER_CHANNEL ? 1 : 4;
            }
        });
        //adapter
        mSubscribeRecyclerView.setAdapter(mSubscribeAdapter);
        // Registered after the adapter exists because the listeners are set on mSubscribeAdapter.
        dealSubscribeClickEvent();
    }

    /**
     * 刷新适配器
     */
    public void notifyDataSetChanged() {
        // setData refills the lists without notifying the adapter, so callers need this to redraw
        // after it.
        mSubscribeAdapter.notifyDataSetChanged();
    }

    /**
     * 处理点击事件
     */
    private void dealSubscribeClickEvent() {
        //点击我的频道item事件处理
        mSubscribeAdapter.setOnMyChannelItemClickListener(new ChannelAdapter.OnMyChannelItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked adapter position is stored so that the dismiss listener can send it
                // in the event.
                selectPosition = position;
                mSubscribeWindow.dismiss();
            }
        });

        //点击back事件处理回到首页
        mSubscribeAdapter.setOnBackClickListener(new ChannelAdapter.OnBackClickListener() {
            @Override
            public void onBackClick() {
                // Back reports position 0, the first item, before the same dismiss path runs.
                selectPosition = 0;
                mSubscribeWindow.dismiss();
            }
        });

        // 监听窗口关闭的动作，关闭窗口要做的事情
        mSubscribeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Adapter state is saved before sorting and posting, so the event carries the
                // user's final order. The reset to 0 afterwards means a dismiss by outside touch
                // reports position 0.
                updateSubscribeInfo();
                sortList();
                //发送订阅变化事件
                RxBus.getDefault().post(new ChannelSubscribeEvent(
                        3,
                        selectPosition, mMyChannels));
                selectPosition = 0;
            }
        });
    }

    /**
     * 更新栏目订阅信息
     */
    private void updateSubscribeInfo() {
        // The adapter's order after dragging becomes the stored sort, e.g. three subscribed items
        // get sort 0, 1 and 2.
        List<TRSChannel> myChannels = mSubscribeAdapter.getMyChannelItems();
        //更新已订阅的topchannel栏目信息
        for (int i = 0; i < myChannels.size(); i++) {
            TRSChannel topChannel = myChannels.get(i);
            topChannel.setIsSubscribe(1);
            topChannel.setSort(i);
            mChannelDao.update(topChannel);
        }
        // From here on the fields refer to the adapter's lists.
        mMyChannels = myChannels;
        List<TRSChannel> otherChannels = mSubscribeAdapter.getOtherChannelItems();
        //更新未订阅的topchannel栏目信息
        for (int i = 0; i < otherChannels.size(); i++) {
            TRSChannel topChannel = otherChannels.get(i);
            topChannel.setIsSubscribe(0);
            // Unsubscribed channels all share sort -1, so their stored sort holds no order among
            // them.
            topChannel.setSort(-1L);
            mChannelDao.update(topChannel);
        }
        mOtherChannels = otherChannels;
    }

    /**
     * 根据sort排序列表
     */
    public void sortList() {
        // Only the subscribed list is sorted; the comparator turns the sign of the long difference
        // into -1, 0 or 1. Collections.sort is stable, so equal sorts keep their current order.
        Collections.sort(mMyChannels, new Comparator<TRSChannel>() {
            @Override
            public int compare(TRSChannel o1, TRSChannel o2) {
                return o1.getSort() - o2.getSort() < 0L ? -1 : o1.getSort() - o2.getSort() > 0L ?
                        1 : 0;
            }
        });
    }

    /**
     * 根据category更新数据
     *
     * @param channels
     */
    public void setData(List<TRSChannel> channels) {
        // Order matters: storage is reconciled first, then both lists are rebuilt from it, then
        // sorted.
        updateDB(channels);
        //分配已订阅的列表
        assignChannels();
        //根据sort排序列表
        sortList();
    }

    /**
     * 更新数据库
     *
     * @param channels
     */
    public void updateDB(List<TRSChannel> channels) {
        // Stored rows of this category absent from the incoming list are deleted; the check relies
        // on TRSChannel's equals.
        List<TRSChannel> localChannels = mChannelDao.getChannelsByCategory(mCategory);
        if (null != localChannels) {
            for (TRSChannel localChannel : localChannels) {
                if (!channels.contains(localChannel)) {
                    mChannelDao.delete(localChannel);
                }
            }
        }
        for (int j = 0; j < channels.size(); j++) {
            TRSChannel tempTopChannel = channels.get(j);
            // Rows are matched by original title within the category. A match gets the incoming
            // fields, but keeps its subscribe flag and sort.
            TRSChannel topChannel = mChannelDao.getChannelByTitleAndCategory(mCategory,
                    tempTopChannel.getOriginalTitle());
            // For a new channel at index 5 of the incoming list, the else branch stores it with
            // sort 5 and this category.
            if (null != topChannel) {
                topChannel.setId(tempTopChannel.getId());
                topChannel.setImg(tempTopChannel.getImg());
                topChannel.setIsFix(tempTopChannel.getIsFix());
                topChannel.setType(tempTopChannel.getType());
                topChannel.setUrl(tempTopChannel.getUrl());
                mChannelDao.update(topChannel);
            } else {
                tempTopChannel.setSort(j);
                tempTopChannel.setCategory(mCategory);
                mChannelDao.add(tempTopChannel);
            }
        }
    }

    /**
     * 分配已订阅的列表
     */
    private void assignChannels() {
        //我的频道
        mMyChannels.clear();
        //其他频道
        mOtherChannels.clear();
        // The lists are cleared and refilled in place, so the list given to the constructor is
        // emptied and refilled too.
        List<TRSChannel> localChannels = mChannelDao.getChannelsByCategory(mCategory);
        if (null != localChannels) {
            for (TRSChannel localChannel : localChannels) {
                // Fixed channels are always forced subscribed with sort 0 and persisted, so they
                // sort ahead of or tie with the first subscribed channel.
                if (localChannel.getIsFix() == 1) {
                    localChannel.setSort(0L);
                    localChannel.setIsSubscribe(1);
                    mMyChannels.add(localChannel);
                    mChannelDao.update(localChannel);
                } else {
                    // Other channels keep the order the DAO returns, since sortList leaves this
                    // list alone.
                    if (localChannel.getIsSubscribe() == 1) {
                        mMyChannels.add(localChannel);
                    } else {
                        mOtherChannels.add(localChannel);
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so later setData or dismiss changes show through it.
     */
    public List<TRSChannel> getMyChannels() {
        return mMyChannels;
    }

    /**
     * The window is match-parent, so it covers the space below the anchor view.
     */
    public void showAsDropDown(View view) {
        mSubscribeWindow.showAsDropDown(view);
    }

}
