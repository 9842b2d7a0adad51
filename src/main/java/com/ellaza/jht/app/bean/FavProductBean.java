/*
 * Read-only favourite record holding the two ids, title, text, two float prices, a count, an image
 * path and a status. Unset strings read as null and unset numbers as 0.
 */
package com.ellaza.jht.app.bean;

/**
 * 收藏的团购商品（listCollect）；id 是收藏记录 id，inid 是商品 id
 */
public class FavProductBean {

	private int id;
	private int inid;
	private String ti;
	private String con;
	private float fpri;
	private float pri;
	private int num;
	private String img;
	private int sta;

	public int getId() {
		return id;
	}

	public int getInid() {
		return inid;
	}

	public String getTi() {
		return ti;
	}

	public String getCon() {
		return con;
	}

	public float getFpri() {
		return fpri;
	}

	public float getPri() {
		return pri;
	}

	public int getNum() {
		return num;
	}

	public String getImg() {
		return img;
	}

	public int getSta() {
		return sta;
	}
}
