/*
 * Holds the full detail of one seller product, including its content text and its image and link
 * URLs.
 */
package com.ellaza.jht.app.merchant.bean;

/**
 * 商家商品详情（sellerProductInfo 的 obj）
 */
public class MProductDetailBean {

	private String title;
	private String price;
	private String summary;
	private String content;
	private String imgUrl;
	private String lnkUrl;
	private int isCollect;

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getSummary() {
		return summary;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLnkUrl() {
		return lnkUrl;
	}

	public int getIsCollect() {
		return isCollect;
	}

	/**
	 * isCollect is the only field with a setter, so a caller can change the collect flag on an
	 * already loaded detail without fetching it again.
	 */
	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}
}
