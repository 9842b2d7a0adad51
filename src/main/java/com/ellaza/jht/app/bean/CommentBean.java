/*
 * Read-only review record: user name, text, date string and a float star rating.
 */
package com.ellaza.jht.app.bean;

/**
 * 商品评论（listComment）
 */
public class CommentBean {

	private String unm;
	private String con;
	private String dt;
	private float star;

	public String getUnm() {
		return unm;
	}

	public String getCon() {
		return con;
	}

	public String getDt() {
		return dt;
	}

	public float getStar() {
		return star;
	}
}
