// Stand-in for the Baidu location SDK (a device we don't rebuild): receives position fixes.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
