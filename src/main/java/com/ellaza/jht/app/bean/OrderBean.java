/*
 * Read-only order row, which includes the order's coupon list and a float score. Serialising an
 * OrderBean also serialises each MyjBean in myj.
 */
package com.ellaza.jht.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表项（listOrd）；作为 intent extra 传递，所以可序列化
 */
public class OrderBean implements Serializable {

	private int id;
	private int inid;
	private String ti;
	private float fpri;
	private int num;
	private String dt;
	private String img;
	private int sta;
	/**
	 * Java serialisation needs the runtime list class, such as ArrayList, to be Serializable as
	 * well, or writing the extra fails.
	 */
	private List<MyjBean> myj;
	private float score;

	public int getId() {
		return id;
	}

	public int getInid() {
		return inid;
	}

	public String getTi() {
		return ti;
	}

	public float getFpri() {
		return fpri;
	}

	public int getNum() {
		return num;
	}

	public String getDt() {
		return dt;
	}

	public String getImg() {
		return img;
	}

	public int getSta() {
		return sta;
	}

	public List<MyjBean> getMyj() {
		return myj;
	}

	public float getScore() {
		return score;
	}
}
