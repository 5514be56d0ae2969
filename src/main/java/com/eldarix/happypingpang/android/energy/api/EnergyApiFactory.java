package com.eldarix.happypingpang.android.energy.api;

import com.eldarix.happypingpang.android.libcom.net.CommonAPIFactory;

/**
 * Builds the EnergyAPI service on the app's Retrofit (CommonAPIFactory.retrofit()).
 */
public class EnergyApiFactory {
    private static EnergyAPI sEnergyAPI;

    public static synchronized EnergyAPI getUserAPISingleton() {
        if (sEnergyAPI == null) {
            sEnergyAPI = CommonAPIFactory.retrofit().create(EnergyAPI.class);
        }
        return sEnergyAPI;
    }
}
