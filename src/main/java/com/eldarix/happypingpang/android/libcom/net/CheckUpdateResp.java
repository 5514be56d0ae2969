/*
 * Payload of the version endpoint, carried inside CommonResponse; every field, including size and
 * update, is kept as a String.
 */
package com.eldarix.happypingpang.android.libcom.net;

public class CheckUpdateResp {

    public String id;
    public String version;
    public String describe;
    public String apk_url;
    public String token;
    public String created_at;
    public String update;
    public String size;
    public String app_name;

}
