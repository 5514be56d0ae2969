/*
 * One splash ad entry with every field held as a string; SplashActivity reads only path, to find
 * the cached image, and url, the click target.
 */
package com.eldarix.happypingpang.android.platform.bean;

import java.io.Serializable;

public class SplashAdBean implements Serializable{

    public String id;
    public String name;
    public String url;
    public String category_id;
    public String order;
    public String is_pass;
    public String type;
    public String path;
    public String content;
    public String description;
    public String size;
    public String author;
    public String updated;
    public String created;
    public String userid;
}
