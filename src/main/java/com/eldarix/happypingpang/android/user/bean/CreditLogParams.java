package com.eldarix.happypingpang.android.user.bean;

/**
 * 金币记录请求 token,user_id
 * */
public class CreditLogParams {
    private String token;
    private String user_id;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
