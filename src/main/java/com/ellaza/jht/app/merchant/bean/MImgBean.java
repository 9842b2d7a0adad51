/*
 * Read-only holder for a single product image URL.
 */
package com.ellaza.jht.app.merchant.bean;

import java.io.Serializable;

/**
 * 商家商品的图片（sellerProductInfo 的 items）；作为 intent extra 传递，所以可序列化
 */
public class MImgBean implements Serializable {

	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}
}
