/*
 * Plain data holder for one image: its Uri and url, releaser, release date, counters and comment
 * list.
 */
package com.eldarix.happypingpang.android.business;

import android.net.Uri;

import java.util.Date;
import java.util.List;

public class GameImage {
	public int id;
	public String name;
	public String description;
	public Uri imageUri;
	public User releaser;
	public Date releaseDate;
	public String url;
	public int favoriteCount;
	public int pawCount;
	public int commentCount;
	public int forwardCount;
	public List<Comment> commentList;
}
