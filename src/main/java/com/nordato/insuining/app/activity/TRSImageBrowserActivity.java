/*
 * A full-screen, swipeable image viewer. In onCreate it takes its image list from a serialized
 * news item or a parcelable list, picks the starting image by URL and builds the pager and its
 * controls. Each image is its own zoomable page. A tap on any page switches a "lights off" mode
 * that hides the caption, back button and comment bar and shows a save button. The shared fields
 * isLightOff, showComment and mCurrentPosition tie the page taps, the page listener and the save
 * button together.
 */
package com.nordato.insuining.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.nordato.insuining.R;
import com.nordato.insuining.app.widget.CommentView;
import com.nordato.insuining.library.imageloader.TRSImageLoaderUtil;
import com.nordato.insuining.library.imageloader.type.TRSImg;
import com.nordato.insuining.library.type.TRSImage;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.library.view.StatusBarCompat;

import java.util.List;

public class TRSImageBrowserActivity extends AppCompatActivity {
    /**
     * Intent extra keys. IMAGE_BROWSER_LIST is read only when no "item" extra is present, and
     * IMAGE_BROWSER_INIT_SRC is compared with each image's url.
     */
    public static String IMAGE_BROWSER_LIST = "ImageBrowserList";
    public static String IMAGE_BROWSER_INIT_SRC = "ImageBrowserInitSrc";
    public static String IMAGE_BROWSER_TITLE = "ImageBrowserTitle";
    private List<TRSImage> mList;
    /**
     * True while the controls are hidden. Each tap on a page passes the negated value to trigger
     * and then flips it.
     */
    private boolean isLightOff = false;
    private int initIndex = 0;
    /**
     * Index of the image the save button downloads, kept in step by onPageSelected.
     */
    private int mCurrentPosition = 0;
    private ImageView mBack;
    private TextView mImgDescription;
    private ScrollView mScrollDescription;
    private RelativeLayout mSaveImg;
    private CommentView mCommentView;
    /**
     * Set in onCreate: true only when the news item has an id. trigger reads it so the comment bar
     * only comes back when it was shown to begin with.
     */
    private boolean showComment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prj_activity_image_browser);
        StatusBarCompat.setStatusBarColor(TRSImageBrowserActivity.this, getResources().getColor(R.color.common_bg_darker), 0);
        Intent intent = getIntent();
        TRSNewsItem item = (TRSNewsItem) intent.getSerializableExtra("item");
        // A news item takes precedence. The parcelable list is used only when the "item" extra is
        // absent.
        if (null == item) {
            mList = intent.getParcelableArrayListExtra(IMAGE_BROWSER_LIST);
        } else {
            mList = item.getImg();
        }

        //设置第一次展示哪一张图片
        String initSrc = intent.getStringExtra(IMAGE_BROWSER_INIT_SRC);
        // The first image whose url equals initSrc wins. With no match, or an empty initSrc,
        // initIndex stays 0 and the first image is shown.
        if (!TextUtils.isEmpty(initSrc))
            for (int i = 0; i < mList.size(); i++)
                if (initSrc.equals(mList.get(i).url)) {
                    initIndex = i;
                    break;
                }
        initView();
        // This runs after initView because mCommentView is assigned there. Without an id the
        // comment bar is removed from the layout for good.
        if (null != item && null != item.getId()) {
            mCommentView.setNewsItem(item);
            showComment = true;
        } else {
            mCommentView.setVisibility(View.GONE);
            showComment = false;
        }
    }

    /**
     * Only the "item" extra is set, so the browser shows newsItem.getImg() from the first image
     * and enables comments if the item has an id.
     */
    public static void startImageBrowserActivity(Context context, TRSNewsItem newsItem) {
        Intent intent = new Intent(context, TRSImageBrowserActivity.class);

        intent.putExtra("item", newsItem);
        context.startActivity(intent);
    }

    /**
     * An unchecked cast to whatever type the caller assigns to. A mismatched view type fails with
     * ClassCastException at the call site, not here.
     */
    protected <T extends View> T $(int id) {
        return (T) super.findViewById(id);
    }

    private void initView() {
        mImgDescription = $(R.id.tv_img_description);
        mCommentView = $(R.id.layout_comment);
        // Restyles the comment bar's inner views for the dark background of this screen.
        mCommentView.findViewById(R.id.layout_edit_comment).setBackground(getResources().getDrawable(R.drawable.prj_bg_edit_comment_grey));
        mCommentView.findViewById(R.id.layout_comment).setBackgroundColor(getResources().getColor(R.color.comment_bg_dark));
        mScrollDescription = $(R.id.sl_description);
        mBack = $(R.id.iv_img_browser_back);
        ViewPager viewPager = $(R.id.view_pager);
        mSaveImg = (RelativeLayout) findViewById(R.id.iv_save_img);
        mSaveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TRSHttpUtil.getInstance().downloadFile(TRSImageBrowserActivity.this, mList.get(mCurrentPosition).url);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TRSImageBrowserActivity.this.finish();
            }
        });
        // The caption is set for the starting image here, because the jump to initIndex below is
        // made without animation.
        setAllText(initIndex);
        // Converts 15 dp to pixels for the gap between pages. For example, a density of 3.0 gives
        // 45 px.
        int pageMargin = (int) (getResources().getDisplayMetrics().density * 15);
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(new ImageBrowserAdapter());
        // The listener is registered before setCurrentItem, so a non-zero initIndex is reported
        // through onPageSelected and mCurrentPosition follows it. A start at 0 keeps the field's
        // default of 0.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setAllText(position);
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(initIndex, false);
    }

    /**
     * Builds the caption as "position/count", two spaces, then the title. For example, position 2
     * of 5 images titled "A" gives "3/5  A".
     */
    private void setAllText(int position) {
        if (mList != null) {
            String description = mList.get(position).title;
            mImgDescription.setText((position + 1) + "/" + mList.size() + "  " + description);
        }
    }

    /**
     * The parameter shadows the field. True hides the caption, back button and comment bar and
     * fades in the save button; false reverses this. Each fade lasts 600 ms and each slide 200 ms.
     */
    private void trigger(boolean isLightOff, boolean showComment) {
        if (isLightOff) {//触发关灯操作
            mSaveImg.setVisibility(View.VISIBLE);
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(600);// 设置显隐动画的时间差。
            mSaveImg.startAnimation(fadeIn);
            mScrollDescription.setVisibility(View.GONE);
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(600);// 设置显隐动画的时间差。
            mScrollDescription.startAnimation(fadeOut);
            mBack.setVisibility(View.INVISIBLE);
            mCommentView.setVisibility(View.GONE);
            // Moves the comment bar from its place down by its own full height, so it slides out
            // of view at the bottom.
            TranslateAnimation tAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            tAnimation.setDuration(200);
            tAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            mCommentView.startAnimation(tAnimation);
        } else {//触发取消关灯操作
            mSaveImg.setVisibility(View.GONE);
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(600);// 设置显隐动画的时间差。
            mSaveImg.startAnimation(fadeOut);
            mScrollDescription.setVisibility(View.VISIBLE);
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(600);// 设置显隐动画的时间差。
            mScrollDescription.startAnimation(fadeIn);
            mBack.setVisibility(View.VISIBLE);
            if (showComment) {
                mCommentView.setVisibility(View.VISIBLE);
                // The reverse slide: starts one full height below and ends in place, so the bar
                // rises back in.
                TranslateAnimation tAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                tAnimation.setDuration(200);
                tAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                mCommentView.startAnimation(tAnimation);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One page per image. Pages are created when the ViewPager asks for them and removed again in
     * destroyItem.
     */
    private class ImageBrowserAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PhotoView photoView = new PhotoView(TRSImageBrowserActivity.this);
            // Turns on the PhotoView's zoom handling. FIT_CENTER below shows the whole image at
            // rest.
            photoView.enable();
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            TRSImg img = new TRSImg.Builder()
                    .url(mList.get(position).url)
                    .imgView(photoView)
                    .strategy(0)
                    .build();
            TRSImageLoaderUtil.getInstance().loadImage(TRSImageBrowserActivity.this, img);
            // Any page's tap toggles the mode. trigger gets the new state first, and then the
            // field is updated to match it.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trigger(!isLightOff, showComment);
                    isLightOff = !isLightOff;
                }
            });
            // The view must be added to the container here, because destroyItem removes that same
            // object.
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
