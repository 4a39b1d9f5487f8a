// Stand-in for the Baidu location SDK (a device service). It reports the position the device's own
// LocationManager last knows (the emulated device's), with the address Android's Geocoder gives for
// it, else the one the map search service (the stand-in server's ReverseGeoCode at util.ConstantValue.HOST)
// knows nearest it. The fix is made in the background and handed
// to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.wx.one.util.ConstantValue;

import org.json.JSONObject;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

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
        // This only marks the client started. The SDK's start() begins locating and, with a scan
        // span set, delivers fixes by itself; here a fix comes only from requestLocation().
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Delivers one fix to the listeners on the main thread; nothing when the client is stopped. */
    public void requestLocation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation fix = locate();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;
                        }
                        for (BDLocationListener l : new ArrayList<>(listeners)) {
                            l.onReceiveLocation(fix);
                        }
                    }
                });
            }
        }).start();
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
            // With no last known position, the fix has a null region and zero coordinates. The SDK
            // would instead report the failure through its location type code.
            return new BDLocation(null, null, null);
        }
        if (!option.needAddress) {
            // Coordinates are passed on as Android reports them, in WGS-84, without the conversion
            // to the setCoorType type that the SDK makes.
            return new BDLocation(null, null, null, last.getLatitude(), last.getLongitude(), null);
        }
        Address a = null;
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                a = found == null || found.isEmpty() ? null : found.get(0);
            } catch (Exception e) {
                a = null;
            }
        }
        if (a != null) {
            return new BDLocation(a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                    last.getLatitude(), last.getLongitude(), a.getAddressLine(0));
        }
        JSONObject place = nearestPlace(last.getLatitude(), last.getLongitude());
        return place == null ? new BDLocation(null, null, null, last.getLatitude(), last.getLongitude(), null)
                : new BDLocation(place.optString("province"), place.optString("city"), place.optString("district"),
                last.getLatitude(), last.getLongitude(), place.optString("address"));
    }

    /** The map search service's place nearest the position, or null. */
    private static JSONObject nearestPlace(double latitude, double longitude) {
        try {
            URL url = new URL("http://" + ConstantValue.HOST + ":8081/mapapi/ReverseGeoCode");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(("latitude=" + latitude + "&longitude=" + longitude).getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            JSONObject reply = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            return reply.optInt("Result") == 1 ? reply.optJSONObject("Data") : null;
        } catch (Exception e) {
            return null;
        }
    }
}
