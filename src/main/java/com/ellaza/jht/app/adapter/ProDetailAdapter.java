/*
 * Feeds the product detail ListView with three fixed rows: the image at 0, prices and the buy
 * button at 1, and the description at 2. Comment rows follow, and when more than five people have
 * commented a view-all row comes last. setProDetailData and setCommentPers each redraw the list.
 * Every row is built anew on each getView call, and taps go to the registered OnProDetailListener.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.bean.CommentBean;
import com.ellaza.jht.app.bean.ProductDetailBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.widget.GradeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 商品详情页使用的ListView的Adapter
 */
public class ProDetailAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * 商品信息数据
	 */
	public ProductDetailBean proDetailData;

	/**
	 * 总评价人数
	 */
	private int commentPers;

	/**
	 * 固定前部分条目个数
	 */
	private int defCount = 3;
	/**
	 * 评论信息数据
	 */
	private List<CommentBean> commentData;

	private DisplayImageOptions options;

	public ProDetailAdapter(Context ctx, List<CommentBean> commentData) {
		this.commentData = commentData;
		this.mContext = ctx;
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
		// With 4 comments and no view-all row the count is 3 + 4 = 7, and positions 3 to 6 are
		// comments.
		return defCount + commentData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not a bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setProDetailData(ProductDetailBean proDetailData) {
		this.proDetailData = proDetailData;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored. With only the default single view type, reuse could place an
		// image row at a comment position, so each row is built fresh.
		View v = null;
		if (position == 0) {
			v = createImgView();
		} else if (position == 1) {

			v = createBuyView();

		} else if (position == 2) {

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

			// Both branches give position − 3. With defCount 4, position 3 gives 3 − 4 + 1 = 0;
			// with defCount 3, position 3 gives 3 − 3 = 0.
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
	 * Decides whether the view-all row exists: defCount is 4 with it and 3 without.
	 */
	public void setCommentPers(int commentPers) {
		this.commentPers = commentPers;
		defCount = commentPers > 5 ? 4 : 3;
		notifyDataSetChanged();
	}

	private View createImgView() {
		ImageView img = new ImageView(mContext);
		// This ImageView is returned directly as a list row, so it takes AbsListView layout
		// params. The height is 9/16 of the screen width, and CENTER_CROP fills that box by
		// cropping the overflow.
		int height = ScreenUtil.getScreenWidth(mContext) * 9 / 16;
		img.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (proDetailData != null) {
			String url = proDetailData.getImg();
			// A relative path gets the base address put in front. A URL that already contains it,
			// or a null URL, passes through unchanged.
			if (url!=null&&!url.contains("http://shop.example/mall")) {
				url = "http://shop.example/mall" + url;
			}
			ImageLoader.getInstance().displayImage(url, img, options);
		}
		return img;
	}

	private View createBuyView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.view_pdetail_buy_item, null);

		TextView fpriTxt = (TextView) v.findViewById(R.id.TextView_item_fpri);// 专享价
		TextView priTxt = (TextView) v.findViewById(R.id.TextView_item_pri);// 原价

		TextView buyBtn = (TextView) v.findViewById(R.id.Btn_buy);
		// mListener is read at click time, so a later registration still receives onBuy.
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

			// The struck-through original price sits beside the exclusive price.
			String priStr = String.valueOf(proDetailData.getPri());
			SpannableString spanStr = new SpannableString(priStr);
			StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
			spanStr.setSpan(strikethroughSpan, 0, priStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			priTxt.setText(spanStr);
		}
		return v;
	}

	private View createConView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.view_pdetail_con_item, null);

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
		// A tap on the detail button calls onLookDetail if a listener is set.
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
			// The end date is cut to its first 10 characters; a 19-character value becomes 10, and
			// a shorter or null value is shown as it is.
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

		return v;
	}

	public void setOnProDetailListener(OnProDetailListener listener) {
		mListener = listener;
	}

	/**
	 * This listener is shared by every row. Clicks made while it is null are dropped.
	 */
	private OnProDetailListener mListener;

	public interface OnProDetailListener {
		public void onLookDetail();

		public void onBuy();

		public void onComment();
	}

}
