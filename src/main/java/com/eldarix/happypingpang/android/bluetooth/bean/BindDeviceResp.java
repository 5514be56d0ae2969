/*
 * Holds a single DeviceInfo record in a public field named Device.
 */
package com.eldarix.happypingpang.android.bluetooth.bean;

public class BindDeviceResp {
    public DeviceInfo Device;
}
