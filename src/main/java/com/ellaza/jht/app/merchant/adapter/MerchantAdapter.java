/*
 * Top-level merchant page adapter with exactly two rows. Row 0 is an image carousel of focus-ad
 * URLs, and row 1 is a two-column category grid backed by MCateAdapter. updateFocusAds and
 * updateCate refill the lists the rows read from and then trigger a rebuild. Carousel item clicks
 * and grid clicks are passed, with their positions, to the OnMerchantListener.
 */
package com.ellaza.jht.app.merchant.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.jht.app.merchant.bean.MCateBean;
import com.ellaza.jht.app.merchant.bean.MFocusAdBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.widget.imgrollview.ImgRollView;
import com.ellaza.jht.app.widget.noscrollgridview.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class MerchantAdapter extends BaseAdapter {

	private OnMerchantListener mListener;

	private Context mContext;
	private MCateAdapter mCateAdapter;
	private List<MCateBean> mCateData;
	private List<String> mFocusAdData;
	private ImgRollView mImgRollView;
	/**
	 * The row count is fixed at 2 whether the lists are empty or not.
	 */
	private final int defCount = 2;
	public MerchantAdapter(Context context){
		mContext = context;
		mCateData = new ArrayList<MCateBean>();
		mFocusAdData = new ArrayList<String>();
	}
	
	@Override
	public int getCount() {
		return defCount;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 hands back the ad URL list, and row 1 the category list.
		return position == 0 ? mFocusAdData : mCateData;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both rows are rebuilt on every call rather than recycled, so each refresh creates a new
		// carousel and a new grid.
		View itemView = null;
		if (position == 0) {
			// Only the carousel from the latest call is kept in the field.
			mImgRollView = createFocusAdView();
			mImgRollView.updateData(mFocusAdData);
			itemView = mImgRollView;
		}else {
			itemView = createCateView();
		}
		return itemView;
	}

	/**
	 * Keeps just each ad's image URL, in the given order; a null list would fail in the loop.
	 */
	public void updateFocusAds(List<MFocusAdBean> data){
		mFocusAdData.clear();
		for (MFocusAdBean d:data){
			mFocusAdData.add(d.getImgUrl());
		}
		notifyDataSetChanged();
	}

	/**
	 * Refills the same list object that the grid's MCateAdapter reads, then rebuilds the rows.
	 */
	public void updateCate(List<MCateBean> data){
		mCateData.clear();
		mCateData.addAll(data);
		notifyDataSetChanged();
	}

	private ImgRollView createFocusAdView(){
		// Full width at a 640:305 ratio; a 1080-pixel screen gives 1080 * 305 / 640 = 514 high.
		int h = ScreenUtil.getScreenWidth(mContext) * 305 / 640;
		ImgRollView view = new ImgRollView(mContext);
		AbsListView.LayoutParams lp  = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				h);
		view.setLayoutParams(lp);
		view.setOnItemClickLisener(new ImgRollView.OnItemClickLisener() {
			@Override
			public void onItemClick(int position) {
				if (mListener != null) {
					mListener.onFocusAd(position);
				}
			}
		});
		return view;
	}

	private GridView createCateView(){
		NoScrollGridView gridView = new NoScrollGridView(mContext);
		// The same spacing is used for padding and for the gaps between cells.
		int padding = ScreenUtil.getPixel(mContext, 12);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(lp);

		gridView.setPadding(padding, padding, padding, padding);
		gridView.setHorizontalSpacing(padding);
		gridView.setVerticalSpacing(padding);
		gridView.setBackgroundColor(Color.parseColor("#F1EEE9"));
		gridView.setNumColumns(2);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (mListener != null) {
					mListener.onCate(i);
				}
			}
		});
		// The grid adapter shares mCateData instead of holding its own copy.
		mCateAdapter = new MCateAdapter(mContext, mCateData);
		gridView.setAdapter(mCateAdapter);
		return gridView;
	}

	class ViewHolder {
		ImageView img;
        TextView tiTxt;
        TextView priTxt;
        TextView conTxt;
        TextView numTxt;
		TextView dpriTxt;
		View containerImg;
		View appointView;
    }

	/**
	 * Receives the position of the tapped category cell or carousel image.
	 */
	public interface OnMerchantListener{
		void onCate(int position);
		void onFocusAd(int position);
	}

	public void setOnMerchantListener(OnMerchantListener listener){
		mListener = listener;
	}
}
