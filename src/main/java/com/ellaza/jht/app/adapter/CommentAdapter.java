/*
 * Lists comments, binding each CommentBean's user name, content, date and star count into a
 * recycled row; the star count is passed to a GradeView through setSelectCnt.
 */
package com.ellaza.jht.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.bean.CommentBean;
import com.ellaza.jht.app.widget.GradeView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommentBean> mData;
	
	/**
	 * The list is kept by reference, so callers change it and then call notifyDataSetChanged.
	 */
	public CommentAdapter(Context context, List<CommentBean> data) {
		super();
		mContext = context;
		mData = data;
	}
	
	public int getCount() {
		return mData.size();
	}

	public Object getItem(int i) {
		return mData.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * Looks up the four child views only for a newly inflated row, and recycled rows reuse the
	 * ViewHolder from the tag. Every field is rebound, so no text from a previous comment
	 * survives.
	 */
	public View getView(int i, View v, ViewGroup viewGroup) {
		ViewHolder vh = null;
		if(v == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.view_pdetail_comment_item, null);
			vh = new ViewHolder();
			
			vh.nameTxt = (TextView) v.findViewById(R.id.TextView_item_name);
			vh.conTxt = (TextView) v.findViewById(R.id.TextView_item_con);
			vh.dtTxt = (TextView) v.findViewById(R.id.TextView_item_dt);
			vh.gradeView = (GradeView) v.findViewById(R.id.GradeView);
			
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}
		CommentBean c = mData.get(i);
		vh.nameTxt.setText(c.getUnm());
		vh.conTxt.setText(c.getCon());
		vh.dtTxt.setText(c.getDt());
		vh.gradeView.setSelectCnt(c.getStar());
		
		return v;
	}
	
	class ViewHolder{
		TextView nameTxt,conTxt,dtTxt;
		GradeView gradeView;
	}

}
