/*
 * Product entry returned by getInstantProduct and getHotProduct, with id, name, coin, sold,
 * quantity and image fields all as strings.
 */
package com.eldarix.happypingpang.android.energy.bean;

public class Product {

    public String id;
    public String name;
    public String description;
    public String coin;
    public String icon;
    public String image;
    public String sold;
    public String quantity;
}
