/*
 * Read-only holder for one focus image: the image URL and the product id that goes with it.
 */
package com.ellaza.jht.app.merchant.bean;

/**
 * 商家焦点图（sellerMainFocus、sellerCateFocus）
 */
public class MFocusAdBean {

	private String imgUrl;
	private int productId;

	public String getImgUrl() {
		return imgUrl;
	}

	public int getProductId() {
		return productId;
	}
}
