/*
 * Base fragment that reads its address from the "url" argument and gathers Rx subscriptions so
 * that all of them end when the fragment is destroyed.
 */
package com.nordato.insuining.library.fragment;

import android.support.v4.app.Fragment;

import rx.subscriptions.CompositeSubscription;

/**
 * Fragment 基类，页面销毁时取消请求
 */
public class TRSFragment extends Fragment {

    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * @return 参数中的 "url"，没有参数时为 null
     */
    public String getUrl() {
        return getArguments() == null ? null : getArguments().getString("url");
    }

    @Override
    public void onDestroy() {
        // Once unsubscribed, a CompositeSubscription unsubscribes anything added later at once, so
        // subscriptions must be added before onDestroy.
        mCompositeSubscription.unsubscribe();
        super.onDestroy();
    }
}
