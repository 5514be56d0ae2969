/*
 * One photo entry in an ad response, with id, path, url and description as strings plus a boolean
 * isLoaded flag.
 */
package com.eldarix.happypingpang.android.energy.bean;

import java.io.Serializable;

public class EnergyAdPhoto implements Serializable {

    public boolean isLoaded;
    public String id;
    public String created;
    public String is_pass;
    public String path;
    public String description;
    public String photoId;
    public String url;
}
