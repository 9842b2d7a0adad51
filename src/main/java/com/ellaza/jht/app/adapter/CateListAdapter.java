/*
 * Supplies a category list in which one entry, chosen by id through setCateId, is drawn as
 * selected: white background, red title and the bean's getImg image. Every other entry gets a dark
 * background, white title and the getImgs image. Row 0 uses bundled drawables instead of remote
 * images. Each title is the name followed by the getTnum count in parentheses.
 */
package com.ellaza.jht.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.bean.CateBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class CateListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<CateBean> mData;
	private DisplayImageOptions options;
	/**
	 * Compared against CateBean.getId(), not the row position. It starts at 0, so until setCateId
	 * is called a category whose id is 0 renders as selected.
	 */
	private int selectCateId;
	
	public CateListAdapter(Context context, List<CateBean> data) {
		mData = data;
		mContext = context;
		// No loading or empty-uri placeholder is set here, unlike the other adapters in this
		// package.
		options = new DisplayImageOptions.Builder()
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
			v = LayoutInflater.from(mContext).inflate(R.layout.view_cate_list_item, null);
			vh = new ViewHolder();
			
			vh.img = (ImageView) v.findViewById(R.id.ImageView_item_img);
			vh.tiTxt = (TextView) v.findViewById(R.id.TextView_item_title);
			
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}
		CateBean c = mData.get(i);
		
		vh.tiTxt.setText(c.getTi()+" ("+c.getTnum()+")");
		// Both branches set background, text colour and image on every call, because a recycled
		// row may still carry the other state's styling.
		if(selectCateId != c.getId()){
			v.setBackgroundColor(Color.parseColor("#424242"));
			vh.tiTxt.setTextColor(Color.parseColor("#FFFFFF"));
			
			String path = c.getImgs();
			
			// Position 0 is chosen by row index, not by id, and shows the bundled normal or
			// pressed drawable whatever its path holds.
			if(i == 0){
				vh.img.setImageResource(R.drawable.all_cate_normal);
			}else{
				if(path != null){
					if(!path.contains("http://images.example/store")){
						path = "http://images.example/store"+path;
					}
					ImageLoader.getInstance().displayImage(path, vh.img, options);
				}
			}
			
		}else{
			v.setBackgroundColor(Color.parseColor("#FFFFFF"));
			vh.tiTxt.setTextColor(Color.parseColor("#e82e2f"));
			
			String path = c.getImg();
			
			if(i == 0){
				vh.img.setImageResource(R.drawable.all_cate_pressed);
			}else{
				if(path != null){
					if(!path.contains("http://images.example/store")){
						path = "http://images.example/store"+path;
					}
					ImageLoader.getInstance().displayImage(path, vh.img, options);
				}
			}
			
		}
		
		return v;
	}
	
	/**
	 * Stores the id and makes every visible row rebind, so the previous selection is redrawn as
	 * normal.
	 */
	public void setCateId(int cateId){
		selectCateId = cateId;
		notifyDataSetChanged();
	}
	
	class ViewHolder{
		ImageView img;
		TextView tiTxt;
	}
}
