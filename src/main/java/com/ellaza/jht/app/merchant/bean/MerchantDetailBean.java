/*
 * Read-only holder for one seller's detail: name, product count, phone, address, an ad image URL
 * and a logo URL. Phone and address are plain strings, and no format is enforced here.
 */
package com.ellaza.jht.app.merchant.bean;

/**
 * 商家详情（sellerInfo 的 obj）
 */
public class MerchantDetailBean {

	private String sellerName;
	private int productCount;
	private String sellerPhone;
	private String sellerAddr;
	private String imgAdUrl;
	private String logoUrl;

	public String getSellerName() {
		return sellerName;
	}

	public int getProductCount() {
		return productCount;
	}

	public String getSellerPhone() {
		return sellerPhone;
	}

	public String getSellerAddr() {
		return sellerAddr;
	}

	public String getImgAdUrl() {
		return imgAdUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}
}
