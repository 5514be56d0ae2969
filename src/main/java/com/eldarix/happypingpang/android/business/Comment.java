/*
 * Plain holder for a comment's id, releasing User, text and release date.
 */
package com.eldarix.happypingpang.android.business;

import java.util.Date;

public class Comment {
	public int id;
	public User releaser;
	public String content;
	public Date releaseDate;
}
