/*
 * Response of getInstantProduct and getHotProduct: BaseResult plus a list of InstantProduct.
 */
package com.eldarix.happypingpang.android.energy.bean;

import com.eldarix.happypingpang.android.main.BaseResult;

import java.util.List;

public class ProductResponse extends BaseResult {

    public List<InstantProduct> data;

}
