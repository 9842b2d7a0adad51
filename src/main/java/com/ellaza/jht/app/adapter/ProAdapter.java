/*
 * Binds a list of ProductBean to rows showing the title, summary, exclusive price, struck-through
 * original price, a count and an image. A marker view appears only for items whose sta is 1. Each
 * newly inflated row gets its view lookups and image sizing once, through a ViewHolder. Recycled
 * rows only rebind their data.
 */
package com.ellaza.jht.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.bean.ProductBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 商品列表Adapter
 */
public class ProAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductBean> proData;
	private DisplayImageOptions options;

	public ProAdapter(Context ctx, List<ProductBean> proData) {
		this.mContext = ctx;
		this.proData = proData;
		// These are the same image options as the detail adapters, except that no failure image is
		// set.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_loading)
				.showImageOnLoading(R.drawable.image_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true, false, false))
				.build();
	}

	@Override
	public int getCount() {
		return proData.size();
	}

	@Override
	public Object getItem(int position) {
		return proData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_pro_item, null);
			vh = new ViewHolder();
			vh.tiTxt = (TextView) convertView.findViewById(R.id.TextView_item_title);
			vh.numTxt = (TextView) convertView.findViewById(R.id.TextView_item_num);
			vh.priTxt = (TextView) convertView.findViewById(R.id.TextView_item_pri);
			vh.dpriTxt = (TextView) convertView.findViewById(R.id.TextView_item_dpri);
			vh.conTxt = (TextView) convertView.findViewById(R.id.TextView_item_con);
			vh.img = (ImageView) convertView.findViewById(R.id.ImageView_item_img);
			vh.containerImg = convertView.findViewById(R.id.containerImg);
			vh.appointView = convertView.findViewById(R.id.ImageView_item_none);
			
			// The image box is two fifths of the screen width minus a margin from
			// ScreenUtil.getPixel(30), with a 16:10 height. It divides by 5 before multiplying by
			// 2, so rounding down happens first. For example, 1080 wide with a 90-pixel margin
			// gives 990 / 5 * 2 = 396 wide and 396 * 10 / 16 = 247 high.
			int width = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil
					.getPixel(mContext, 30)) / 5 * 2;
			int height = width * 10 / 16;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					width, height);
			vh.containerImg.setLayoutParams(layoutParams);
			
			// The holder is stored as the tag so recycled rows skip the lookups and the resizing.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ProductBean pro = proData.get(position);
		vh.tiTxt.setText(pro.getTi());
		vh.conTxt.setText(pro.getCon());
		vh.dpriTxt.setText("￥" + pro.getFpri());
		String priStr = String.valueOf(pro.getPri());
		SpannableString spanStr = new SpannableString(priStr);
		StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
		spanStr.setSpan(strikethroughSpan, 0, priStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		vh.priTxt.setText(spanStr);

		vh.numTxt.setText(pro.getNum() + "人");
		
		// The base address is put in front unless the URL already contains it. getImg must not
		// return null here, because contains is called on it directly.
		String url = pro.getImg();
		if (!url.contains("http://shop.example/mall")) {
			url = "http://shop.example/mall" + url;
		}
		ImageLoader.getInstance().displayImage(url, vh.img, options);

		// Both branches set visibility because a recycled row may still carry the previous item's
		// state.
		if (pro.getSta()==1) {
			vh.appointView.setVisibility(View.VISIBLE);
		} else {
			vh.appointView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		View containerImg;
		TextView tiTxt;
		TextView numTxt;
		TextView priTxt;
		TextView dpriTxt;
		TextView conTxt;
		ImageView img; 
		View appointView;
	}

}
