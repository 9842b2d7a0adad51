/*
 * Mutable focus-image record: every field has a getter and a setter, so entries can be built or
 * changed in code as well as read.
 */
package com.ellaza.jht.app.bean;

/**
 * 首页焦点图（listFocusAd）；type 为 1 时 inid 是商品 id，否则打开 lnk
 */
public class FocusAdBean {

	private String lnk;
	private String img;
	private int inid;
	private int type;

	public String getLnk() {
		return lnk;
	}

	public void setLnk(String lnk) {
		this.lnk = lnk;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getInid() {
		return inid;
	}

	public void setInid(int inid) {
		this.inid = inid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
