/*
 * Lays out a merchant listing as exactly two rows: row 0 is a rotating focus-ad banner fed with
 * image URLs, and row 1 is a two-column grid of sellers backed by an MSellerAdapter over the list
 * given to the constructor. Each getView call creates a new view for its row and records the
 * banner and the seller adapter in fields. Ad and seller clicks are forwarded as positions to the
 * OnMerchantListener.
 */
package com.ellaza.jht.app.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.jht.app.merchant.bean.MFocusAdBean;
import com.ellaza.jht.app.merchant.bean.MSellerBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.widget.imgrollview.ImgRollView;
import com.ellaza.jht.app.widget.noscrollgridview.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class MerchantListAdapter extends BaseAdapter {

	private List<MSellerBean> mData;

	private Context mContext;

	private OnMerchantListener mListener;

	/**
	 * Fixed row count; getCount returns it regardless of how many ads or sellers there are.
	 */
	private final int defCount = 2;

	class ViewHolder {
		View containerImg;
		TextView tiTxt;
		TextView conTxt;
		ImageView img;
		TextView numTxt;
		TextView dpriTxt;
		TextView priTxt;
		View appointView;
	}

	private ImgRollView mImgRollView;// 焦点位图

	private List<String> mFocusAdData;// 焦点广告动态数据

	private MSellerAdapter mSellerAdapter;// 商户数据

	public MerchantListAdapter(Context context, List<MSellerBean> data) {
		mContext = context;
		mData = data;
		mFocusAdData = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return defCount;
	}

	@Override
	public Object getItem(int i) {
		// Row 0 is backed by the ad URL list and any other index by the seller list.
		return i == 0 ? mFocusAdData : mData;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		if (i == 0) {
			mImgRollView = createFocusAdView();
			// Every creation of row 0 reloads the current ad URLs, so a rebuild after
			// updateFocusAds shows the new set.
			mImgRollView.updateData(mFocusAdData);
			return mImgRollView;
		}

		return createSellerView();
	}

	public void updateFocusAds(List<MFocusAdBean> data) {
		// Only the image URL is kept from each ad bean; an empty list clears the banner data.
		mFocusAdData.clear();
		for (MFocusAdBean d : data) {
			mFocusAdData.add(d.getImgUrl());
		}

		notifyDataSetChanged();
	}

	public void updateSeller() {
		// mSellerAdapter is assigned only in createSellerView, so this needs row 1 to have been
		// built first.
		mSellerAdapter.notifyDataSetChanged();
	}

	/** 创建焦点广告视图 */
	private ImgRollView createFocusAdView() {
		// Banner height follows a 640:200 ratio; a 1080-wide screen gives 1080*200/640 = 337.
		int h = (ScreenUtil.getScreenWidth(mContext) * 200) / 640;
		ImgRollView view = new ImgRollView(mContext);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, h);
		view.setLayoutParams(lp);

		view.setOnItemClickLisener(new ImgRollView.OnItemClickLisener() {

			@Override
			public void onItemClick(int i) {
				if (mListener != null) {
					mListener.onFocusAd(i);
				}
			}
		});

		return view;
	}

	/** 创建商户视图 */
	private GridView createSellerView() {
		NoScrollGridView gridView = new NoScrollGridView(mContext);
		int vpadding = ScreenUtil.getPixel(mContext, 1);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(lp);
		gridView.setHorizontalSpacing(vpadding);
		gridView.setVerticalSpacing(vpadding);
		gridView.setNumColumns(2);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				if (mListener != null) {
					mListener.onSeller(i);
				}
			}
		});

		// The adapter stored here is the one updateSeller later notifies, and it is replaced each
		// time row 1 is rebuilt.
		mSellerAdapter = new MSellerAdapter(mContext, mData);
		gridView.setAdapter(mSellerAdapter);

		return gridView;
	}

	public void setOnMerchantListener(OnMerchantListener listener) {
		mListener = listener;
	}

	public interface OnMerchantListener {
		public void onFocusAd(int i);

		public void onSeller(int i);
	}
}
