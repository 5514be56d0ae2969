/*
 * List element of ProductResponse that wraps one Product under a field itself named Product.
 */
package com.eldarix.happypingpang.android.energy.bean;

public class InstantProduct {

    public Product Product;
}
