/*
 * Shows each category as its title followed by its count in brackets. A row's view is reused when
 * the list recycles it, and only the text is rebound.
 */
package com.ellaza.jht.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.bean.CateBean;

import java.util.List;

/**
 * 二级分类列表。行 0 是 ProListActivity 加的“全部”，它的数量用 setCount 设置，所以这里显示 getCount()。
 */
public class SubcateListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CateBean> mData;

	public SubcateListAdapter(Context context, List<CateBean> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		TextView tiTxt = null;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.view_subcate_list_item, null);
			tiTxt = (TextView) v.findViewById(R.id.TextView_item_title);
			// The tag holds the TextView itself, since the row has nothing else to bind.
			v.setTag(tiTxt);
		} else {
			tiTxt = (TextView) v.getTag();
		}
		CateBean c = mData.get(i);
		// For a title "Food" with count 12 the row reads "Food (12)".
		tiTxt.setText(c.getTi() + " (" + c.getCount() + ")");
		return v;
	}
}
