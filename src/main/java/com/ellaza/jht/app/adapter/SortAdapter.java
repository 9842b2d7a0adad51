/*
 * Lists the sort option labels from a String array. The row at mCurrentIndex is drawn red with its
 * check image shown, and every other row is grey with the image hidden. setCurrentIndex moves the
 * mark and redraws the list.
 */
package com.ellaza.jht.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.jht.app.R;

/**
 * 排序列表，当前排序项标红并打勾
 */
public class SortAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mData;
	/**
	 * Defaults to 0, so the first option is marked before setCurrentIndex is ever called.
	 */
	private int mCurrentIndex;

	public SortAdapter(Context context, String[] data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int i) {
		return mData[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		ViewHolder vh = null;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.view_sort_list_item, null);
			vh = new ViewHolder();
			vh.tiTxt = (TextView) v.findViewById(R.id.TextView_item_title);
			vh.img = (ImageView) v.findViewById(R.id.ImageView_item_img);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		vh.tiTxt.setText(mData[i]);
		// Both branches set the colour and the visibility because a recycled row may still carry
		// the marked styling. INVISIBLE keeps the image's space so titles stay aligned. An index
		// outside 0..length-1 marks no row.
		if (i == mCurrentIndex) {
			vh.tiTxt.setTextColor(Color.parseColor("#e82e2f"));
			vh.img.setVisibility(View.VISIBLE);
		} else {
			vh.tiTxt.setTextColor(Color.parseColor("#333333"));
			vh.img.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	/**
	 * index 从 0 开始
	 */
	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
		// Rebinds the visible rows so the old mark is cleared and the new one is drawn.
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tiTxt;
		ImageView img;
	}
}
