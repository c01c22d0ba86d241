// Stand-in for the Baidu location SDK (a device we don't rebuild): reports the position in System properties location.city (default 重庆市), location.lat, location.lon.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = current();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                main.postDelayed(this, option.scanSpan);
            } else {
                started = false;
            }
        }
    };

    /**
     * The context is ignored in this stub; the Baidu SDK uses it to bind its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** The first fix comes at once (posted to the main thread), then one per scan span until stop(). */
    public void start() {
        if (started) return;
        started = true;
        main.post(scan);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation current() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // Any coorType gives the same coordinates here, unlike the Baidu SDK, which converts to
        // the requested system.
        return new BDLocation(option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation, time,
                Double.parseDouble(System.getProperty("location.lat", "29.563")),
                Double.parseDouble(System.getProperty("location.lon", "106.551")),
                System.getProperty("location.city", "重庆市"));
    }
}
