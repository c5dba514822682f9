/*
 * Shows a list of WeChat channels fetched from the URL given to newInstance and opens a channel's
 * own URL in CommonFragmentActivity when tapped. onCreateView reads the URL, sets up the
 * RecyclerView and adapter, starts the request and builds the Gson used for parsing. The reply is
 * unwrapped from its "response" field, parsed as TRSOldNews, and its channels are appended to the
 * adapter.
 */
package com.nordato.insuining.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.CommonFragmentActivity;
import com.nordato.insuining.app.adapter.WeChatAdapter;
import com.nordato.insuining.library.adapter.recyclerview.MultiItemTypeAdapter;
import com.nordato.insuining.library.fragment.TRSFragment;
import com.nordato.insuining.library.gson.ItemJsonDeserializer;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.type.Channel;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.type.TRSOldNews;
import com.nordato.insuining.library.util.TRSHttpUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WechatFragment extends TRSFragment {


    private WeChatAdapter mAdapter;


    private String url;
    private Gson mGson;

    /**
     * Puts the URL in the arguments under "url", the key onCreateView reads back; onCreateView
     * needs these arguments to be set.
     */
    public static WechatFragment newInstance(String url) {
        WechatFragment fragment = new WechatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wechat, container, false);
        Bundle arguments = getArguments();
        url = arguments.getString("url");
        RecyclerView rvWechat = (RecyclerView) view.findViewById(R.id.rv_wechat);
        rvWechat.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new WeChatAdapter(getActivity());
        rvWechat.setAdapter(mAdapter);
        // The request starts before mGson is set, but results are delivered on the main thread
        // after this method returns, so the Gson below exists when onDataReceived runs.
        loadWechatList();
        // ItemJsonDeserializer handles every TRSNewsItem met while parsing.
        mGson = new GsonBuilder().registerTypeAdapter(TRSNewsItem.class, new ItemJsonDeserializer()).create();


        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Channel>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Channel channel, int position) {
                // The tapped channel opens with its own URL under the title "微信圈".
                CommonFragmentActivity.openActivity(getActivity(), channel.getUrl(), "微信圈");
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Channel channel, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        return view;
    }


    private void loadWechatList() {
        Subscription wechatListSubscription = TRSHttpUtil.getInstance().loadString(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<String>() {
                    @Override
                    public void onNext(String response) {
                        // Channels are appended, not replaced, so each successful reply adds rows
                        // to those already shown.
                        List channels = onDataReceived(response);
                        mAdapter.addDataAll(channels);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void _onError(RuntimeException e) {
                    }
                });
        mCompositeSubscription.add(wechatListSubscription);
    }


    private List onDataReceived(String response) {
        String json = null;
        try {
            // The body must be an object with a "response" field whose value, as text, is what
            // Gson parses; on a JSONException the trace is printed and json stays null.
            json = new JSONObject(response).getString("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TRSOldNews trsOldNews = mGson.fromJson(json, TRSOldNews.class);
        // Returns the channels field of the parsed TRSOldNews.
        return trsOldNews.channels;
    }

}
