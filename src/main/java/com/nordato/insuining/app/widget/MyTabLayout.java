/*
 * TabLayout that remembers its ViewPager so notifyDataSetChanged can rebuild the tabs from the
 * adapter's page titles after the list changes.
 */
package com.nordato.insuining.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 频道标签栏：频道列表变化后可按 ViewPager 的标题重建标签
 */
public class MyTabLayout extends TabLayout {
    private ViewPager mViewPager;

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager, boolean autoRefresh) {
        mViewPager = viewPager;
        super.setupWithViewPager(viewPager, autoRefresh);
    }

    /**
     * 按 ViewPager 适配器的标题重建标签，并选中当前页
     */
    public void notifyDataSetChanged() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) return;
        removeAllTabs();
        for (int i = 0; i < adapter.getCount(); i++) {
            // false so adding tabs selects nothing; the current page is selected once afterwards.
            addTab(newTab().setText(adapter.getPageTitle(i)), false);
        }
        // getTabAt returns null when the current page is past the new tab count, e.g. page 5 with
        // 3 tabs.
        Tab current = getTabAt(mViewPager.getCurrentItem());
        if (current != null) current.select();
    }
}
