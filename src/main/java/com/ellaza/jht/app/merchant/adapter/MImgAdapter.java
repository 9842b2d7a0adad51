/*
 * Fills an image grid with square cells. Each cell is an ImageView created in code, whose height
 * is fixed to a third of the usable screen width, and ImageLoader fills each cell by URL. The cell
 * size and display options are computed once in the constructor and shared by every cell.
 */
package com.ellaza.jht.app.merchant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.merchant.bean.MImgBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 商品详情里的图片网格，格子是代码里建的方形 ImageView
 */
public class MImgAdapter extends BaseAdapter {

	private Context mContext;
	private List<MImgBean> mData;
	/**
	 * wh is the cell height in pixels. On a 1080 px wide screen where getPixel(20) returns 60, it
	 * is (1080 - 60) / 3 = 340.
	 */
	private int wh;
	private DisplayImageOptions options;

	public MImgAdapter(Context context, List<MImgBean> data) {
		mContext = context;
		mData = data;
		// The grid has three columns; 20dp is left for its padding and spacing.
		wh = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPixel(mContext, 20)) / 3;
		// FadeInBitmapDisplayer(300, true, false, false) fades in over 300 ms only for images
		// fetched from the network. Images from disk or memory cache appear at once.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_loading)
				.showImageOnLoading(R.drawable.image_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.showImageOnFail(R.drawable.image_loading).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true, false, false))
				.build();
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
		// A recycled cell is already a sized ImageView, so it is reused as is. displayImage then
		// replaces the image that cell was showing before.
		if (v == null) {
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, wh));
			v = img;
		}
		ImageLoader.getInstance().displayImage(mData.get(i).getImgUrl(), (ImageView) v, options);
		return v;
	}
}
