/*
 * Request body for the user-scoped endpoints: user_id and a page number that defaults to 0.
 */
package com.eldarix.happypingpang.android.energy.bean;

import java.io.Serializable;

public class EnergyUserIdParams implements Serializable {

    public int page;
    public String user_id;
}
