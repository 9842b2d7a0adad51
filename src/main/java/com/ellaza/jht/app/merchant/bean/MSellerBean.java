/*
 * Read-only holder for one seller in a list: its id and image URL.
 */
package com.ellaza.jht.app.merchant.bean;

/**
 * 商家（sellerList）
 */
public class MSellerBean {

	private int sellerId;
	private String imgUrl;

	public int getSellerId() {
		return sellerId;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
