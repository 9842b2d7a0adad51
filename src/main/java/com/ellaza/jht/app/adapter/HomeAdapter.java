/*
 * Drives the home screen list: four fixed header rows (rotating focus ads, a category grid, a
 * two-column ad grid and an all-products indicator), then one row per product. The header rows
 * read lists this adapter owns and refills through updateFocusAds and updateData, each ending with
 * notifyDataSetChanged so the rows rebuild. Products come from the list passed to the constructor.
 * Clicks in any section go to the single OnHomeListener, if set, with indexes relative to that
 * section.
 */
package com.ellaza.jht.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.bean.AdBean;
import com.ellaza.jht.app.bean.CateBean;
import com.ellaza.jht.app.bean.FocusAdBean;
import com.ellaza.jht.app.bean.ProductBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.widget.imgrollview.ImgRollView;
import com.ellaza.jht.app.widget.noscrollgridview.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private Context mContext;

	// 广告导航
	private List<String> adData;
	// 分类导航
	private List<CateBean> cateData;
	// 热卖条目
	private List<ProductBean> proData;
	
	// 广告图片导航按钮
	private List<AdBean> ads;
	
	/**
	 * Number of header rows before the first product; getCount, getItem, getView and the product
	 * click handler all subtract it to map a row to proData.
	 */
	private final int defCount = 4;
	private AdAdapter adAdapter;
	private CateAdapter mCateAdapter;
	private DisplayImageOptions options;

	/**
	 * Optional, and every click handler checks it for null, so clicks made before
	 * setOnHomeListener are dropped.
	 */
	private OnHomeListener mListener;
	
	/**
	 * Holds only the most recently created focus ad view, which is replaced each time row 0 is
	 * drawn.
	 */
	private ImgRollView mImgRollView;
	
	public HomeAdapter(Context ctx,List<ProductBean> data) {
		mContext = ctx;
		adData = new ArrayList<String>();
		cateData = new ArrayList<CateBean>();
		// The product list is kept by reference, unlike the header lists, which are created here
		// and later refilled in place.
		proData = data;
		ads = new ArrayList<AdBean>();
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
		// With 5 products the list has 9 rows: rows 0 to 3 are headers and rows 4 to 8 are
		// products 0 to 4. An empty product list still shows the four headers.
		return proData.size() + defCount;
	}

	@Override
	public Object getItem(int i) {
		// Row 0 returns the ad path list, row 1 the category list and rows 2 and 3 null. Product
		// rows map to proData index i - defCount.
		return i == 0?adData:(i == 1?cateData:(i < defCount?null:proData.get(i - defCount)));
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View v, ViewGroup parent) {
		// Every row, header or product, is built fresh on each call and convertView is not reused,
		// so no row can show another type's layout.
		if (i == 0) {
			mImgRollView = createFocusAdView();
			mImgRollView.updateData(adData);
			v = mImgRollView;
		} else if (i == 1) {
			v = createCateView();
		} else if (i == 2) {
			v = createAdView();
		} else if (i == 3) {
			v = LayoutInflater.from(mContext).inflate(R.layout.view_pro_indicator_item, null);
			
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onAllPro();
					}
				}
			});
		} else {
			v = LayoutInflater.from(mContext).inflate(R.layout.view_pro_item, null);
			ViewHolder vh = new ViewHolder();

			vh.tiTxt = (TextView) v.findViewById(R.id.TextView_item_title);
			vh.numTxt = (TextView) v.findViewById(R.id.TextView_item_num);
			vh.priTxt = (TextView) v.findViewById(R.id.TextView_item_pri);
			vh.dpriTxt = (TextView) v.findViewById(R.id.TextView_item_dpri);

			vh.conTxt = (TextView) v.findViewById(R.id.TextView_item_con);
			vh.img = (ImageView) v.findViewById(R.id.ImageView_item_img);
			vh.containerImg = (View) v.findViewById(R.id.containerImg);
			vh.appointView = (View) v.findViewById(R.id.ImageView_item_none);

			// The image box is two fifths of the width left after getPixel(mContext, 30), at a
			// 16:10 ratio. For 1080 px and getPixel giving 90, 990 / 5 = 198, times 2 gives 396
			// wide, and 3960 / 16 gives 247 high.
			int w = ((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPixel(mContext, 30)) / 5) * 2;

			int h = (w * 10) / 16;

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			vh.containerImg.setLayoutParams(lp);

			ProductBean pro = proData.get(i - defCount);
			vh.tiTxt.setText(pro.getTi());
			vh.conTxt.setText(pro.getCon());
			vh.dpriTxt.setText("\uffe5" + pro.getFpri());

			// The getPri price gets a strikethrough span over its whole text and is shown beside
			// the getFpri price.
			String pri = String.valueOf(pro.getPri());
			SpannableString sp = new SpannableString(pri);
			sp.setSpan(new StrikethroughSpan(), 0, pri.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			vh.priTxt.setText(sp);

			vh.numTxt.setText(pro.getNum() + "\u4eba");

			String path = pro.getImg();
			if (!path.contains("http://images.example/store")) {
				path = "http://images.example/store" + path;
			}
			ImageLoader.getInstance().displayImage(path, vh.img, options);
			// A status of 1 shows the overlay view, and any other value hides it.
			if (pro.getSta() == 1) {
				vh.appointView.setVisibility(View.VISIBLE);
			} else {
				vh.appointView.setVisibility(View.GONE);
			}

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// i is final and captured per row, so the listener gets the product index:
						// row 6 reports 2.
						mListener.onPro(i - defCount);
					}
				}
			});
		}

		return v;
	}

	public void updateFocusAds(List<FocusAdBean> ads){
		adData.clear();
		for (FocusAdBean a : ads) {
			String imgPath = a.getImg();
			if(imgPath!=null && !imgPath.contains("http://")){
				imgPath = "http://images.example/store"+imgPath;
			}
			adData.add(imgPath);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Both lists are cleared and refilled rather than replaced, because the child adapters built
	 * in createCateView and createAdView hold these same list objects.
	 */
	public void updateData(List<CateBean> cates, List<AdBean> ads){
		cateData.clear();
		cateData.addAll(cates);
		this.ads.clear();
		this.ads.addAll(ads);
		
		notifyDataSetChanged();
	}

	// 创建广告View
	private ImgRollView createFocusAdView(){
		// Spans the full width at a height of 150/480 of the screen width, so a 1080 px screen
		// gives 1080 * 150 / 480 = 337.
		int h = (ScreenUtil.getScreenWidth(mContext) * 150) / 480;
		
		ImgRollView view = new ImgRollView(mContext);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,h);
		view.setLayoutParams(lp);
		view.setOnItemClickLisener(new ImgRollView.OnItemClickLisener() {
			
			@Override
			public void onItemClick(int position) {
				if(mListener != null){
					mListener.onFocusAd(position);
				}
			}
		});
		return view;
	}

	// 创建分类按钮View
	private GridView createCateView(){
		NoScrollGridView gridView = new NoScrollGridView(mContext);

		int padding = ScreenUtil.getPixel(mContext, 12);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(lp);
		gridView.setPadding(padding, padding, padding, padding);
		gridView.setBackgroundColor(Color.parseColor("#FFFFFF"));

		// Four columns match CateAdapter's cell size, which divides the screen width by four after
		// subtracting the 12 padding on each side set above.
		gridView.setNumColumns(4);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int i,
					long l) {
				if (mListener != null) {
					mListener.onCate(i);
				}
			}
		});

		// A new CateAdapter over the shared cateData is made each time row 1 is built, and
		// mCateAdapter keeps only the latest.
		mCateAdapter = new CateAdapter(mContext, cateData);
		gridView.setAdapter(mCateAdapter);

		return gridView;
	}

	// 创建广告2View
	private GridView createAdView() {
		NoScrollGridView gridView = new NoScrollGridView(mContext);

		int padding = ScreenUtil.getPixel(mContext, 6);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(lp);
		gridView.setPadding(0, padding, 0, padding);
		gridView.setBackgroundColor(Color.parseColor("#EAEAEA"));

		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(3);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setCacheColorHint(android.R.color.transparent);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int i,
					long l) {
				if (mListener != null) {
					// The index is the position within ads, the list that updateData refills.
					mListener.onAd(i);
				}
			}
		});

		adAdapter = new AdAdapter(mContext, ads);
		gridView.setAdapter(adAdapter);

		return gridView;
	}
	
	class ViewHolder {
		TextView tiTxt, numTxt, priTxt, dpriTxt, conTxt;
		ImageView img;
		View appointView, containerImg;
	}

	public void setOnHomeListener(OnHomeListener listener) {
		mListener = listener;
	}

	public interface OnHomeListener {
		void onFocusAd(int index);

		void onCate(int position);

		void onAd(int index);

		void onPro(int index);
		
		void onAllPro();
	}
}
