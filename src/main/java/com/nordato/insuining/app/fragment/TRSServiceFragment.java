/*
 * Shows a two-column grid of service channels loaded from a fixed JSON endpoint. Tapping a channel
 * opens a screen chosen by its channel type. loadServices is started before mGson is assigned, but
 * this is sound: the response is fetched on an IO thread and delivered on the main thread, so it
 * cannot be parsed until onCreateView has returned. Channel type 21 starts the QR scanner, and
 * onActivityResult turns the scan result into a web page or an error toast.
 */
package com.nordato.insuining.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.AffairActivity;
import com.nordato.insuining.app.activity.CommonFragmentActivity;
import com.nordato.insuining.app.activity.NormalWebViewActivity;
import com.nordato.insuining.app.activity.SportsActivity;
import com.nordato.insuining.app.adapter.ServiceAdapter;
import com.nordato.insuining.library.adapter.recyclerview.MultiItemTypeAdapter;
import com.nordato.insuining.library.fragment.TRSFragment;
import com.nordato.insuining.library.gson.ItemJsonDeserializer;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.type.Channel;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.type.TRSOldNews;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TRSServiceFragment extends TRSFragment {

    /**
     * This code is passed with the scanner intent and checked in onActivityResult to recognise the
     * scan result.
     */
    private static final int SCAN_CODE_REQUEST_CODE = 1;
    private ServiceAdapter           mAdapter;
    private Gson                     mGson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_service, container, false);
        RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.rv_service);
        // A span count of 2 lays the channels out in two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(mAdapter = new ServiceAdapter(getActivity()));
        loadServices();
        mGson = new GsonBuilder().registerTypeAdapter(TRSNewsItem.class, new ItemJsonDeserializer<TRSNewsItem>()).create();

        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Channel>() {     //不同type跳转不同Activity
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Channel o, int position) {
                // Channel types not listed here, e.g. 3, are ignored on click.
                switch (o.getChannelType()) {
                    case 1:
                        // Type 1 opens the channel URL in the web view, with the channel title.
                        NormalWebViewActivity.openActivity(getActivity(), o.getUrl(), o.getTitle(), false);
                        break;
                    case 2:
                        AffairActivity.openActivity(getActivity(), o.getUrl());
                        break;
                    case 4:
                        // Type 4 opens a common fragment host with the channel URL and a fixed
                        // title.
                        CommonFragmentActivity.openActivity(getActivity(), o.getUrl(), "微信订阅号");
                        break;
                    case 20:
                        startActivity(new Intent(getActivity(), SportsActivity.class));
                        break;
                    case 21:
                        Intent intent = new Intent(getContext(), CaptureActivity.class);
                        // The scanner is started for a result, so the outcome comes back to
                        // onActivityResult under SCAN_CODE_REQUEST_CODE.
                        startActivityForResult(intent, SCAN_CODE_REQUEST_CODE);
                        break;
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Channel o, int position) {
                return false;
            }
        });
        return convertView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scan request code is handled; resultCode is not consulted, so a cancelled scan
        // with no data simply does nothing.
        switch (requestCode) {
            case SCAN_CODE_REQUEST_CODE:
                if (data != null) {
                    //获取扫描结果
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    // Result type 1 carries the scanned text, which is opened as a URL; type 2
                    // shows a parse-failure toast; other types are ignored.
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        NormalWebViewActivity.openActivity(getContext(), result, "", false);
                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(getContext(), "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }
        }
    }

    @Override
    public String getUrl() {
        // Fixed endpoint for the service channel list.
        return "https://api.portal.example/fw/index22_751.json";
    }


    private void loadServices() {
        // The request runs on Schedulers.io and the result is delivered on the main thread, where
        // the adapter can be touched. The subscription is kept with the fragment's other
        // subscriptions.
        Subscription rxSubscription = TRSHttpUtil.getInstance().loadString(getUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        List data = onDataReceived(s);
                        // Channels are appended, not replacing earlier data, so each call of
                        // loadServices adds a full set.
                        mAdapter.addDataAll(data);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void _onError(RuntimeException e) {

                    }
                });
        mCompositeSubscription.add(rxSubscription);
    }

    private List onDataReceived(String json) {
        String respString = null;
        try {
            // The channel list sits under the "response" key; on a JSONException the trace is
            // printed and respString stays null.
            respString = new JSONObject(json).getString("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TRSOldNews response = mGson.fromJson(respString, TRSOldNews.class);

        // Only the channels field of the parsed TRSOldNews is used.
        return response.channels;
    }


}
