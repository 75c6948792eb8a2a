// Stand-in for the Baidu location SDK (not served by any registry): the device location is the
// city given by the setting online.location.city (a system property); without it no city is known.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Asks for the location once started and hands it to the registered listeners on the main thread. */
public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String city = System.getProperty("online.location.city");
                BDLocation location = city == null || city.isEmpty() ? null : new BDLocation(option.isNeedAddress() ? city : null);
                for (BDAbstractLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
