/*
 * Turns a list of news items into home-feed rows, choosing one of eleven row layouts from each
 * item's doc type string. Each nested delegate class matches one or more doc types, inflates its
 * layout and fills it from the item. Most text rows share setCommentView for the title, its
 * colour, date, read count, source and tag. Rows with an inner horizontal list (doc types 20 and
 * 21) keep one DistrictOnScrollListener per adapter position in a shared SparseArray. Attach and
 * detach callbacks add those listeners to the outer list and remove them, so vertical scrolling of
 * the feed also moves the inner list sideways. The video row's click handler marks the item
 * clicked in the local database, may open the detail screen, updates the user's favourites and
 * sends a read-count request.
 */
package com.nordato.insuining.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.jaychang.srv.SimpleRecyclerView;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.VideoDetailActivity;
import com.nordato.insuining.app.dao.TRSNewsItemDao;
import com.nordato.insuining.app.utils.UserFavHelper;
import com.nordato.insuining.library.adapter.recyclerview.MultiItemTypeAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ItemViewDelegate;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;
import com.nordato.insuining.library.imageloader.TRSImageLoaderUtil;
import com.nordato.insuining.library.imageloader.type.TRSImg;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.VideoChannelEvent;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.AppUtil;
import com.nordato.insuining.library.util.SettingUtil;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.library.util.TimeUtil;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The delegates registered in the constructors each match different doc type values, so at most
 * one of them accepts a given item.
 */
public class HomeNewsAdapter extends MultiItemTypeAdapter<TRSNewsItem> {

    /**
     * The outer feed list that the scroll listeners are added to and removed from; only the
     * two-argument constructor sets it.
     */
    private RecyclerView recyclerView;

    /**
     * Keyed by adapter position. An entry is created the first time an inner-list row is bound at
     * that position and is kept from then on, so a later row at the same position reuses the same
     * listener object.
     */
    private SparseArray<DistrictOnScrollListener> districtOnScrollListeners = new SparseArray<>();

    /**
     * Registers one delegate per row layout; the mapping from doc type to delegate comes only from
     * each delegate's isForViewType.
     */
    public HomeNewsAdapter(Context context) {
        super(context);
        addItemViewDelegate(new Type0());
        addItemViewDelegate(new Type1());
        addItemViewDelegate(new Type2());
        addItemViewDelegate(new Type3());
        addItemViewDelegate(new Type4());
        addItemViewDelegate(new Type5());
        addItemViewDelegate(new Type8());
        addItemViewDelegate(new Type7());
        addItemViewDelegate(new Type9());
        addItemViewDelegate(new Type20());
        addItemViewDelegate(new Type21());
    }

    /**
     * Runs the one-argument constructor first, so every delegate is registered before the outer
     * list is stored and the detach callback is installed.
     */
    public HomeNewsAdapter(Context context, RecyclerView recyclerView) {
        this(context);
        this.recyclerView = recyclerView;
        // Only the detach half does any work; re-adding listeners on attach is handled in
        // onViewAttachedToWindow.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            // A row counts as an inner-list row when it contains R.id.rv_center. Its tag holds the
            // listener stored by Type20 or Type21. Detaching clears the listener's target and
            // drops it from the outer list, so scrolls that happen while the row is off screen
            // move nothing.
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // findViewById returns null for every other row layout, and those rows skip the
                // cleanup.
                SimpleRecyclerView rv = (SimpleRecyclerView) view.findViewById(R.id.rv_center);
                if (rv != null) {
                    DistrictOnScrollListener districtOnScrollListener = (DistrictOnScrollListener) view.getTag();
                    districtOnScrollListener.setRv(null);
                    HomeNewsAdapter.this.recyclerView.removeOnScrollListener(districtOnScrollListener);
                }
            }
        });

    }

    /**
     * Shared by Types 0, 2, 3, 5, 7 and 9. The title is visible only when getShowTitle() is 0.
     * Clicked items get the grey colour and unclicked ones the dark colour. The read count row is
     * hidden when the count is 0. Source and tag are hidden when they are null, empty or the
     * literal 无.
     */
    private void setCommentView(ViewHolder holder, final TRSNewsItem item) {

        // The showTitle flag is inverted: 0 means show, and any other value hides the title.
        if (item.getShowTitle() == 0) {
            holder.getView(R.id.tv_news_title).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_news_title, item.getTitle());

        } else {
            holder.getView(R.id.tv_news_title).setVisibility(View.GONE);
        }
        // The colour is applied even when the title is hidden. A recycled view that is later bound
        // with showTitle 0 then already has the right colour.
        final TextView textView = (TextView) holder.getView(R.id.tv_news_title);

        // isClick is the persisted flag that Type5's click handler writes through the DAO. Rows
        // bound afterwards from stored items show the grey "read" colour.
        if (item.isClick()) {
            textView.setTextColor(mContext.getResources().getColor(R.color.common_tv_grey));
        } else {
            textView.setTextColor(mContext.getResources().getColor(R.color.common_tv_dark));
        }

        // 时间
        holder.setText(R.id.tv_news_date, TimeUtil.stringToDate(item.getTime()));


        // For example, a count of 0 hides both the eye icon and the number, and a count of 42
        // shows both with the text "42".
        if (item.getReadCount() == 0) {
            holder.getView(R.id.iv_news_read).setVisibility(View.GONE);
            holder.getView(R.id.tv_news_readcount).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.iv_news_read).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_news_readcount).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_news_readcount, String.valueOf(item.getReadCount()));
        }

        // 新闻来源显示
        if (item.getSource() == null || item.getSource().isEmpty() || "无".equals(item.getSource())) {
            holder.getView(R.id.tv_news_summary).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.tv_news_summary).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_news_summary, item.getSource());
        }

        // Tag标签显示
        if (item.getTag() == null || item.getTag().equals("无") || item.getTag().isEmpty()) {
            holder.getView(R.id.tv_news_tag).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.tv_news_tag).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_news_tag, item.getTag());
        }
    }


    /**
     * 外层列表滚动时，按比例带动内嵌的横向列表一起滚动
     */
    private class DistrictOnScrollListener extends RecyclerView.OnScrollListener {
        /**
         * The inner horizontal list to drive. It is null while the row is detached, and onScrolled
         * then does nothing.
         */
        private RecyclerView rv;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        /**
         * The outer list's deltas are passed in swapped order. A vertical outer scroll of dy = 30
         * px moves the inner list 10 px along x, and the outer dx is passed as the inner y delta.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (rv != null) {
                // Integer division drops small steps. dy = 2 gives 0, so outer scroll events of
                // less than 3 px do not move the inner list.
                rv.scrollBy(dy / 3, dx);
            }
        }

        /**
         * Called with the bound inner list from Type20 and Type21 and in onViewAttachedToWindow,
         * and with null from the detach callback.
         */
        public void setRv(RecyclerView rv) {
            this.rv = rv;
        }
    }


    /**
     * Two separate steps. The first re-points the listener stored at this row's own position to
     * the row's current inner list and resets that list to its first cell. The second re-registers
     * the listener of the row just above with the outer list.
     */
    @Override
    public void onViewAttachedToWindow(final ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A refreshed list can put a row without an inner list where a topic row was.
        if (districtOnScrollListeners.get(holder.getAdapterPosition()) != null && holder.getView(R.id.rv_center) != null) {
            // scrollToPosition(0) makes every re-attached inner list start from its first cell,
            // whatever offset it had before.
            SimpleRecyclerView rv = (SimpleRecyclerView) holder.getView(R.id.rv_center);
            districtOnScrollListeners.get(holder.getAdapterPosition()).setRv(rv);
            rv.scrollToPosition(0);
        }
        // 若前一个为专题并且holder重新attach到了window上 就重新设置recyclerView的ScrollListener
        if (districtOnScrollListeners.get(holder.getAdapterPosition() - 1) != null) {
            // Each listener is added to the outer list only here, when the row below its owner
            // attaches. Removing it before adding keeps it from being registered twice on repeated
            // attaches.
            DistrictOnScrollListener districtOnScrollListener = districtOnScrollListeners.get(holder.getAdapterPosition() - 1);
            recyclerView.removeOnScrollListener(districtOnScrollListener);
            recyclerView.addOnScrollListener(districtOnScrollListener);
        }
    }
    
    //纯新闻文本
    public class Type0 implements ItemViewDelegate<TRSNewsItem> {
        /**
         * Text-only row; all of its content comes from setCommentView.
         */
        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_list_item_type0;
        }

        @Override
        public boolean isForViewType(TRSNewsItem item, int position) {
            // TextUtils.equals treats a null doc type as unequal to "0", so null-typed items never
            // match this delegate.
            return TextUtils.equals(item.getDocType(), "0");
        }

        @Override
        public void convert(ViewHolder holder, TRSNewsItem t, int position) {
            setCommentView(holder, t);
        }
    }

    //单图新闻
    public class Type1 implements ItemViewDelegate<TRSNewsItem> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_list_item_type1;
        }

        /**
         * The single-image row does its own field binding instead of calling setCommentView,
         * because it also resizes its container according to the title's line count.
         */
        @Override
        public boolean isForViewType(TRSNewsItem item, int position) {
            return TextUtils.equals(item.getDocType(), "1");
        }

        /**
         * The title's line count is known only after layout, so the size change runs in a pre-draw
         * callback instead of directly in convert.
         */
        @Override
        public void convert(final ViewHolder holder, final TRSNewsItem t, int position) {
            if (t.getShowTitle() == 0) {
                holder.getView(R.id.tv_news_title).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_news_title, t.getTitle());

            } else {
                holder.getView(R.id.tv_news_title).setVisibility(View.GONE);
            }

            // The row container whose height is switched between 80 dp and 100 dp.
            final RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_contaioner_type1);
            final TextView tv_title = (TextView) holder.getView(R.id.tv_news_title);
            if (t.isClick()) {
                tv_title.setTextColor(mContext.getResources().getColor(R.color.common_tv_grey));
            } else {
                tv_title.setTextColor(mContext.getResources().getColor(R.color.common_tv_dark));
            }
            // A new one-shot pre-draw listener is added on every bind and removes itself on its
            // first callback.
            ViewTreeObserver vto = tv_title.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // More than two title lines: the container grows to 100 dp and fl_common loses
                    // its LEFT_OF rule, so it is no longer kept left of the image. Two lines or
                    // fewer: the height is 80 dp and the rule is put back.
                    if (tv_title.getLineCount() > 2) {
                        RelativeLayout.LayoutParams paramsTest = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                        paramsTest.height = AppUtil.dip2px(mContext, 100);
                        relativeLayout.setLayoutParams(paramsTest);

                        View fl_common = holder.getView(R.id.fl_common);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fl_common.getLayoutParams();
                        // The rule has to be removed or added explicitly on each bind, because a
                        // recycled view keeps whichever rule the previous item left.
                        params.removeRule(RelativeLayout.LEFT_OF);
                        fl_common.setLayoutParams(params);

                    } else {
                        RelativeLayout.LayoutParams paramsTest = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                        paramsTest.height = AppUtil.dip2px(mContext, 80);
                        relativeLayout.setLayoutParams(paramsTest);

                        View fl_common = holder.getView(R.id.fl_common);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fl_common.getLayoutParams();
                        // Re-anchors fl_common to the left of img_news_image for short titles.
                        params.addRule(RelativeLayout.LEFT_OF, R.id.img_news_image);
                        fl_common.setLayoutParams(params);
                    }
                    // Removing the listener here limits the resize to one pass per bind; otherwise
                    // it would run before every later frame.
                    tv_title.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning false cancels the current frame, so the row is drawn only after
                    // the new height and rule have been laid out.
                    return false;
                }
            });


            // 时间
            holder.setText(R.id.tv_news_date, TimeUtil.stringToDate(t.getTime()));

            // Same read-count rule as setCommentView: 0 hides both views.
            if (t.getReadCount() == 0) {
                holder.getView(R.id.iv_news_read).setVisibility(View.GONE);
                holder.getView(R.id.tv_news_readcount).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.iv_news_read).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_news_readcount).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_news_readcount, String.valueOf(t.getReadCount()));
            }

            // 新闻来源显示
            if (t.getSource() == null || t.getSource().isEmpty() || "无".equals(t.getSource())) {
                holder.getView(R.id.tv_news_summary).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tv_news_summary).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_news_summary, t.getSource());
            }

            // Tag标签显示
            if (t.getTag() == null || t.getTag().equals("无") || t.getTag().isEmpty()) {
                holder.getView(R.id.tv_news_tag).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tv_news_tag).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_news_tag, t.getTag());
            }

            // 显示图片
            String imageUrl = t.getImages().size() > 0 ? t.getImages().get(0) : "";
            // With no images the URL is the empty string, and the 4:3 default drawable is passed
            // as the placeholder.
            holder.setImageFromUrl(imageUrl, R.id.img_news_image, R.mipmap.bg_default_4_3);
        }
    }

    //三图新闻
    public class Type2 implements ItemViewDelegate<TRSNewsItem> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_list_item_type2;
        }

        @Override
        public boolean isForViewType(TRSNewsItem item, int position) {
            return TextUtils.equals(item.getDocType(), "2");
        }

        @Override
        public void convert(ViewHolder holder, TRSNewsItem t, int position) {
            setCommentView(holder, t);

            // All three URLs are set only when there are at least three. With fewer, the three
            // image views are left untouched by this bind.
            if (t.getImages().size() >= 3) {
                String imageUrl = t.getImages().get(0);
                String imageUrl1 = t.getImages().get(1);
                String imageUrl2 = t.getImages().get(2);
                holder.setImageFromUrl(imageUrl, R.id.img_news_image1, R.mipmap.bg_default_4_3);
                holder.setImageFromUrl(imageUrl1, R.id.img_news_image2, R.mipmap.bg_default_4_3);
                holder.setImageFromUrl(imageUrl2, R.id.img_news_image3, R.mipmap.bg_default_4_3);
            }
        }
    }

    /**
     * Wide single-image row: it shares the common fields and uses the 3:1 default drawable as the
     * placeholder.
     */
    public class Type3 implements ItemViewDelegate<TRSNewsItem> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_list_item_type3;
        }

        @Override
        public boolean isForViewType(TRSNewsItem item, int position) {
            return TextUtils.equals(item.getDocType(), "3");
        }

        @Override
        public void convert(ViewHolder holder, TRSNewsItem t, int position) {
            setCommentView(holder, t);
            // Only the first image is used; an empty list yields "".
            String imageUrl = t.getImages().size() > 0 ? t.getImages().get(0) : "";
            holder.setImageFromUrl(imageUrl, R.id.img_news_image, R.mipmap.bg_default_3_1);
        }
    }

    /**
     * Large-image row with title and 16:9 image only. It skips setCommentView, so the date, read
     * count, source and tag are not set here.
     */
    public class Type4 implements ItemViewDelegate<TRSNewsItem> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_list_item_type4;
        }

        @Override
        public boolean isForViewType(TRSNewsItem item, int position) {
            return TextUtils.equals(item.getDocType(), "4");
        }

        @Override
        public void convert(ViewHolder holder, TRSNewsItem t, int position) {
            if (t.getShowTitle() == 0) {
                holder.getView(R.id.tv_news_title).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_news_title, t.getTitle());

            } else {
                holder.getView(R.id.tv_news_title).setVisibility(View.GONE);
            }

            TextView tv_title = (TextView) holder.getView(R.id.tv_news_title);

            if (t.isClick()) {
                tv_title.setTextColor(mContext.getResources().getColor(R.color.common_tv_grey));
            } else {
                tv_title.setTextColor(mContext.getResources().getColor(R.color.common_tv_dark));
            }

            // The first image, or "" when there is none, with the 16:9 default as placeholder.
            String imageUrl = t.getImages().size() > 0 ? t.getImages().get(0) : "";
            holder.setImageFromUrl(imageUrl, R.id.img_news_image, R.mipmap.bg_default_16_9);
        }
    }

    //视频新闻
    public class Type5 implements ItemViewDelegate<TRSNewsItem> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_list_item_type5;
        }

        /**
         * The video row serves three doc types. Only types "5" and "6" open the detail screen on
         * click (see the doc type check in onClick).
         */
        @Override
        public boolean isForViewType(TRSNewsItem item, int position) {
            // Any of "12", "5" or "6" selects this delegate.
            return TextUtils.equals(item.getDocType(), "12") || TextUtils.equals(item.getDocType(), "5") || TextUtils.equals(item.getDocType(), "6");
        }

        @Override
        public void convert(final ViewHolder holder, final TRSNewsItem t, int position) {
            setCommentView(holder, t);
            final JCVideoPlayerStandard video = (JCVideoPlayerStandard) holder.getView(R.id.jcvd);

            // Hands the media URL and the whole item to the player; the second argument is passed
            // as 1.
            video.setUp(t.getMedia(), 1, t);

            // The thumbnail falls back to "" when the item has no images.
            String imgUrl = t.getImages().size() > 0 ? t.getImages().get(0) : "";

            TRSImg.Builder img = new TRSImg.Builder();
            // FIT_XY stretches the thumbnail to fill the player's thumb view.
            video.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            TRSImg trsImg = img.url(imgUrl).imgView(video.thumbImageView)
                    .strategy(0).placeHolder(R.mipmap.bg_default_16_9)
                    .build();

            TRSImageLoaderUtil.getInstance().loadImage(mContext, trsImg);

            // The click runs these steps in order: grey the title, mark the item clicked in the
            // database, open the detail screen for types other than 12, update favourites, then
            // send the read-count request.
            holder.setOnClickListener(R.id.rl_contaioner_video, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) holder.getView(R.id.tv_news_title);
                    textView.setTextColor(mContext.getResources().getColor(R.color.common_tv_grey));

                    // 在数据库中标记为已点击
                    final TRSNewsItem itemInDb = getItemInDb(t);
                    // The database write runs on a plain background thread, while the lookup in
                    // getItemInDb runs before it on the calling thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Items never stored before (null lookup) are not inserted; only
                            // existing rows are flagged.
                            if (itemInDb != null) {
                                itemInDb.setClick(true);
                                mDao.update(itemInDb);
                            }
                        }
                    }).start();


                    // Doc type "12" rows get the other side effects of the click but do not open
                    // VideoDetailActivity.
                    if (!TextUtils.equals(t.getDocType(), "12")) {
                        // If the shared media player is already playing, the inline video surface
                        // is removed from this row and a setting flag is saved. The detail screen
                        // is then started with true; otherwise it is started with false.
                        if (JCMediaManager.instance().mediaPlayer != null && JCMediaManager.instance().mediaPlayer.isPlaying()) {
                            if (video.textureViewContainer.getChildCount() > 0) {
                                video.textureViewContainer.removeAllViews();
                            }
                            // This flag is written only on the "already playing" branch.
                            SettingUtil.setVideoGoOn(mContext, true);
                            VideoDetailActivity.startVideoDetailActivity(mContext, t, true);
                        } else
                            VideoDetailActivity.startVideoDetailActivity(mContext, t, false);
                    }

                    // The favourites update needs both a logged-in user and a non-empty tag.
                    if (AVUser.getCurrentUser() != null && !TextUtils.isEmpty(t.getTag())) {
                        UserFavHelper.instance.updateUserFav(t.getChannelId(), t.getTag(), t.getId());
                    }
                    // The item id is appended directly to the URL with no separator. Only a
                    // successful response is logged; a failed one is dropped.
                    String readCount = "https://app.news.example/readcount" + t.getId();
                    // The request is made on the io scheduler, and its result is delivered on the
                    // Android main thread.
                    TRSHttpUtil.getInstance().loadString(readCount)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<String>() {
                                @Override
                                public void call(String s) {
                                    Log.d("http", "call: clickNum");
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                }
                            });
                }
            });
        }

        /**
         * Shared by every bind and click of this delegate instance.
         */
        private final TRSNewsItemDao mDao = new TRSNewsItemDao();

        /**
         * Looks up stored items by both url and channelId. It returns the first match, or null
         * when the query returns null or an empty list.
         */
        private TRSNewsItem getItemInDb(TRSNewsItem item) {
            List<TRSNewsItem> items = mDao.queryByColumn(
                    "url", item.getUrl(),
                    "channelId", item.getChannelId());

            // 之前没存过
            if (items == null || items.size() <= 0)
                return null;
            else
                return items.get(0);
        }
    }

    //专题新闻
    public class Type21 implements ItemViewDelegate<TRSNewsItem> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_list_item_type_21;
        }


        @Override
        public boolean isForViewType(TRSNewsItem item, int position) {
            return TextUtils.equals(item.getDocType(), "21");
        }

        @Override
        public void convert(ViewHolder holder, TRSNewsItem t, int position) {
            // The topic row's title is always visible and ignores getShowTitle.
            holder.getView(R.id.tv_news_title).setVisibility(View.VISIBLE);

            holder.setText(R.id.tv_news_title, t.getTitle());
            // The "more" button only posts an empty VideoChannelEvent on the default bus; it
            // carries no item data.
            holder.getView(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RxBus.getDefault().post(new VideoChannelEvent());

                }
            });
            // The inner list is rebuilt from scratch on each bind, with one PagerCenterCell21 per
            // sub-news item in list order.
            SimpleRecyclerView srv = (SimpleRecyclerView) holder.getView(R.id.rv_center);
            // Clearing first stops cells from a recycled row from piling up in front of the new
            // ones.
            srv.removeAllCells();
            for (TRSNewsItem trsNewsItem : t.getSubNews()) {
                srv.addCell(new PagerCenterCell21(trsNewsItem));
            }
            // The listener is created only on the first bind at a position. Later binds at that
            // position reuse the stored one, and every bind tags the row's view with it.
            if (districtOnScrollListeners.get(holder.getAdapterPosition()) == null) {
                DistrictOnScrollListener districtOnScrollListener = new DistrictOnScrollListener();
                districtOnScrollListener.setRv(srv);
                districtOnScrollListeners.put(holder.getAdapterPosition(), districtOnScrollListener);
            }
            holder.getConvertView().setTag(districtOnScrollListeners.get(holder.getAdapterPosition()));
        }
    }

    /**
     * A second inner-list row with the same structure as Type21, built from PagerCenterCell20
     * cells and without a "more" button.
     */
    public class Type20 implements ItemViewDelegate<TRSNewsItem> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_list_item_type_20;
        }


        @Override
        public boolean isForViewType(TRSNewsItem item, int position) {
            return TextUtils.equals(item.getDocType(), "20");
        }

        @Override
        public void convert(ViewHolder holder, TRSNewsItem t, int position) {
            holder.getView(R.id.tv_news_title).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_news_title, t.getTitle());

            // Emptied and refilled on every bind, one cell per sub-news item.
            SimpleRecyclerView srv = (SimpleRecyclerView) holder.getView(R.id.rv_center);

            srv.removeAllCells();
            for (TRSNewsItem trsNewsItem : t.getSubNews()) {
                srv.addCell(new PagerCenterCell20(trsNewsItem));
            }
            // Same as the topic row: one listener per position, created on the first bind only and
            // tagged on every bind.
            if (districtOnScrollListeners.get(holder.getAdapterPosition()) == null) {
                DistrictOnScrollListener districtOnScrollListener = new DistrictOnScrollListener();
                districtOnScrollListener.setRv(srv);
                districtOnScrollListeners.put(holder.getAdapterPosition(), districtOnScrollListener);
            }
            holder.getConvertView().setTag(districtOnScrollListeners.get(holder.getAdapterPosition()));
        }
    }

    /**
     * The VR video row. The title is set here, then setCommentView applies the same showTitle rule
     * and fills the remaining fields. The first image goes into iv_vr_video with the 4:3
     * placeholder.
     */
    public class Type7 implements ItemViewDelegate<TRSNewsItem> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_list_item_type7;
        }

        @Override
        public boolean isForViewType(TRSNewsItem item, int position) {
            return TextUtils.equals(item.getDocType(), "7");
        }

        @Override
        public void convert(ViewHolder holder, TRSNewsItem t, int position) {
            if (t.getShowTitle() == 0) {
                holder.getView(R.id.tv_news_title).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_news_title, t.getTitle());

            } else {
                holder.getView(R.id.tv_news_title).setVisibility(View.GONE);
            }
            // Also sets the title colour, date, read count, source and tag.
            setCommentView(holder, t);
            String imgUrl = t.getImages().size() > 0 ? t.getImages().get(0) : "";
            holder.setImageFromUrl(imgUrl, R.id.iv_vr_video, R.mipmap.bg_default_4_3);
        }
    }

    /**
     * The panorama row: common fields plus the first image in iv_vr_pano with the 16:9
     * placeholder.
     */
    public class Type9 implements ItemViewDelegate<TRSNewsItem> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_list_item_type_9;
        }

        @Override
        public boolean isForViewType(TRSNewsItem item, int position) {
            return TextUtils.equals(item.getDocType(), "9");
        }

        @Override
        public void convert(ViewHolder holder, TRSNewsItem t, int position) {
            // setCommentView runs first and sets the title's visibility from showTitle.
            setCommentView(holder, t);
            // The title text is written after setCommentView on every bind. Its visibility still
            // follows showTitle.
            holder.setText(R.id.tv_news_title, t.getTitle());

            String imgUrl = t.getImages().size() > 0 ? t.getImages().get(0) : "";
            holder.setImageFromUrl(imgUrl, R.id.iv_vr_pano, R.mipmap.bg_default_16_9);
        }
    }

    /**
     * A large-image row whose title size follows the user's font setting. Like Type4, it does not
     * fill the date, read count, source or tag.
     */
    public class Type8 implements ItemViewDelegate<TRSNewsItem> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_list_item_type8;
        }

        @Override
        public boolean isForViewType(TRSNewsItem item, int position) {
            return TextUtils.equals(item.getDocType(), "8");
        }

        @Override
        public void convert(ViewHolder holder, TRSNewsItem t, int position) {
            if (t.getShowTitle() == 0) {
                holder.getView(R.id.tv_news_title).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_news_title, t.getTitle());

            } else {
                holder.getView(R.id.tv_news_title).setVisibility(View.GONE);
            }

            TextView tv_title = (TextView) holder.getView(R.id.tv_news_title);

            // Same clicked/unclicked colour rule as setCommentView.
            if (t.isClick()) {
                tv_title.setTextColor(mContext.getResources().getColor(R.color.common_tv_grey));
            } else {
                tv_title.setTextColor(mContext.getResources().getColor(R.color.common_tv_dark));
            }

            // 设置标题字体大小
            int fontSize = SettingUtil.getCurrentFontSize(mContext);
            // Setting values 1 to 4 map to 16 to 19 sp. For example, 3 gives 18 sp.
            switch (fontSize) {
                // default shares case 1's branch, so any unexpected value such as 0 or 7 falls
                // back to 16 sp.
                default:
                case 1:
                    tv_title.setTextSize(16f);
                    break;
                case 2:
                    tv_title.setTextSize(17f);
                    break;
                case 3:
                    tv_title.setTextSize(18f);
                    break;
                case 4:
                    tv_title.setTextSize(19f);
                    break;
            }

            // The first image goes into the large image view, or "" with the 16:9 placeholder when
            // there is none.
            String imageUrl = t.getImages().size() > 0 ? t.getImages().get(0) : "";
            holder.setImageFromUrl(imageUrl, R.id.img_news_image, R.mipmap.bg_default_16_9);
        }
    }

}
