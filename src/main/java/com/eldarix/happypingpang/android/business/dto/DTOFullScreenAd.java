/*
 * Wraps a single list of DTOPhoto; the field is package-private, so same-package code can read it
 * without the getter.
 */
package com.eldarix.happypingpang.android.business.dto;

import java.util.List;

public class DTOFullScreenAd {
	
	List<DTOPhoto> photos;

	/**
	 * 图片信息
	 */
	public List<DTOPhoto> getPhotos() {
		return photos;
	}

	/**
	 * 图片信息
	 */
	public void setPhotos(List<DTOPhoto> photos) {
		this.photos = photos;
	}
}
