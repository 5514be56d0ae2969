// Stand-in for the Baidu map SDK's BMapManager (com.baidu.mapapi, v2 API), which no registry serves.
// There is no map engine: init succeeds without reporting anything to the listener.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        return true;
    }

    public void destroy() {
    }
}
