/*
 * Serializable holder carrying only a user id string in a public field.
 */
package com.eldarix.happypingpang.android.bluetooth.bean;

import java.io.Serializable;

public class CommonParams implements Serializable {
    public String user_id;
}
