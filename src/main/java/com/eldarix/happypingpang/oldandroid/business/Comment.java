package com.eldarix.happypingpang.oldandroid.business;

import java.util.Date;

/**
 * This class contains one comment entity.
 * 
 */
public class Comment {
	/**
	 * Plain holder with no JSON mapping; callers fill the fields directly.
	 */
	public int id;
	public User releaser;
	public Date releaseDate;
	public String content;
}
