/*
 * Holds the image address of one slide in the home page carousel.
 */
package com.rentenia.squaredance.utils;

/**
 * 首页轮播图的图片地址
 */
public class AdvInfo {
	private String imagesrc;

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}
}
