package com.eldarix.happypingpang.oldandroid.business;

/**
 * One advert: the picture to show and the link it opens.
 */
public class Advertisement {
	public String imgUrl;
	public String url;
}
