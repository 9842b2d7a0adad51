/*
 * Read-only holder for one seller category: its numeric id, display title and image URL, exposed
 * through getters only.
 */
package com.ellaza.jht.app.merchant.bean;

/**
 * 商家分类（sellerCate）
 */
public class MCateBean {

	private int cateId;
	private String title;
	private String imgUrl;

	public int getCateId() {
		return cateId;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
