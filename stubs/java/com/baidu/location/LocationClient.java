// Stand-in for the location SDK's client. There is no positioning device here: the location comes
// from the system property "insuining.location", written "city|district|address" (the address as
// the SDK gives it, country and province first). start() delivers it on the main thread to the
// registered listeners; without the property nothing is delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String SETTING = "insuining.location";

    private static volatile BDLocation lastLocation;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        final BDLocation location = readSetting();
        if (location == null) {
            return;
        }
        main.post(() -> {
            if (!started) {
                return;
            }
            lastLocation = location;
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    private BDLocation readSetting() {
        String value = System.getProperty(SETTING);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split("\\|", 3);
        if (parts.length < 3) {
            return null;
        }
        Address address = option.needAddress ? new Address(parts[0], parts[1], parts[2]) : null;
        return new BDLocation(address, BDLocation.TypeNetWorkLocation);
    }
}
