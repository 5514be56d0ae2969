/*
 * Request body for UserAPI.saveEquipment. Callers fill the public fields directly, and any field
 * left unset stays null.
 */
package com.eldarix.happypingpang.android.user.bean;

/**
 * 保存乒乓球装备 token,user_id,id,type,brand,model
 * */
public class EquipmentParams{
    public String token;
    public String user_id;
    public String id;
    public String type;
    public String brand;
    public String model;
}
