/*
 * Wraps a list of photos; the field is package-private, so code in the same package can reach it
 * directly.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

public class DTOFullScreenAd {
	List<DTOPhoto> photos;

	public List<DTOPhoto> getPhotos() {
		return photos;
	}

	public void setPhotos(List<DTOPhoto> photos) {
		this.photos = photos;
	}

}
