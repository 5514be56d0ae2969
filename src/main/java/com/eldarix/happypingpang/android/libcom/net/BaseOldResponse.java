/*
 * Response body with a success flag that starts false and a message.
 */
package com.eldarix.happypingpang.android.libcom.net;

public class BaseOldResponse {
    public boolean result=false;
    public String message;
}
