/*
 * Pages through images full screen. instantiateItem creates a new fitted ImageView per page, adds
 * it to the container and loads its URL, and destroyItem removes that view again. The page key is
 * the view itself, so no separate cache of pages is kept.
 */
package com.ellaza.jht.app.merchant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.merchant.bean.MImgBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 全屏看图，每页一个 ImageView
 */
public class MImgPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<MImgBean> mData;
	private DisplayImageOptions options;

	public MImgPagerAdapter(Context context, List<MImgBean> data) {
		mContext = context;
		mData = data;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_loading)
				.showImageOnLoading(R.drawable.image_loading)
				.showImageOnFail(R.drawable.image_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, because instantiateItem returns the ImageView it added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView img = new ImageView(mContext);
		// FIT_CENTER shows the whole image inside the page, leaving bars on the sides or top and
		// bottom rather than cropping.
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(mData.get(position).getImgUrl(), img, options);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view here matches the addView in instantiateItem. Without it, pages left
		// behind by the ViewPager would pile up in the container.
		container.removeView((View) object);
	}
}
