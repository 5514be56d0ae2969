/*
 * Payload of getTopfriend, wrapped in CommonResponse: today's top friend name and avatar.
 */
package com.eldarix.happypingpang.android.energy.bean;

public class TopFriend {

    public String todayTopFriendName;
    public String todayTopFriendAvatar;

}
