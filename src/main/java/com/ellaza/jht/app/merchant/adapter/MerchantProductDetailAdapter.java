/*
 * Shows a single-row product detail page: a large image, title, price, summary, content, a collect
 * button and a grid of extra images. updateData stores the detail bean, copies the image beans
 * into mImgData and refreshes. The lone row is then rebuilt with a new MImgAdapter over that same
 * list. Image taps report the list and the tapped position, and collect taps call onCollect, both
 * through the listener set with setOnMerchantProductDetailListener.
 */
package com.ellaza.jht.app.merchant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.merchant.bean.MImgBean;
import com.ellaza.jht.app.merchant.bean.MProductDetailBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class MerchantProductDetailAdapter extends BaseAdapter {

	/**
	 * The same list instance lives for the adapter's lifetime; updateData replaces its contents
	 * rather than the reference, so the grid adapter and the list passed to onImgClick see the
	 * current images.
	 */
	private List<MImgBean> mImgData;

	public Context mContext;

	private int defCount = 1;
	
	private OnMerchantProductDetailListener mListener;
	
	private MProductDetailBean mData;
	
	private DisplayImageOptions options;

	public MerchantProductDetailAdapter(Context context) {
		mContext = context;
		mImgData = new ArrayList<MImgBean>();
		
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
		// Always one row, because the whole page, including the image grid, lives in one inflated
		// layout.
		return defCount ;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createConView();
	}

	private View createConView(){
		View v = LayoutInflater.from(mContext).inflate(R.layout.mview_merchant_product_con_item, null);
		TextView titleTxt = (TextView)v.findViewById(R.id.TextView_item_title);
		TextView priTxt = (TextView)v.findViewById(R.id.TextView_item_pri);
		TextView summaryTxt = (TextView)v.findViewById(R.id.TextView_item_summary);
		TextView conTxt = (TextView)v.findViewById(R.id.TextView_item_content);
		TextView collectBtn = (TextView)v.findViewById(R.id.Btn_item_collect);
		ImageView img = (ImageView)v.findViewById(R.id.ImageView_item_img);
		GridView gridview = (GridView)v.findViewById(R.id.gridview);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)img.getLayoutParams();
		lp.width = ScreenUtil.getScreenWidth(mContext);
		// The image keeps a 640:400 ratio; a 1080-wide screen gives 1080*400/640 = 675.
		lp.height = (lp.width*400)/640;
		img.setLayoutParams(lp);
		MImgAdapter imgAdapter = new MImgAdapter(mContext, mImgData);
		gridview.setAdapter(imgAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	if(mListener!=null){
		    		mListener.onImgClick(mImgData, position);
		    	}
		    }
		});
		
		// With no detail bean yet, texts stay at their layout defaults and the collect button gets
		// no click listener, while the image grid is still attached.
		if(mData!=null){
			titleTxt.setText(mData.getTitle());
			priTxt.setText("￥"+mData.getPrice());
			summaryTxt.setText(mData.getSummary());
			conTxt.setText(mData.getContent());
			
			ImageLoader.getInstance().displayImage(
					mData.getImgUrl(),
					img, options);
			
			// A value of 0 shows "收藏"; any other value shows "已收藏".
			collectBtn.setText(mData.getIsCollect()==0?"收藏":"已收藏");
			// findViewById returns the view itself when its own id matches, so the listener is set
			// on collectBtn.
			collectBtn.findViewById(R.id.Btn_item_collect).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener!=null) 
						mListener.onCollect();
				}
			});
			
			imgAdapter.notifyDataSetChanged();
		}

		return v;
	}
	
	public void updateData(MProductDetailBean d, List<MImgBean> data){
		mData = d;
		// Passing null for data would throw from addAll after mData has already been replaced.
		mImgData.clear();
		mImgData.addAll(data);
		notifyDataSetChanged();
	}
	
	public void setOnMerchantProductDetailListener(OnMerchantProductDetailListener listener){
		mListener = listener;
	}
	
	public interface OnMerchantProductDetailListener{
		public void onImgClick(List<MImgBean> data, int item);
		public void onCollect();
	}
}
