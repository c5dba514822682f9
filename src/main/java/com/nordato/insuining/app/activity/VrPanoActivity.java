/*
 * Shows the first image of a news item as a VR panorama. onCreate reads the item from the "item"
 * extra and passes its first image URL to loadPano. loadPano fetches the image as a stream on the
 * io scheduler, decodes it to a bitmap on the main thread, and gives it to the panorama view with
 * the info and fullscreen buttons turned off. The lifecycle methods pause, resume and shut down
 * the view's rendering in step with the activity.
 */
package com.nordato.insuining.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.nordato.insuining.R;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.library.util.ToastUtil;

import java.io.InputStream;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc :vrpano页面
 */
public class VrPanoActivity extends TRSFragmentActivity {
    private VrPanoramaView panoWidgetView;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_vr_pano;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        panoWidgetView = $(R.id.pano_view);
        TRSNewsItem item = (TRSNewsItem) getIntent().getSerializableExtra("item");
        // The item must carry at least one image; only index 0 is used.
        loadPano(item.getImages().get(0));
    }

    public static void startVrPanoActivity(Context context, TRSNewsItem item) {
        Intent intent = new Intent(context, VrPanoActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    private void loadPano(String url) {
        Subscription subscription = TRSHttpUtil.getInstance().loadVrpano(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<InputStream>() {
                    @Override
                    public void _onError(RuntimeException exception) {
                        // A failed fetch shows a toast and leaves the panorama view without an
                        // image.
                        ToastUtil.getInstance().showToast("VR图片加载失败");
                    }

                    @Override
                    public void onNext(InputStream stream) {
                        panoWidgetView.loadImageFromBitmap(BitmapFactory.decodeStream(stream), null);
                        panoWidgetView.setInfoButtonEnabled(false);
                        panoWidgetView.setFullscreenButtonEnabled(false);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onBtnBackClick(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        // Rendering is paused before super.onPause, and in onDestroy the view is shut down before
        // super.onDestroy.
        panoWidgetView.pauseRendering();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        panoWidgetView.resumeRendering();
    }

    @Override
    protected void onDestroy() {
        panoWidgetView.shutdown();
        super.onDestroy();
    }
}
