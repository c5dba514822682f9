/*
 * Loads a WeChat news list through TRSHttpUtil.loadWeChat, splitting the fragment's URL into
 * request address and parameter, and passes the parsed topic and items to the inherited list
 * handling of TRSNewsListFragment. Results arrive on the main thread, and the first page also
 * resets paging and caches the raw response.
 */
package com.nordato.insuining.app.fragment;

import android.os.Bundle;
import android.util.Log;

import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.util.SpUtil;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.library.util.TimeUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class WeChatDetailFragment extends TRSNewsListFragment {

    public static WeChatDetailFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        WeChatDetailFragment fragment = new WeChatDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadData(final int pageIndex) {
        String url = getUrl();
        String params = url.substring(url.indexOf("=") + 1);
        String urlRequest = url.substring(0, url.indexOf("?"));
        Subscription subscribe = TRSHttpUtil.getInstance().loadWeChat(urlRequest, params, pageIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        mPtr.setRefreshing(false);
                    }
                })
                .subscribe(new HttpSubscriber<String>() {
                    @Override
                    public void onNext(String response) {
                        // Stores the last refresh time under the URL plus "_LRT".
                        SpUtil.putLong(getActivity(), getUrl() + "_LRT", TimeUtil.getNowTime());

                        // Only the first page sets the page count, resets the index and caches the
                        // raw response under the URL key.
                        if (pageIndex == getInitPageIndex()) {
                            mPageCount = parsePageCount(response);
                            mCurrentPageIndex = getInitPageIndex();
                            SpUtil.putString(getActivity(), getUrl(), response);
                        }
                        onDataReceived(pageIndex, parseTopic(response), parseData(response));
                    }

                    @Override
                    public void _onError(RuntimeException e) {
                        Log.e("HJ", "_onError: " + e);
                        onErrorDataReceived();
                    }
                });
        // The subscription is tracked in the inherited mCompositeSubscription.
        mCompositeSubscription.add(subscribe);
    }

}
