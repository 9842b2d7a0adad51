/*
 * Supplies a grid of ad banners, each row showing one AdBean image at a fixed size computed once
 * from the screen width. Remote images load through the shared ImageLoader with a placeholder and
 * memory and disk caching. The list is held by reference, so callers change it in place and then
 * call notifyDataSetChanged.
 */
package com.ellaza.jht.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.bean.AdBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class AdAdapter extends BaseAdapter {

	private Context mContext;
	private List<AdBean> mData;
	private int w,h;
	private DisplayImageOptions options;
	
	public AdAdapter(Context ctx, List<AdBean> data) {
		mData = data;
		mContext = ctx;
		// Splits the screen width, less one getPixel(mContext, 1) gap, into two columns, and h is
		// a third of w. With a 1080 px screen and getPixel returning 3, integer division gives w =
		// 1077 / 2 = 538 and h = 538 / 3 = 179.
		w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPixel(mContext, 1))/2;
		h = (w*1)/3;
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.image_loading)
		.showImageOnLoading(R.drawable.image_loading)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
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
		ViewHolder vh = null;
		if(v == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.view_ad_item, null);
			vh = new ViewHolder();
			vh.img = (ImageView) v.findViewById(R.id.ImageView_item_img);
			
			// Size is applied only when a cell is first inflated, and recycled cells keep it,
			// since w and h never change after construction.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w,h);
			v.setLayoutParams(lp);
			
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}
		AdBean c = mData.get(i);
		String path = c.getImg();
		// A null path skips loading. A path lacking the image host prefix gets it prepended, and
		// one already containing it is used as is.
		if(path != null){
			if(!path.contains("http://images.example/store")){
				path = "http://images.example/store"+path;
			}
			ImageLoader.getInstance().displayImage(path, vh.img, options);
		}
		
		return v;
	}

	class ViewHolder{
		ImageView img;
	}
}
