/*
 * Serializable record of user id, device id and device name strings.
 */
package com.eldarix.happypingpang.android.bluetooth.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String user_id;
    public String device_id;
    public String device_name;
}
