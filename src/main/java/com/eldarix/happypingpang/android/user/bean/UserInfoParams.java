/*
 * Plain data holder with two public, mutable string fields and no behaviour.
 */
package com.eldarix.happypingpang.android.user.bean;

/**
 * 用户主页信息 token,user_id
 * */
public class UserInfoParams {
    public String token;
    public String user_id;
}
