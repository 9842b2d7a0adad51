/*
 * Read-only ad record: image, title, link, link type and two link ids. There are no setters, and
 * an unset string reads as null and an unset number as 0.
 */
package com.ellaza.jht.app.bean;

/**
 * 首页广告（listCate 的 adItems）
 */
public class AdBean {

	private String img;
	private int lnkType;
	private String ti;
	private String lnk;
	private int lnkId;
	private int lnkCateId;

	public String getImg() {
		return img;
	}

	public int getLnkType() {
		return lnkType;
	}

	public String getTi() {
		return ti;
	}

	public String getLnk() {
		return lnk;
	}

	public int getLnkId() {
		return lnkId;
	}

	public int getLnkCateId() {
		return lnkCateId;
	}
}
