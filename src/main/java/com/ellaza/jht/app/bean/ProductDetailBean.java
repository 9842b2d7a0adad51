/*
 * Read-only product detail. Alongside id, title, text, link, image and web URL it holds three
 * float prices, the ints scsta, num and pjper, several text fields and a float score. There are no
 * setters, so every value stays as the object was built, with null for an unset string and 0 for
 * an unset number.
 */
package com.ellaza.jht.app.bean;

/**
 * 商品详情（viewPro）
 */
public class ProductDetailBean {

	private int id;
	private String ti;
	private String con;
	private String lnk;
	private String img;
	private String weburl;
	private float fpri;
	private float pri;
	private float dpri;
	private int scsta;
	private int num;
	private String dt;
	private String scon;
	private String xcon;
	private String jcon;
	private float score;
	private int pjper;

	public int getId() {
		return id;
	}

	public String getTi() {
		return ti;
	}

	public String getCon() {
		return con;
	}

	public String getLnk() {
		return lnk;
	}

	public String getImg() {
		return img;
	}

	public String getWeburl() {
		return weburl;
	}

	public float getFpri() {
		return fpri;
	}

	public float getPri() {
		return pri;
	}

	public float getDpri() {
		return dpri;
	}

	public int getScsta() {
		return scsta;
	}

	public int getNum() {
		return num;
	}

	public String getDt() {
		return dt;
	}

	public String getScon() {
		return scon;
	}

	public String getXcon() {
		return xcon;
	}

	public String getJcon() {
		return jcon;
	}

	public float getScore() {
		return score;
	}

	public int getPjper() {
		return pjper;
	}
}
