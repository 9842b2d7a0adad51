/*
 * Builds a product list for one merchant whose first row is a merchant header and whose remaining
 * rows each show one product from the list given to the constructor. getView chooses the row type
 * from the position and inflates a fresh layout on each call. The header is filled only after
 * updateData has supplied merchant details, and product rows size their image from the screen
 * width. Product clicks go to the listener registered through setOnMerchantDetailListener, which
 * is looked up at click time, so it can be set after rows exist.
 */
package com.ellaza.jht.app.merchant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.merchant.bean.MProductBean;
import com.ellaza.jht.app.merchant.bean.MerchantDetailBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MerchantDetailAdapter extends BaseAdapter {

	private List<MProductBean> mProductData;

	public Context mContext;

	/**
	 * Number of header rows ahead of the products; getCount adds it and getView subtracts it to
	 * index mProductData.
	 */
	private int defCount = 1;
	
	private OnMerchantDetailListener mListener;
	
	private MerchantDetailBean mData;

	private DisplayImageOptions options;

	public MerchantDetailAdapter(Context context, List<MProductBean> data) {
		mProductData = data;
		mContext = context;
		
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
		// With three products this returns 4: row 0 is the header and rows 1 to 3 are products.
		return defCount + mProductData.size();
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
		// Position 2 maps to mProductData.get(1), since the header occupies position 0.
		return position == 0 ? createConView() : createProductItem(mProductData.get(position - defCount));
	}
	
	private View createConView(){
		View v = LayoutInflater.from(mContext).inflate(R.layout.mview_merchant_con_item, null);
		TextView titleTxt = (TextView)v.findViewById(R.id.TextView_item_title);
		TextView countTxt = (TextView)v.findViewById(R.id.TextView_item_productCount);
		TextView telTxt = (TextView)v.findViewById(R.id.TextView_item_phone);
		TextView addrTxt = (TextView)v.findViewById(R.id.TextView_item_addr);
		ImageView img = (ImageView)v.findViewById(R.id.ImageView_item_img);
		ImageView logoImg = (ImageView)v.findViewById(R.id.ImageView_item_logo);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)img.getLayoutParams();
		lp.width = ScreenUtil.getScreenWidth(mContext);
		// Keeps the banner at a 450:140 ratio; on a 1080-pixel-wide screen the height is
		// 1080*140/450 = 336.
		lp.height = (lp.width*140)/450;
		img.setLayoutParams(lp);
		
		// Until updateData supplies details, the header keeps its layout's default texts and no
		// images are requested.
		if(mData!=null){
			titleTxt.setText(mData.getSellerName());
			countTxt.setText("宝贝数量："+mData.getProductCount());
			telTxt.setText("电话："+mData.getSellerPhone());
			addrTxt.setText("地址："+mData.getSellerAddr());
			
			ImageLoader.getInstance().displayImage(
					mData.getImgAdUrl(),
					img, options);
			ImageLoader.getInstance().displayImage(
					mData.getLogoUrl(),
					logoImg, options);
		}

		return v;
	}
	
	public void updateData(MerchantDetailBean data){
		mData = data;
		// Triggers getView again so the header row is rebuilt with the new details.
		notifyDataSetChanged();
	}
	
	private View createProductItem(MProductBean d){
		View v = LayoutInflater.from(mContext).inflate(R.layout.mview_product_item, null);
		TextView titleTxt = (TextView)v.findViewById(R.id.TextView_item_title);
		TextView conTxt = (TextView)v.findViewById(R.id.TextView_item_con);
		TextView priTxt = (TextView)v.findViewById(R.id.TextView_item_pri);
		ImageView img = (ImageView)v.findViewById(R.id.ImageView_item_img);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)img.getLayoutParams();
		// Integer division happens before the multiply, so if the screen is 1080 wide and getPixel
		// returns 90, w is 990/5 = 198, times 2 = 396, and h below is 3960/16 = 247.
		int w = (ScreenUtil.getScreenWidth(mContext)-ScreenUtil.getPixel(mContext, 30))/5*2;
		int h = w*10/16;
		lp.width = w;
		lp.height = h;
		img.setLayoutParams(lp);
		
		titleTxt.setText(d.getTitle());
		conTxt.setText(d.getSummary());
		priTxt.setText("￥"+d.getPrice());

		ImageLoader.getInstance().displayImage(
				d.getImgUrl(),
				img, options);
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read when the click happens, not when the row is built.
				if(mListener!=null){
					mListener.onProduct(d);
				}
			}
		});
		
		return v;
	}
	
	public void setOnMerchantDetailListener(OnMerchantDetailListener listener){
		mListener = listener;
	}
	
	public interface OnMerchantDetailListener{
		public void onProduct(MProductBean product);
	}
}
