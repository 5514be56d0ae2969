/*
 * Generic form of the older result/message response, adding a typed data payload.
 */
package com.eldarix.happypingpang.android.libcom.net;

public class CommonOldResponse <T> {
    public boolean result=false;
    public String message;
    public T data;
}
