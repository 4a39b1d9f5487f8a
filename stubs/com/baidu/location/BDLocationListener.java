// Stand-in for the Baidu location SDK (a device service): the callback of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
