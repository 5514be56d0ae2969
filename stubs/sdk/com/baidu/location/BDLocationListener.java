// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), which no registry serves.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    /** Never called by the stand-in; implementing it is optional. */
    default void onReceivePoi(BDLocation location) {
    }
}
