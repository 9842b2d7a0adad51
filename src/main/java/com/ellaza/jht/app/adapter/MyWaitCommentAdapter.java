/*
 * Lists orders waiting for a review. Rows are drawn like the other order lists, plus a GradeView
 * showing the order's score and two buttons, one to view and one to comment. Button clicks pass
 * the row position to an OnWaitCommentListener set through setOnWaitCommentListener, and with none
 * set the clicks do nothing. The isEmpty flag replaces all rows with one EmptyView placeholder.
 * getCount sets the flag when the list is empty, and only setEmpty(false) clears it, so the host
 * must call that after loading orders.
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
import com.ellaza.jht.app.widget.GradeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MyWaitCommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderBean> mData;
	private DisplayImageOptions options;
	private boolean isEmpty = true;
	
    public MyWaitCommentAdapter(Context context, List<OrderBean> data){
    	mContext = context;
    	mData = data;
    	// The same image_loading drawable serves for an empty URI and while loading. Images are
    	// cached in memory and on disk, decoded as RGB_565, and faded in over 300 ms only when
    	// they come from the network.
    	options = new DisplayImageOptions.Builder()
    	.showImageForEmptyUri(R.drawable.image_loading)
    	.showImageOnLoading(R.drawable.image_loading) 
    	.imageScaleType(ImageScaleType.EXACTLY)
    	.bitmapConfig(Bitmap.Config.RGB_565)
    	.cacheInMemory(true).cacheOnDisk(true)
    	.displayer(new FadeInBitmapDisplayer(300, true, false, false))
    	.build();
    }

    /**
     * Has to be called with false once orders exist, or getCount keeps reporting the single
     * placeholder row.
     */
    public void setEmpty(boolean isEmpty){
    	this.isEmpty = isEmpty;
    }
    
	@Override
	public int getCount() {
		if(mData.size() == 0){
			isEmpty = true;
		}
		// An empty list gives one placeholder row. Otherwise there is one row per order, but only
		// after setEmpty(false).
		return isEmpty ? 1 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Null marks the placeholder position, which has no order behind it.
		return isEmpty ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(isEmpty){
			View itemView = new EmptyView(mContext);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			itemView.setLayoutParams(lp);
			((EmptyView)itemView).setImg(R.drawable.order_null);
			((EmptyView)itemView).setEmpty("暂无数据");
			return itemView;
		}else{
			ViewHolder holder = new ViewHolder();
			// Each call inflates a new row instead of reusing convertView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_wait_comment_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.ImageView_item_img);
			holder.containerImg = convertView.findViewById(R.id.containerImg);
			holder.appointView = convertView.findViewById(R.id.ImageView_item_none);
			
			int width = ScreenUtil.getScreenWidth(mContext);
			int pad_me = ScreenUtil.getPixel(mContext, 30);
			// Same sizing as the other order lists: two fifths of the padded screen width, with a
			// height of width*10/16. For example, 396 px wide gives 247 px high.
			width = (width - pad_me)/5*2;
			int hei = width * 10 / 16;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, hei);
			holder.containerImg.setLayoutParams(lp);
			
			holder.titleTxt = (TextView) convertView.findViewById(R.id.TextView_item_title);
			holder.totalTxt = (TextView) convertView.findViewById(R.id.TextView_item_total);
			holder.dtTxt = (TextView) convertView.findViewById(R.id.TextView_item_dt);
			holder.gradeView = (GradeView) convertView.findViewById(R.id.GradeView_item_score);
			
			OrderBean order = mData.get(position);
			holder.titleTxt.setText(order.getTi());
			float fpri =order.getFpri();
			int num = order.getNum();
			holder.totalTxt.setText("总价:"+NumUtil.getFloat(fpri*num)+"     数量:"+num);
			holder.dtTxt.setText("截止时间："+order.getDt());
			// The order's score is passed directly as the number of selected grade marks.
			holder.gradeView.setSelectCnt(order.getScore());
			
			//图片
			String imgUrl = order.getImg();
			// Only paths that lack the fixed host prefix get it added, so full URLs are not
			// doubled. A null image path would throw here.
			if(!imgUrl.contains("http://img.example/app")){
				imgUrl = "http://img.example/app"+imgUrl;
			}
			
			ImageLoader.getInstance().displayImage(imgUrl, holder.img, options);
			// The marker shows only when status equals 1.
			if(order.getSta() == 1){
				holder.appointView.setVisibility(View.VISIBLE);
			}else{
				holder.appointView.setVisibility(View.GONE);
			}
			
			//设置view事件
			convertView.findViewById(R.id.Btn_view).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						// Reports the position this row had when it was built, which indexes mData
						// as it was at that time.
						mListener.onItem(position);
					}
				}
			});
			//设置评价事件
			convertView.findViewById(R.id.Btn_comment).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						// Leaves the comment action to the listener, with the same captured
						// position.
						mListener.onComment(position);
					}
				}
			});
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
		GradeView gradeView;
	}
	
	/**
	 * Replaces any earlier listener. Passing null makes both buttons ignore clicks.
	 */
	public void setOnWaitCommentListener(OnWaitCommentListener listener){
		mListener = listener;
	}
	
	private OnWaitCommentListener mListener;
	
	/**
	 * Callbacks receive list positions. onItem comes from the view button and onComment from the
	 * comment button.
	 */
	public interface OnWaitCommentListener{
		void onItem(int pos);
		void onComment(int pos);
	}
}
