/*
 * Shows a grid of square image thumbnails sized from the screen width, each with a delete button
 * that reports its position to an OnDelImgClickListener. The adapter never removes items itself,
 * so the listener must change the list and call notifyDataSetChanged. Images load through the
 * shared ImageLoader with the launcher icon as placeholder.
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
import com.ellaza.jht.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ImgsAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mData;
	
	private DisplayImageOptions options;
	
	/**
	 * Optional, so without it delete taps are ignored.
	 */
	private OnDelImgClickListener mListener;
	
	public ImgsAdapter(Context context, List<String> data) {
		mData = data;
		mContext = context;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new FadeInBitmapDisplayer(300, true, false, false))
		.build();
	}
	
	public int getCount() {
		return mData.size();
	}

	public Object getItem(int i) {
		return mData.get(i);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_comment_img_item, null);
			vh = new ViewHolder();
			vh.delBtn = (ImageView) convertView.findViewById(R.id.Btn_item_del);
			vh.img = (ImageView) convertView.findViewById(R.id.ImageView_item_img);
			
			// A quarter of the screen width less getPixel(mContext, 10). For 1080 px with getPixel
			// giving 30, each cell is 270 - 30 = 240 square.
			int wh = (ScreenUtil.getScreenWidth(mContext)/4)-ScreenUtil.getPixel(mContext, 10);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(wh,wh);
			convertView.setLayoutParams(lp);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// Rebind on every call so a recycled view deletes its current position
		vh.delBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.del(position);
				}
			}
		});
		String img = mData.get(position);
		if(img != null && !img.contains("http://")){
			img = "http://images.example/store"+"/"+img;
		}
		ImageLoader.getInstance().displayImage(img, vh.img, options);
		
		return convertView;
	}
	
	public void setOnDelImgClickListener(OnDelImgClickListener listener){
		mListener = listener;
	}
	
	class ViewHolder{
		ImageView delBtn,img;
	}
	
	public interface OnDelImgClickListener{
		void del(int index);
	}
}
