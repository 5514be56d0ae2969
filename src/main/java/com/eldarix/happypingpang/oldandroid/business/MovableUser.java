/*
 * Plain holder tying a user to its view, position, team id and two coordinate arrays.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.view.View;

public class MovableUser {
    public User user;
    
    public int position;
    public View view;
    public int teamId;
    
    // 当前坐标
    public int[] startCoordinate;
    // 目标坐标
    public int[] endCoordinate;

}
