/*
 * Read-only category tree node. The top level carries an id, a title and a list of SubCateBean
 * children, each with only its own id and title.
 */
package com.ellaza.jht.app.bean;

import java.util.List;

/**
 * 全部类目（allCate）：一级分类和它的二级分类
 */
public class AllCateBean {

	private int id;
	private String ti;
	private List<SubCateBean> typeItem;

	public int getId() {
		return id;
	}

	public String getTi() {
		return ti;
	}

	public List<SubCateBean> getTypeItem() {
		return typeItem;
	}

	public static class SubCateBean {

		private int id;
		private String ti;

		public int getId() {
			return id;
		}

		public String getTi() {
			return ti;
		}
	}
}
