/*
 * Chooses a column fragment by type string and passes the address to it in the arguments under
 * "url", which TRSFragment.getUrl reads back.
 */
package com.nordato.insuining.library.application;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nordato.insuining.app.fragment.TRSNewsListFragment;
import com.nordato.insuining.app.fragment.TRSWebViewFragment;

/**
 * 按栏目类型创建栏目页："5002" 为网页栏目，其余为新闻列表
 */
public class TRSViewFactory {

    public static Fragment createFragment(Context context, String type, String url) {
        // equals is called on the constant, so a null type selects TRSNewsListFragment.
        Fragment fragment = "5002".equals(type) ? new TRSWebViewFragment() : new TRSNewsListFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }
}
