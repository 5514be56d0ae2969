// Stand-in for the Baidu map SDK's MKGeneralListener (com.baidu.mapapi, v2 API), which no registry serves.
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int error);

    void onGetPermissionState(int error);
}
