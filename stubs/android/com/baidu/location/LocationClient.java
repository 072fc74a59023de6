// Stand-in for the Baidu location SDK (com.baidu.location). This machine has no GPS, cell or
// Wi-Fi data and sends nothing over a network, so a started client reports a failed location
// (locType TypeCriteriaException, 4.9E-324 coordinates, no address) to its listeners on the main
// looper, again every scan span (when it is 1000 ms or more) until stop(). A test can hand in a
// fix with setTestFix; it is then reported in place of the failure.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static BDLocation testFix;

    private final Handler handler;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = testFix;
            if (location == null) {
                location = new BDLocation();
                location.setCoorType(option.getCoorType());
            }
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /** Test hook: the fix every started client reports from now on; null restores the failure. */
    public static void setTestFix(BDLocation fix) {
        testFix = fix;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    /** No foreground location service is ever started here, so there is nothing to leave. */
    public void disableLocInForeground(boolean removeNotification) {
    }
}
