package com.eldarix.happypingpang.android.user.bean;

/**
 * One piece of the user's equipment; only the model name is shown.
 */
public class EquipmentBean {

    private String model;

    public String getModel() {
        return model;
    }
}
