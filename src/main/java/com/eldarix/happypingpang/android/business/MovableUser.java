/*
 * Plain holder tying a user, a team id, a position and a view to start and end coordinate arrays.
 */
package com.eldarix.happypingpang.android.business;

import android.view.View;

public class MovableUser {
	public int[] startCoordinate;
	public int[] endCoordinate;
	public User user;
	public int position; 
	public int teamId;
	public View view;
}
