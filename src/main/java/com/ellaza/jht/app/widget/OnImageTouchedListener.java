package com.ellaza.jht.app.widget;

/**
 * 
 * <p/>
 * 作用描述 自定义ImageView 触摸监听
 * <p/>
 */
public interface OnImageTouchedListener {
	/** 触摸了图片 */
	public void onImageTouched();
}
