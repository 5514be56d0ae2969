package com.eldarix.happypingpang.android.user.api;

import com.eldarix.happypingpang.android.libcom.net.CommonAPIFactory;

/**
 * Builds the UserAPI service on the app's Retrofit (CommonAPIFactory.retrofit()).
 */
public class UserAPIFactory {
    private static UserAPI sUserAPI;

    public static synchronized UserAPI getUserAPISingleton() {
        if (sUserAPI == null) {
            sUserAPI = CommonAPIFactory.retrofit().create(UserAPI.class);
        }
        return sUserAPI;
    }
}
