/*
 * Feeds a ListView whose first row shows the product picture, prices, details and the order
 * summary, followed by one row per comment. When more than five people have commented, a final row
 * that opens the full comment list is added at the end. The product, the order and the comment
 * count arrive through setters that each call notifyDataSetChanged, so the header row is rebuilt
 * with whatever data has arrived so far. Until then it shows only the bare layout. Clicks on the
 * buy, detail and view-all controls are passed to the registered OnProDetailListener.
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
import com.ellaza.jht.app.bean.CommentBean;
import com.ellaza.jht.app.bean.MyjBean;
import com.ellaza.jht.app.bean.OrderDetailBean;
import com.ellaza.jht.app.bean.ProductDetailBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.ellaza.jht.app.widget.GradeView;
import com.ellaza.jht.app.widget.MyjRow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 订单详情页使用的ListView的Adapter
 */
public class OrderDetailAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * 商品信息数据
	 */
	private ProductDetailBean proDetailData;
	/**
	 * 订单信息数据
	 */
	private OrderDetailBean orderDetailBean;

	/**
	 * 总评价人数
	 */
	private int commentPers;

	/**
	 * 固定前部分条目个数
	 */
	private int defCount = 1;
	/**
	 * 评论信息数据
	 */
	private List<CommentBean> commentData;

	private DisplayImageOptions options;
	/**
	 * Holds the masked value of the "UN" preference. It is read and masked once in the
	 * constructor, so later changes to the stored value do not reach this adapter.
	 */
	private String un;

	public OrderDetailAdapter(Context ctx, List<CommentBean> commentData) {
		this.commentData = commentData;
		this.mContext = ctx;
		this.un = SharedPreferencesUtil.read(mContext, "UN");
		if (un != null) {
			// Keeps indices 0–2 and everything from index 8 on, with four asterisks in between. An
			// 11-character value becomes 3 characters + "****" + 3 characters; a shorter one keeps
			// at most its first 3.
			un = un.substring(0, Math.min(3, un.length())) + "****" + un.substring(Math.min(8, un.length()));
		}

		// Images use a loading placeholder while loading or when the URI is empty, and the
		// launcher icon on failure. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		// Images are cached in memory and on disk and fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_loading)
				.showImageOnLoading(R.drawable.image_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.showImageOnFail(R.drawable.ic_launcher).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true, false, false))
				.build();
	}

	@Override
	public int getCount() {
		// With 3 comments and no view-all row the count is 1 + 3 = 4. With the row it is 2 + 3 =
		// 5, and the extra slot is the view-all row at the end.
		return defCount + commentData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not a data object, so callers get no bean from here.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setProDetailData(ProductDetailBean proDetailData) {
		this.proDetailData = proDetailData;
		// A full redraw rebuilds the header row at position 0 with the new product fields.
		notifyDataSetChanged();
	}

	public void setOrderDetailBean(OrderDetailBean orderDetailBean) {
		this.orderDetailBean = orderDetailBean;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: every call builds a new row. The adapter reports only the
		// default single view type, so reuse could hand a header view to a comment position.
		View v = null;
		if (position == 0) {
			v = createConView();

		} else if (commentPers > 5 && position == getCount() - 1) { // 查看全部评价按钮
			v = LayoutInflater.from(mContext).inflate(
					R.layout.view_pdetail_checkcomment_item, null);

			TextView perTxt = (TextView) v.findViewById(R.id.TextView_item_pjper);
			perTxt.setText("查看全部" + commentPers + "条评价");
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onComment();
					}
				}
			});
		} else {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.view_pdetail_comment_item, null);
			TextView nameTxt = (TextView) v.findViewById(R.id.TextView_item_name);
			TextView conTxt = (TextView) v.findViewById(R.id.TextView_item_con);
			TextView dtTxt = (TextView) v.findViewById(R.id.TextView_item_dt);

			GradeView gradeView = (GradeView) v.findViewById(R.id.GradeView);

			// Both branches give position − 1 because the view-all row sits at the end, not before
			// the comments. With defCount 2, position 1 gives 1 − 2 + 1 = 0; with defCount 1,
			// position 1 gives 1 − 1 = 0.
			int dataIndex = 0;
			if (commentPers > 5) {
				dataIndex = position - defCount + 1;
			} else {
				dataIndex = position - defCount;
			}
			CommentBean commentBean = commentData.get(dataIndex);
			nameTxt.setText(commentBean.getUnm());
			conTxt.setText(commentBean.getCon());
			dtTxt.setText(commentBean.getDt());
			gradeView.setSelectCnt(commentBean.getStar());

		}
		return v;
	}

	/**
	 * Decides whether the view-all row exists and where comment rows start: defCount is 2 with it
	 * and 1 without.
	 */
	public void setCommentPers(int commentPers) {
		this.commentPers = commentPers;
		defCount = commentPers > 5 ? 2 : 1;
		notifyDataSetChanged();
	}

	private View createConView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.view_orderdetail_con_item, null);

		ImageView img = (ImageView) v.findViewById(R.id.ImageView_img);
		// The picture height is 9/16 of the screen width in integer math; a width of 1080 gives
		// 9720 / 16 = 607.
		int height = ScreenUtil.getScreenWidth(mContext) * 9 / 16;
		img.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));
		if (proDetailData != null) {
			String url = proDetailData.getImg();
			// A relative image path gets the shop base address put in front. A URL that already
			// contains that address anywhere is used as it is, and a null URL goes to the loader
			// unchanged.
			if (url!=null&&!url.contains("http://shop.example/mall")) {
				url = "http://shop.example/mall" + url;
			}
			ImageLoader.getInstance().displayImage(url, img, options);
		}

		TextView fpriTxt = (TextView) v.findViewById(R.id.TextView_item_fpri);// 专享价
		TextView priTxt = (TextView) v.findViewById(R.id.TextView_item_pri);// 原价

		TextView buyBtn = (TextView) v.findViewById(R.id.Btn_buy);
		// mListener is read when the click happens, so a listener registered after this row was
		// built still gets the click.
		buyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onBuy();
				}
			}
		});
		if (proDetailData != null) {
			fpriTxt.setText("￥" + proDetailData.getFpri());

			// The original price is struck through over its whole length, next to the exclusive
			// price shown with a currency sign.
			String priStr = String.valueOf(proDetailData.getPri());
			SpannableString spanStr = new SpannableString(priStr);
			StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
			spanStr.setSpan(strikethroughSpan, 0, priStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			priTxt.setText(spanStr);
		}

		TextView numTxt = (TextView) v.findViewById(R.id.TextView_item_num);// 团购人数
		TextView dtTxt = (TextView) v.findViewById(R.id.TextView_item_dt);// 有效期
		TextView tiTxt = (TextView) v.findViewById(R.id.TextView_item_ti);// 标题
		TextView conTxt = (TextView) v.findViewById(R.id.TextView_item_con);// 简介
		TextView sconTxt = (TextView) v.findViewById(R.id.TextView_item_scon);// 图文介绍
		TextView xconTxt = (TextView) v.findViewById(R.id.TextView_item_xcon);// 购买须知
		TextView jconTxt = (TextView) v.findViewById(R.id.TextView_item_jcon);// 关于品牌
		TextView scoreTxt = (TextView) v.findViewById(R.id.TextView_item_score);// 用户评价分数
		GradeView gradeView = (GradeView) v.findViewById(R.id.GradeView_item_score);// 分数表现
		TextView perTxt = (TextView) v.findViewById(R.id.TextView_item_per);// 评价人数
		View detailBtn = v.findViewById(R.id.Btn_lookDetail);
		detailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLookDetail();
				}
			}
		});

		if (proDetailData != null) {
			numTxt.setText(proDetailData.getNum() + "人");
			String dtStr = proDetailData.getDt();
			// Only the first 10 characters of the end date are kept, so a 19-character value
			// becomes 10. A shorter value is shown whole, and a null one prints as "null" after
			// the label.
			if (dtStr != null && dtStr.length() >= 10) {
				dtStr = dtStr.substring(0, 10);
			}
			dtTxt.setText("截至日期 " + dtStr);
			tiTxt.setText(proDetailData.getTi());
			conTxt.setText(proDetailData.getCon());
			sconTxt.setText(proDetailData.getScon());
			xconTxt.setText(proDetailData.getXcon());
			jconTxt.setText(proDetailData.getJcon());

			scoreTxt.setText(proDetailData.getScore() + "分");
			gradeView.setSelectCnt(proDetailData.getScore());
			perTxt.setText(proDetailData.getPjper() + "人评价");
		}

		TextView orderNoTxt = (TextView) v.findViewById(R.id.TextView_OrderNo);
		TextView orderDtTxt = (TextView) v.findViewById(R.id.TextView_OrderDt);
		TextView orderUnTxt = (TextView) v.findViewById(R.id.TextView_OrderUn);
		TextView orderNumTxt = (TextView) v.findViewById(R.id.TextView_OrderNum);
		TextView orderZpriTxt = (TextView) v.findViewById(R.id.TextView_OrderZpri);

		// The order fields fill in only once setOrderDetailBean has run. The user field shows the
		// masked value from the constructor, not a field of the order.
		if (orderDetailBean != null) {
			orderNoTxt.setText(orderDetailBean.getNumb());
			orderDtTxt.setText(orderDetailBean.getJt());
			orderUnTxt.setText(un);
			orderNumTxt.setText(String.valueOf(orderDetailBean.getNum()));
			orderZpriTxt.setText("￥" + orderDetailBean.getZpri());
		}

		View myjContanier = v.findViewById(R.id.contanierMyj);
		LinearLayout myjItemsContanier = (LinearLayout) v
				.findViewById(R.id.contanierMyjItems);
		// This section starts hidden and is shown only when the order's Myj list is non-null, so
		// an empty list still shows an empty section. Rows go into a freshly inflated container
		// each time, so redraws do not repeat them.
		myjContanier.setVisibility(View.GONE);

		if (orderDetailBean != null) {
			List<MyjBean> myj = orderDetailBean.getMyj();
			if (myj != null) {
				myjContanier.setVisibility(View.VISIBLE);
				for (MyjBean data : myj) {
					MyjRow row = new MyjRow(mContext);
					row.setMyj(data.getCon());
					row.setState(data.getSta());
					myjItemsContanier.addView(row);
				}
			}
		}

		return v;
	}

	public void setOnProDetailListener(OnProDetailListener listener) {
		mListener = listener;
	}

	/**
	 * One listener is shared by all rows. It stays null until setOnProDetailListener is called,
	 * and every click handler checks it, so clicks before registration do nothing.
	 */
	private OnProDetailListener mListener;

	public interface OnProDetailListener {
		public void onLookDetail();

		public void onBuy();

		public void onComment();
	}

}
