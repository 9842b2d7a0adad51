/*
 * Placeholder for empty content: the constructor inflates view_empty into this LinearLayout, keeps
 * its text and image views and sizes the image from the screen, after which the setters only swap
 * the image resource or the text.
 */
package com.ellaza.jht.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.util.ScreenUtil;

/**
 * 
 * <p/>
 * 作用描述 没有数据时显示的View
 * <p/>
 */
public class EmptyView extends LinearLayout {

	private TextView emptyTxt;
	private ImageView img;

	public EmptyView(Context context) {
		this(context, null);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_empty, this, true);
		emptyTxt = (TextView) findViewById(R.id.TextView_empty);
		img = (ImageView) findViewById(R.id.ImageView_empty);

		// The cast needs the image's parent in view_empty to be a LinearLayout; the image becomes
		// a square a quarter of the screen wide, pushed down by a quarter of the screen height.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img
				.getLayoutParams();
		lp.width = ScreenUtil.getScreenWidth(context) / 4;
		lp.height = lp.width;
		lp.topMargin = ScreenUtil.getScreenHeight(context) / 4;
		img.setLayoutParams(lp);
	}

	public void setImg(int resId) {
		img.setImageResource(resId);
	}

	public void setEmpty(int resId ) {
		emptyTxt.setText(resId);
	}

	public void setEmpty(String empty) {
		emptyTxt.setText(empty);
	}

}
