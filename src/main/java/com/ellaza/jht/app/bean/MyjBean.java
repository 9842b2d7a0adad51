/*
 * Read-only coupon entry. It is Serializable because OrderBean, which is Serializable, holds a
 * list of these.
 */
package com.ellaza.jht.app.bean;

import java.io.Serializable;

/**
 * 聚惠券；sta 为 0 表示未消费
 */
public class MyjBean implements Serializable {

	private String con;
	private int sta;

	public String getCon() {
		return con;
	}

	public int getSta() {
		return sta;
	}
}
