/*
 * Shows one item row: the constructor inflates view_myj_item and keeps its item and state texts,
 * setMyj fills the item text, setState picks a state label and colour, and setLine toggles the
 * divider.
 */
package com.ellaza.jht.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.jht.app.R;

/**
 * <p/>
 * 作用描述
 * <p/>
 */
public class MyjRow extends LinearLayout {

	private TextView myjTxt, stateTxt;

	public MyjRow(Context context) {
		this(context, null);
	}

	public MyjRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_myj_item, this, true);
		myjTxt = (TextView) findViewById(R.id.TextView_item_myj);
		stateTxt = (TextView) findViewById(R.id.TextView_item_state);
	}

	public void setMyj(String value) {
		myjTxt.setText(value);
	}

	public void setState(int value) {
		// Only 0 gives the unconsumed label in red; any other value, negatives included, gives the
		// consumed label in green.
		if (value == 0) {
			stateTxt.setText("未消费");
			stateTxt.setTextColor(Color.parseColor("#DA2525"));
		} else {
			stateTxt.setText("已消费");
			stateTxt.setTextColor(Color.parseColor("#307602"));
		}
	}

	public void setLine(boolean isShow) {// 分割线
		// INVISIBLE keeps the divider's space, so the row height is the same either way.
		findViewById(R.id.item_divider).setVisibility(
				isShow ? View.VISIBLE : View.INVISIBLE);
	}
}
