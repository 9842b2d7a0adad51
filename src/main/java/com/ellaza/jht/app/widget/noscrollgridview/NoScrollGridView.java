/*
 * Overrides only measurement; the width spec is passed on unchanged.
 */
package com.ellaza.jht.app.widget.noscrollgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ListView行中的GridView：显示全部行，自身不滚动
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
		// that fits. Under AT_MOST the GridView measures the height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
