/*
 * Singleton wrapper around the Baidu LocationClient. init creates and configures the client on its
 * first call and starts it on every call; each location the listener receives is kept as the last
 * known one and posted on RxBus as a GetLocationEvent.
 */
package com.nordato.insuining.app.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordato.insuining.library.rx.bus.RxBus;

/**
 * 百度定位：启动定位，记住最近一次结果，并把每次结果作为 GetLocationEvent 发到 RxBus
 */
public class BaiduLocationUtil {
    private static final BaiduLocationUtil sInstance = new BaiduLocationUtil();

    private LocationClient mLocationClient;
    /**
     * volatile so a value written in the listener callback is seen by readers on other threads.
     */
    private volatile BDLocation mLastLocation;

    public static BaiduLocationUtil getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        if (mLocationClient == null) {
            // The application context is kept so the long-lived client does not hold on to an
            // activity.
            mLocationClient = new LocationClient(context.getApplicationContext());
            mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    mLastLocation = location;
                    RxBus.getDefault().post(new GetLocationEvent(location));
                }
            });
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            mLocationClient.setLocOption(option);
        }
        mLocationClient.start();
    }

    public BDLocation getLastKnownLocation() {
        // null until the first location arrives.
        return mLastLocation;
    }

    public static class GetLocationEvent {
        private final BDLocation location;

        public GetLocationEvent(BDLocation location) {
            this.location = location;
        }

        public BDLocation getLocation() {
            return location;
        }
    }
}
