/*
 * A tag's id, name, place, owner, type and status as public fields; Serializable, so it can go
 * through Java serialization.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

import java.io.Serializable;

public class TagBean implements Serializable {

	public String id;
	public String city_name;
	public String name;
	public String region;
	public String user_id;
	public String type;
	/**
	 * Boxed Boolean, so it stays null when no value is given.
	 */
	public Boolean status;

}
