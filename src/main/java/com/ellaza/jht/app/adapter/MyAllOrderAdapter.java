/*
 * Shows a list of orders of every kind. Each OrderBean becomes a row with a title, a total of unit
 * price times quantity, a deadline, a picture loaded through Universal Image Loader, and a marker
 * shown when its status is 1. The isEmpty flag switches the list to a single full-size EmptyView
 * placeholder instead. getCount turns that flag on whenever the list is empty, but only
 * setEmpty(false) turns it off. Callers must therefore call setEmpty(false) after filling the list
 * and then notify the adapter.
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
import com.ellaza.jht.app.bean.OrderBean;
import com.ellaza.jht.app.util.NumUtil;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.widget.EmptyView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MyAllOrderAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference, not copied, so changes to the caller's list appear after the adapter is
	 * notified.
	 */
	private List<OrderBean> mData;

	private DisplayImageOptions options;
	/**
	 * Starts true, so a new adapter shows the placeholder until setEmpty(false) is called.
	 */
	private boolean isEmpty = true;
	
    public MyAllOrderAdapter(Context context, List<OrderBean> data){
    	mContext = context;
    	mData = data;
    	// Every row shares these options: caching in memory and on disk, RGB_565 decoding at half
    	// the memory of ARGB_8888, and a 300 ms fade only for images fetched from the network.
    	options = new DisplayImageOptions.Builder()
    	.showImageForEmptyUri(R.drawable.image_loading)
    	.showImageOnLoading(R.drawable.ic_launcher) 
    	.imageScaleType(ImageScaleType.EXACTLY)
    	.bitmapConfig(Bitmap.Config.RGB_565)
    	.cacheInMemory(true).cacheOnDisk(true)
    	.displayer(new FadeInBitmapDisplayer(300, true, false, false))
    	.build();
    }
    
    public void setEmpty(boolean isEmpty){
    	this.isEmpty = isEmpty;
    }
    
	@Override
	public int getCount() {
		// An empty list forces the placeholder on, even if setEmpty(false) was called earlier.
		if(mData.size() == 0){
			isEmpty = true;
		}
		// The placeholder counts as one row, so an empty list still shows something.
		return isEmpty ? 1 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// The placeholder row returns null instead of indexing an empty list.
		return isEmpty ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The placeholder takes the whole list area through MATCH_PARENT in both directions.
		if(isEmpty){
			View itemView = new EmptyView(mContext);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			itemView.setLayoutParams(lp);
			((EmptyView)itemView).setImg(R.drawable.order_null);
			((EmptyView)itemView).setEmpty("暂无数据");
			return itemView;
		}else{
			ViewHolder holder = new ViewHolder();
			// A new row is inflated on each call, replacing the recycled convertView, and the
			// holder is only a local grouping that is never stored on the view.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_all_order_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.ImageView_item_img);
			holder.containerImg = convertView.findViewById(R.id.containerImg);
			holder.appointView = convertView.findViewById(R.id.ImageView_item_none);
			
			int width = ScreenUtil.getScreenWidth(mContext);
			int pad_me = ScreenUtil.getPixel(mContext, 30);
			// The image box is two fifths of the width left after padding, divided before
			// multiplying, at a 16:10 ratio. For a 1080 px screen and 90 px padding: 990/5 = 198,
			// times 2 = 396 wide, and 396*10/16 = 247 high (247.5 truncated).
			width = (width - pad_me)/5*2;
			int hei = width * 10 / 16;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, hei);
			holder.containerImg.setLayoutParams(lp);
			
			holder.titleTxt = (TextView) convertView.findViewById(R.id.TextView_item_title);
			holder.totalTxt = (TextView) convertView.findViewById(R.id.TextView_item_total);
			holder.dtTxt = (TextView) convertView.findViewById(R.id.TextView_item_dt);
			
			OrderBean order = mData.get(position);
			holder.titleTxt.setText(order.getTi());
			float fpri = order.getFpri();
			int num = order.getNum();
			holder.totalTxt.setText("总价:"+NumUtil.getFloat(fpri*num)+"     数量:"+num);
			holder.dtTxt.setText("截止时间："+order.getDt());
			
			//图片
			String imgUrl = order.getImg();
			// A relative path gets the fixed host prefix, and a URL that already contains it
			// passes unchanged. getImg must not return null, or contains throws.
			if(!imgUrl.contains("http://img.example/app")){
				imgUrl = "http://img.example/app"+imgUrl;
			}
			ImageLoader.getInstance().displayImage(imgUrl, holder.img, options);
			
			// The marker is visible only for status 1 and is hidden with GONE otherwise, so it
			// takes no space.
			if(order.getSta() == 1){
				holder.appointView.setVisibility(View.VISIBLE);
			}else{
				holder.appointView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ViewHolder{
		View containerImg;
		View appointView;
		ImageView img;
		TextView titleTxt;
		TextView totalTxt;
		TextView dtTxt;
	}
}
