/*
 * Plain holder for the name, cover image address and video address of one row of the download
 * table.
 */
package com.rentenia.entity;

/**
 * 下载表(download)的一行
 */
public class download {
	private String videoname;
	private String videoimgurl;
	private String videourl;

	public String getVideoname() {
		return videoname;
	}

	public void setVideoname(String videoname) {
		this.videoname = videoname;
	}

	public String getVideoimgurl() {
		return videoimgurl;
	}

	public void setVideoimgurl(String videoimgurl) {
		this.videoimgurl = videoimgurl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}
}
