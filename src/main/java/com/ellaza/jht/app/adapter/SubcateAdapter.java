/*
 * Shows each SubCateBean title in a single-line, centred TextView. Rows built by createTv are
 * reused when the list passes back a convertView, and only the text and background are set again.
 */
package com.ellaza.jht.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.bean.AllCateBean;
import com.ellaza.jht.app.util.ScreenUtil;

import java.util.List;

public class SubcateAdapter extends BaseAdapter {

	private Context mContext;
	private List<AllCateBean.SubCateBean> mData;

	public SubcateAdapter(Context context, List<AllCateBean.SubCateBean> list) {
		mContext = context;
		mData = list;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createTv();
		}
		TextView tv = (TextView) convertView;
		AllCateBean.SubCateBean subCate = mData.get(position);
		tv.setText(subCate.getTi());
		// The background is set again on every bind, including recycled rows.
		tv.setBackgroundResource(R.drawable.list_more_item_bg);
		return convertView;
	}

	private TextView createTv() {
		// The padding is vertical only, 8 units converted by ScreenUtil.getPixel. The text stays
		// on one line with dark grey 15sp type.
		int padding = ScreenUtil.getPixel(mContext, 8);
		TextView tv = new TextView(mContext);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setSingleLine();
		tv.setPadding(0, padding, 0, padding);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}
}
