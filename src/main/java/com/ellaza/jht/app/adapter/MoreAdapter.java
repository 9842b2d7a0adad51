/*
 * Binds the all-categories list. Each row shows a top-level title above a GridView of that group's
 * sub-categories, and the grid is filled by a SubcateAdapter. A tap in any grid is reported
 * through the one OnAllCateClickListener as a (group, child) index pair. The adapter keeps the
 * list it was given rather than a copy, so callers change that list and then call
 * notifyDataSetChanged.
 */
package com.ellaza.jht.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.bean.AllCateBean;

import java.util.List;

/**
 * 全部类目：每行是一个一级分类的标题和它的二级分类网格
 */
public class MoreAdapter extends BaseAdapter {

	private Context mContext;
	private List<AllCateBean> mData;
	private OnAllCateClickListener mListener;

	public MoreAdapter(Context context, List<AllCateBean> data) {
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
	public View getView(final int groupPos, View v, ViewGroup parent) {
		ViewHolder vh = null;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.view_more_item, null);
			vh = new ViewHolder();
			vh.tiTxt = (TextView) v.findViewById(R.id.TextView_item_ti);
			vh.gridView = (GridView) v.findViewById(R.id.gridview);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		AllCateBean ac = mData.get(groupPos);
		vh.tiTxt.setText(ac.getTi());
		// A fresh SubcateAdapter is built on every bind, so a recycled row's grid never keeps the
		// previous group's children.
		vh.gridView.setAdapter(new SubcateAdapter(mContext, ac.getTypeItem()));
		// A recycled row gets a new listener, so clicks always report this row's group.
		vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int childPos, long l) {
				// The listener is read when the click happens, so one set after the rows were
				// bound still gets the clicks; with none set, taps do nothing.
				if (mListener != null) {
					mListener.onClick(groupPos, childPos);
				}
			}
		});
		return v;
	}

	public void setOnAllCateClickListener(OnAllCateClickListener listener) {
		mListener = listener;
	}

	public interface OnAllCateClickListener {
		/**
		 * groupPos indexes the adapter's list, and childPos indexes that group's getTypeItem()
		 * list.
		 */
		void onClick(int groupPos, int childPos);
	}

	class ViewHolder {
		TextView tiTxt;
		GridView gridView;
	}
}
