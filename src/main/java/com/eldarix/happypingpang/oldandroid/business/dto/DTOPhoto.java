package com.eldarix.happypingpang.oldandroid.business.dto;

/**
 * A full-screen ad photo as the server sends it: the image path and the link it opens.
 */
public class DTOPhoto {
	private String path;
	private String url;
}
