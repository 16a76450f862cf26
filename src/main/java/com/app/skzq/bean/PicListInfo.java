/*
 * Holds two path strings for one picture: the full picture path and a thumbnail path.
 */
package com.app.skzq.bean;

public class PicListInfo {
    String picPath;
    String thumbnailPath;
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
