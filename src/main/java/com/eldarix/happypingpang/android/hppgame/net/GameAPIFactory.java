package com.eldarix.happypingpang.android.hppgame.net;

import com.eldarix.happypingpang.android.libcom.net.CommonAPIFactory;

/**
 * Builds the GameAPI service on the app's Retrofit (CommonAPIFactory.retrofit()).
 */
public class GameAPIFactory {
    private static GameAPI sGameAPI;

    public static synchronized GameAPI getGameAPISingleton() {
        if (sGameAPI == null) {
            sGameAPI = CommonAPIFactory.retrofit().create(GameAPI.class);
        }
        return sGameAPI;
    }
}
