// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice), which no registry serves.
// There is no push service: starting does nothing, and the client is never connected.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static boolean isConnected(Context context) {
        return false;
    }

    public static void unbind(Context context) {
    }
}
