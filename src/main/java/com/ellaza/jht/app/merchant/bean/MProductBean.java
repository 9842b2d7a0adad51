/*
 * Read-only holder for one seller product: id, title, summary, image URL, collect id, name and
 * price. The price is a String, so it is carried as text rather than as a number.
 */
package com.ellaza.jht.app.merchant.bean;

/**
 * 商家商品（sellerInfo、sellerProductSearch、sellerListCollect）
 */
public class MProductBean {

	private int productId;
	private String title;
	private String summary;
	private String price;
	private String imgUrl;
	private int collectId;
	private String name;

	public int getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getPrice() {
		return price;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getCollectId() {
		return collectId;
	}

	public String getName() {
		return name;
	}
}
