/*
 * Plain response holder; code, msg, evn and time are all nullable fields.
 */
package com.eldarix.happypingpang.android.libcom.net;

public class BaseResponse {
    public  String code;
    public  String msg;
    public  String evn;
    public  Long time;
}
