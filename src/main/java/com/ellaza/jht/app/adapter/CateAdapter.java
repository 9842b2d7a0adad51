/*
 * Supplies the four-column category grid used on the home screen, each cell showing a CateBean's
 * image and title. The square cell, and the smaller square image inside it, are sized once from
 * the screen width. Views are recycled through a ViewHolder, and images load through the shared
 * ImageLoader with a loading placeholder and caching.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.bean.CateBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class CateAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<CateBean> mData;
	private int wh,imgWh;
	private DisplayImageOptions options;
	
	public CateAdapter(Context context, List<CateBean> data) {
		mData = data;
		mContext = context;
		// Takes the screen width less getPixel(mContext, 24) and splits it across four columns;
		// the HomeAdapter grid hosting this adapter pads 12 on each side, 24 in all. imgWh leaves
		// getPixel(mContext, 35) around the image. For 1080 px with getPixel giving 72 and 105, wh
		// = 1008 / 4 = 252 and imgWh = 147.
		wh = (ScreenUtil.getScreenWidth(mContext)-ScreenUtil.getPixel(mContext, 24))/4;
		imgWh = wh-ScreenUtil.getPixel(mContext, 35);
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
			v = LayoutInflater.from(mContext).inflate(R.layout.view_cate_item, null);
			vh = new ViewHolder();
			
			vh.img = (ImageView) v.findViewById(R.id.ImageView_item_img);
			vh.tiTxt = (TextView) v.findViewById(R.id.TextView_item_title);
			
			// Cell and image sizes are set once at inflation, and recycled cells keep them because
			// wh and imgWh are fixed per adapter.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(wh, wh);
			v.setLayoutParams(lp);

			LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(imgWh,imgWh);
			vh.img.setLayoutParams(imgLp);
			
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}
		CateBean c = mData.get(i);
		String path = c.getImg();
		// A path lacking the image host prefix gets it prepended, while a null path skips loading.
		// The title is still rebound below in both cases.
		if(path != null){
			if(!path.contains("http://images.example/store")){
				path = "http://images.example/store"+path;
			}
			ImageLoader.getInstance().displayImage(path, vh.img, options);
		}
		
		vh.tiTxt.setText(c.getTi());
		
		return v;
	}
	
	class ViewHolder{
		ImageView img;
		TextView tiTxt;
	}
}
