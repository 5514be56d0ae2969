package com.eldarix.happypingpang.android.platform.api;

import com.eldarix.happypingpang.android.libcom.net.CommonAPIFactory;

/**
 * Builds the PlatformAPI service on the app's Retrofit (CommonAPIFactory.retrofit()).
 */
public class PlatformAPIFactory {
    private static PlatformAPI sPlatformAPI;

    public static synchronized PlatformAPI getPlatformAPISingleton() {
        if (sPlatformAPI == null) {
            sPlatformAPI = CommonAPIFactory.retrofit().create(PlatformAPI.class);
        }
        return sPlatformAPI;
    }
}
