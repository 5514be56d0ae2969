/*
 * Holds a user's image, nickname and sex as plain strings.
 */
package com.eldarix.happypingpang.android.hppgame.bean;

public class SimpleUserBean {
    public String img ;
    public String nickname ;
    public String sex ;
}
