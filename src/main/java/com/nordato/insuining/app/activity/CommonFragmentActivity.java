/*
 * Hosts a single fragment chosen by the title given to openActivity and built from the given URL.
 * onCreate sets the title and puts that fragment into the content container.
 */
package com.nordato.insuining.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nordato.insuining.R;
import com.nordato.insuining.app.fragment.TRSNewsListFragment;
import com.nordato.insuining.app.fragment.WeChatDetailFragment;
import com.nordato.insuining.app.fragment.WechatFragment;
import com.nordato.insuining.library.activity.TRSFragmentActivity;

/**
 * Description : 用于包含 Fragment 的公用Activity.
 */

public class CommonFragmentActivity extends TRSFragmentActivity {

    private static final String EXTRA_URL = "common_url";
    private static final String EXTRA_TITLE = "common_title";

    public static void openActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            String url = getIntent().getStringExtra(EXTRA_URL);
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            setTitle(title);
            // replace removes any fragment already in the container, so fragments do not stack up
            // when onCreate runs again.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_common_content, setFragmentInstance(url, title))
                    .commit();
        }
    }

    private Fragment setFragmentInstance(String url, String title) {
        // Titles are matched exactly; the first fixed title gets a TRSNewsListFragment with the
        // URL under key url, and the second gets a WechatFragment.
        if ("专题".equals(title)) {
            TRSNewsListFragment fragment = new TRSNewsListFragment();
            Bundle arg = new Bundle();
            arg.putString("url", url);
            fragment.setArguments(arg);
            return fragment;
        } else if ("微信订阅号".equals(title)) {
            return WechatFragment.newInstance(url);
        } else {
            // Every other title, including null, falls back to WeChatDetailFragment.
            return WeChatDetailFragment.newInstance(url);
        }
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_common_fragment;
    }
}
