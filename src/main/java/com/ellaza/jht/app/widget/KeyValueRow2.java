/*
 * A label/value row built like KeyValueRow but inflated from row_key_value2; it looks up the same
 * view ids, so that layout has to contain all four of them.
 */
package com.ellaza.jht.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.jht.app.R;

/**
 * <p/>
 * 作用描述 键值对View
 * <p/>
 */
public class KeyValueRow2 extends LinearLayout {

	private TextView keyTxt, valueTxt;
	private View arrow;
	private ImageView img;

	public KeyValueRow2(Context context) {
		this(context, null);
	}

	public KeyValueRow2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.row_key_value2, this, true);
		keyTxt = (TextView) findViewById(R.id.TextView_row_key);
		valueTxt = (TextView) findViewById(R.id.TextView_row_value);
		arrow = findViewById(R.id.ImageView_row_arrow);
		img = (ImageView) findViewById(R.id.ImageView_row_img);
	}

	public void setImg(int resId) {
		img.setImageResource(resId);
	}

	/**
	 * keyRes is read as a string resource id, so the text comes from resources rather than showing
	 * the number.
	 */
	public void setKey(int keyRes) {
		keyTxt.setText(keyRes);
	}

	public void setKey(String key) {
		keyTxt.setText(key);
	}

	public void setValue(String value) {
		valueTxt.setText(value);
	}

	/**
	 * GONE removes the arrow from the layout, so a hidden arrow takes no space.
	 */
	public void setArrow(boolean isShowArrow) {
		arrow.setVisibility(isShowArrow ? View.VISIBLE : View.GONE);
	}
}
