/*
 * Shared base for the app's list fragments: subclasses call initNav once their view exists to fill
 * the title bar, override rightNavBack to react to the right icon, and call onComplete after each
 * list request to end the XListView's refresh or load-more state.
 */
package com.ellaza.jht.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.util.DateTimeUtil;
import com.ellaza.jht.app.widget.xlistview.XListView;

public class BaseFragment extends Fragment {
	
	protected Context mContext;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set only here, so mContext stays null until the host activity has been created.
		mContext = getActivity();
	}

	/**
	 * Works only while getView() is non-null, that is after onCreateView has returned a view.
	 */
	protected View findViewById(int id){
		return getView().findViewById(id);
	}
	
	protected void initNav(String title){
		TextView tv = (TextView)getView().findViewById(R.id.Nav_title);
		tv.setText(title);
	}
	
	/**
	 * 
	 * @param title
	 * @param resId 导航右侧图标资源id,默认无
	 */
	protected void initNav(String title,int resId){
		TextView tv = (TextView)getView().findViewById(R.id.Nav_title);
		tv.setText(title);
		ImageView rImg = (ImageView)getView().findViewById(R.id.Nav_right);
		// A resId of 0 means no icon; INVISIBLE hides it but keeps its space in the bar.
		if(resId != 0){
			rImg.setVisibility(View.VISIBLE);
			rImg.setImageResource(resId);
			rImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rightNavBack();
				}
			});
		}else{
			rImg.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 导航右侧按钮单击事件
	 */
	protected void rightNavBack(){
		
	}
	
	// state: 1 = refresh, 0 = first load, otherwise load more
	public void onComplete(XListView listview,int state) {
		if (state == 1) {
			listview.stopRefresh();
			listview.setRefreshTime(DateTimeUtil.getCurrentTime());
		} else if (state == 0) {
			listview.updateBack();
			listview.setRefreshTime(DateTimeUtil.getCurrentTime());
		} else {
			listview.stopLoadMore();
		}
	}
}
