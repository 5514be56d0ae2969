/*
 * Holds, as strings, the GATT service and characteristic UUIDs the Bluetooth code refers to.
 * SERVICE_HPP and UUID_NOTIFY carry the same value, and the three f000ffc* entries share their own
 * base, separate from the other five.
 */
package com.eldarix.happypingpang.android.bluetooth;

public class HPPGattAttibutes {

    public static final String SERVICE_BASE_INFO = "0000180f-0000-1000-8000-00805f9b34fb";

    public static final String SERVICE_HPP = "0000fff4-0000-1000-8000-00805f9b34fb";

    public static final String UUID_SERVER = "0000fff0-0000-1000-8000-00805f9b34fb";

    public static final String UUID_NOTIFY = "0000fff4-0000-1000-8000-00805f9b34fb";

    public static final String UUID_WRITE = "0000fff1-0000-1000-8000-00805f9b34fb";

    public static final String UUID_IMG_IDENTIFY = "f000ffc1-0451-4000-b000-000000000000";

    public static final String UUID_IMG_BLOCK = "f000ffc2-0451-4000-b000-000000000000";

    public static final String SERVICE_HPP_OAD = "f000ffc0-0451-4000-b000-000000000000";


}
