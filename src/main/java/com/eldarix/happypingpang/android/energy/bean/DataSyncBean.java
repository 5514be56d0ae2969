/*
 * Payload of dataSync inside a CommonResponse: a top speed plus swing-rank fields, all kept as
 * strings.
 */
package com.eldarix.happypingpang.android.energy.bean;

public class DataSyncBean {

    public String topspeed;
    public String swingRankUp;
    public String swingRankNextId;
    public String swingRankNextName;
    public String swingRankNextAvatar;
}
