/*
 * Supplies one fragment per channel to a ViewPager and uses channel titles as tab titles; getItem
 * rewrites each channel's type and then creates the fragment through TRSViewFactory. The channel
 * list is shared with callers through getChannels and the mutators, and getItemPosition marks
 * every page as changed, so a notify call rebuilds all pages.
 */
package com.nordato.insuining.app.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.nordato.insuining.library.application.TRSViewFactory;
import com.nordato.insuining.library.type.TRSChannel;

import java.util.List;

public class TRSTabViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<TRSChannel> mChannels;
    private Context mContext;

    public TRSTabViewPagerAdapter(Context context, FragmentManager fm, List<TRSChannel> channels) {
        super(fm);
        mContext = context;
        mChannels = channels;
    }

    @Override
    public Fragment getItem(int position) {
        TRSChannel channel = mChannels.get(position);

        // This overwrites the type on the channel object held in the list. A "腾飞国开" title or type
        // "1" maps to "5002", and every other channel maps to "2002". A page built again keeps an
        // earlier "5002".
        if ("腾飞国开".equals(channel.getTitle()) || "1".equals(channel.getType()) || "5002".equals(channel.getType())) {
            channel.setType("5002");
        }
        else {
            channel.setType("2002");
        }
        // The factory picks the fragment kind from the rewritten type and is passed the channel
        // URL.
        Fragment fragment = TRSViewFactory.createFragment(mContext,
                String.valueOf(channel.getType()), channel.getUrl());

        return fragment;
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mChannels.get(position).getTitle();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) { }

    public List<TRSChannel> getChannels() { return mChannels; }

    /**
     * The add, addAll and clear methods do not notify, so callers must call notifyDataSetChanged
     * afterwards.
     */
    public void add(TRSChannel channel) { mChannels.add(channel); }

    public void addAll(List<TRSChannel> channels) { mChannels.addAll(channels); }

    public void clear() { mChannels.clear(); }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
