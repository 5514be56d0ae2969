/*
 * Serializable holder of user id, device id, device name and token strings, with public fields and
 * no behavior.
 */
package com.eldarix.happypingpang.android.bluetooth.bean;

import java.io.Serializable;

public class BindDeviceParams implements Serializable {
    public String user_id;
    public String device_id;
    public String device_name;
    public String token;
}
