/*
 * Wraps a MultiItemTypeAdapter for a RecyclerView, placing an optional topic header row before its
 * rows and an optional footer row after them. Positions are shifted by the header count before
 * they reach the inner adapter, and every row that is neither header nor footer is created, bound
 * and attached by the inner adapter. The header holds a ViewPager whose pages come from the topic
 * list. Changing that list refreshes only the pager, while showing or hiding the header or setting
 * the footer refreshes the whole list.
 */
package com.nordato.insuining.library.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.library.adapter.recyclerview.MultiItemTypeAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装列表适配器，在列表前加专题(轮播)头部，在列表后加底部View。
 * 列表条目的点击位置是内部适配器的数据位置；点击专题也交给内部适配器的点击监听，位置为专题下标。
 */
public class TRSTopicWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These lie far above the inner adapter's types, which are delegate indexes counting from 0,
     * so the two sets meet only if it holds 100000 delegates.
     */
    private static final int TYPE_TOPIC = 100000;
    private static final int TYPE_FOOT = 100001;

    private Context mContext;
    private MultiItemTypeAdapter mInnerAdapter;
    private List<TRSNewsItem> mTopics = new ArrayList<>();
    private boolean mShowTopic;
    private View mTopicView;
    private View mFootView;
    private TopicPagerAdapter mPagerAdapter = new TopicPagerAdapter();

    public TRSTopicWrapper(Context context, MultiItemTypeAdapter innerAdapter) {
        mContext = context;
        mInnerAdapter = innerAdapter;
    }

    public void clearTopic() {
        mTopics.clear();
        // Only the pager is notified; the header row stays shown or hidden as addTopicView and
        // deleteTopicView left it.
        mPagerAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void addTopic(List topics) {
        mTopics.addAll(topics);
        mPagerAdapter.notifyDataSetChanged();
    }

    public void addTopicView() {
        // The header is a single row at position 0, and it is shown even while the topic list is
        // empty.
        mShowTopic = true;
        notifyDataSetChanged();
    }

    public void deleteTopicView() {
        mShowTopic = false;
        notifyDataSetChanged();
    }

    /**
     * One footer slot: adding again replaces the footer.
     */
    public void addFootView(View footView) {
        // Passing null removes the footer row, because getFootCount then returns 0.
        mFootView = footView;
        notifyDataSetChanged();
    }

    private int getTopicCount() {
        return mShowTopic ? 1 : 0;
    }

    private int getFootCount() {
        return mFootView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getTopicCount() + mInnerAdapter.getItemCount() + getFootCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With the header shown, 5 inner rows and a footer, position 0 is the header, 1 to 5 map
        // to inner 0 to 4, and 6 is the footer.
        if (position < getTopicCount()) {
            return TYPE_TOPIC;
        }
        if (position >= getTopicCount() + mInnerAdapter.getItemCount()) {
            return TYPE_FOOT;
        }
        return mInnerAdapter.getItemViewType(position - getTopicCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TOPIC) {
            // The header view is inflated once and reused, and the pager adapter is attached at
            // that moment, so topic changes made before or after creation show through the same
            // adapter.
            if (mTopicView == null) {
                mTopicView = LayoutInflater.from(mContext).inflate(R.layout.lib_layout_topic, parent, false);
                ((ViewPager) mTopicView.findViewById(R.id.vp_topic)).setAdapter(mPagerAdapter);
            }
            return new ViewHolder(mContext, mTopicView);
        }
        if (viewType == TYPE_FOOT) {
            // Layout params are supplied only when the footer has none, so params set by the
            // caller are kept.
            if (mFootView.getLayoutParams() == null) {
                mFootView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new ViewHolder(mContext, mFootView);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Header and footer get no binding here, as their content is set up outside this method.
        if (type != TYPE_TOPIC && type != TYPE_FOOT) {
            // Inner rows were created by the inner adapter as ViewHolder, so this cast holds.
            mInnerAdapter.onBindViewHolder((ViewHolder) holder, position - getTopicCount());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        // Only inner rows are passed on, keeping the cast to ViewHolder valid.
        if (type != TYPE_TOPIC && type != TYPE_FOOT) {
            mInnerAdapter.onViewAttachedToWindow((ViewHolder) holder);
        }
    }

    /**
     * 专题轮播：每页为专题的首图和标题
     */
    private class TopicPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mTopics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Rebuilds every page on notifyDataSetChanged, as the topic list is replaced whole.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final TRSNewsItem topic = mTopics.get(position);
            final View page = LayoutInflater.from(mContext).inflate(R.layout.lib_item_topic, container, false);
            ((TextView) page.findViewById(R.id.tv_news_title)).setText(topic.getTitle());
            List<String> images = topic.getImages();
            // Only the first image is loaded; a topic with no images keeps the layout's default
            // image.
            if (images != null && images.size() > 0) {
                ImageLoaderUtil.loadImage(mContext, images.get(0), (ImageView) page.findViewById(R.id.img_topic), 0);
            }
            // A page click calls the inner adapter's item listener with a bare holder around the
            // page and the topic's index in mTopics, not a list position. The listener is read at
            // click time, so one set later still applies.
            page.setOnClickListener(v -> {
                MultiItemTypeAdapter.OnItemClickListener listener = mInnerAdapter.getOnItemClickListener();
                if (listener != null) {
                    listener.onItemClick(v, new RecyclerView.ViewHolder(page) {
                    }, topic, position);
                }
            });
            // The page must be added here, since isViewFromObject matches on the returned page
            // itself.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
