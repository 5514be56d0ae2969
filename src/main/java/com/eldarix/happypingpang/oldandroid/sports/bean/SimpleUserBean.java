/*
 * Serializable record of a user's id, nickname and avatar string.
 */
package com.eldarix.happypingpang.oldandroid.sports.bean;

import java.io.Serializable;

public class SimpleUserBean implements Serializable{
	public int user_id;
	public String nickname;
	public String avatar;
}
