// Stand-in for the Baidu location SDK (a device service). It reports the position the device's own
// LocationManager last knows (the emulated device's), with the address Android's Geocoder gives for it;
// while the device knows no position it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Scans on the main thread: a fix goes to the listeners; with a scan span of a second or more the
     * client scans again after that span while it is started, as it does while the device has no fix yet.
     */
    public void requestLocation() {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = locate();
                if (fix != null) {
                    for (BDLocationListener l : new ArrayList<>(listeners)) {
                        l.onReceiveLocation(fix);
                    }
                }
                if (started && option.scanSpan >= 1000) {
                    main.postDelayed(this, option.scanSpan);
                }
            }
        });
    }

    private BDLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : lm.getProviders(false)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException e) {
            last = null;
        }
        if (last == null) {
            return null;
        }
        Address a = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                a = found == null || found.isEmpty() ? null : found.get(0);
            } catch (Exception e) {
                a = null;
            }
        }
        return new BDLocation(a == null ? null : a.getAdminArea(),
                a == null ? null : a.getLocality(), a == null ? null : a.getSubLocality());
    }
}
