package com.eldarix.happypingpang.android.user.bean;

/**
 * Profile block of the user home data, with public mutable fields. amount, coin and point_rank are
 * ints that default to 0, while point, pcent and rank stay Strings.
 */
public class UserInfoBean {
    public int amount;
    public String birth;
    public String city;
    public int coin;
    public String img;
    public String name;
    public String nickname;
    public String pcent;
    public String point;
    public int point_rank;
    public String rank;
    public String sex;
    public String state;
    public String zone;
}
