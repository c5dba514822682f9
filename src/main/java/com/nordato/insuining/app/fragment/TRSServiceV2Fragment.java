/*
 * Shows service channels as a single-column list, parsed from the same fixed endpoint's "response"
 * array into ServiceChannel objects. The adapter is built with this fragment, and the public
 * scanCode method asks for camera permission before starting the QR scanner. As in the grid
 * version, the response arrives on the main thread after onCreateView has assigned mGson, so
 * loadServices may start first. Scan results come back through onActivityResult, which opens the
 * scanned text in a web view or shows a failure toast.
 */
package com.nordato.insuining.app.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.NormalWebViewActivity;
import com.nordato.insuining.app.adapter.ServiceV2Adapter;
import com.nordato.insuining.app.entity.ServiceChannel;
import com.nordato.insuining.library.fragment.TRSFragment;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TRSServiceV2Fragment extends TRSFragment {

    /**
     * Public so code holding this fragment can refer to the request code; the same value is
     * matched in onActivityResult.
     */
    public static final int SCAN_CODE_REQUEST_CODE = 1;
    private ServiceV2Adapter mAdapter;
    private Gson             mGson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_service, container, false);
        RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.rv_service);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives this fragment, giving it access to public members such as scanCode.
        recyclerView.setAdapter(mAdapter = new ServiceV2Adapter(getActivity(), this));
        loadServices();
        // A plain Gson is enough here because ServiceChannel needs no custom deserializer.
        mGson = new Gson();
        return convertView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCAN_CODE_REQUEST_CODE:
                if (data != null) {
                    //获取扫描结果
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    // Result type 1 carries the scanned text, opened as a URL; type 2 shows a
                    // failure toast; other types do nothing.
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
        return "https://api.portal.example/fw/index22_751.json";
    }


    private void loadServices() {
        // Fetched on an IO thread and delivered on the main thread; the subscription is kept with
        // the fragment's other subscriptions, and errors are ignored.
        Subscription rxSubscription = TRSHttpUtil.getInstance().loadString(getUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        List data = onDataReceived(s);
                        // New channels are appended to whatever the adapter already holds.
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
            // The "response" value is expected to be a JSON array; on a JSONException the trace is
            // printed and respString stays null.
            respString = new JSONObject(json).getString("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The anonymous TypeToken subclass keeps the generic List<ServiceChannel> type, which a
        // plain Class argument would lose to erasure.
        List<ServiceChannel> channels = mGson.fromJson(respString, new TypeToken<List<ServiceChannel>>() {
        }.getType());

        return channels;
    }


    public void scanCode() {
        // The scanner starts only after CAMERA permission is granted.
        AndPermission.with(getContext())
                .permission(Manifest.permission.CAMERA)
                .rationale((context, permissions, executor) -> {
                    // The rationale step resumes the request straight away, without showing an
                    // explanation.
                    executor.execute();
                }).onGranted(permissions -> {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(intent, SCAN_CODE_REQUEST_CODE);
        }).onDenied(permissions -> {
            // If the user has permanently denied the permission, the system settings page is
            // opened; an ordinary denial does nothing.
            if (AndPermission.hasAlwaysDeniedPermission(getContext(), permissions)) {
                AndPermission.permissionSetting(getContext()).execute();
            }
        }).start();

    }


}
