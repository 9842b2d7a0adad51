/*
 * Mutable category record. Every field has a setter except type, so code can build or adjust
 * entries itself. count is what SubcateListAdapter prints in brackets after the title.
 */
package com.ellaza.jht.app.bean;

/**
 * 分类（listCate）；count 是二级分类列表显示的数量
 */
public class CateBean {

	private int id;
	private String ti;
	private String img;
	private String imgs;
	private int tnum;
	private int count;
	private int type;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public int getTnum() {
		return tnum;
	}

	public void setTnum(int tnum) {
		this.tnum = tnum;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * type has a getter only, so it keeps whatever value the object was built with, or 0.
	 */
	public int getType() {
		return type;
	}
}
