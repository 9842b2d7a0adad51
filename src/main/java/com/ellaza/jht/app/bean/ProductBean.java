/*
 * Mutable product row. Every field except sta has a setter, so lists can be built or patched in
 * code. The three prices fpri, pri and dpri are floats, and num and sta are ints. An unset string
 * reads as null and an unset number as 0.
 */
package com.ellaza.jht.app.bean;

/**
 * 商品列表项（listPro、ordPro、search）
 */
public class ProductBean {

	private int id;
	private String ti;
	private String con;
	private float fpri;
	private float pri;
	private float dpri;
	private int num;
	private String img;
	private int sta;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTi() {
		return ti;
	}

	public void setTi(String ti) {
		this.ti = ti;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public float getFpri() {
		return fpri;
	}

	public void setFpri(float fpri) {
		this.fpri = fpri;
	}

	public float getPri() {
		return pri;
	}

	public void setPri(float pri) {
		this.pri = pri;
	}

	public float getDpri() {
		return dpri;
	}

	public void setDpri(float dpri) {
		this.dpri = dpri;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getSta() {
		return sta;
	}
}
