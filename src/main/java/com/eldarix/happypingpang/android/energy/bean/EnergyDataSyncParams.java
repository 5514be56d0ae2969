/*
 * Request body for dataSync: a long time, the sync_data string, a token and user_id.
 */
package com.eldarix.happypingpang.android.energy.bean;

public class EnergyDataSyncParams {

    public long time;
    public String sync_data;
    public String token;
    public String user_id;
}
