/*
 * Read-only order detail: the strings numb and jt, a count, a float total in zpri and the order's
 * coupons as MyjBean entries.
 */
package com.ellaza.jht.app.bean;

import java.util.List;

/**
 * 订单详情（viewOrd）
 */
public class OrderDetailBean {

	private String numb;
	private String jt;
	private int num;
	private float zpri;
	private List<MyjBean> myj;

	public String getNumb() {
		return numb;
	}

	public String getJt() {
		return jt;
	}

	public int getNum() {
		return num;
	}

	public float getZpri() {
		return zpri;
	}

	public List<MyjBean> getMyj() {
		return myj;
	}
}
