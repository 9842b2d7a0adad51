/*
 * Lists unpaid orders. Each row shows the order fields used by the other order lists, plus a
 * delete button and a pay button. The delete button, the pay button and a tap on the rest of the
 * row each pass the row position to an OnWaitPayListener set through setOnWaitPayListener, and
 * with none set these clicks are ignored. The isEmpty flag swaps the rows for one EmptyView
 * placeholder. getCount sets the flag when the list is empty, and only setEmpty(false) clears it.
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

public class MyWaitPayAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderBean> mData;

	private DisplayImageOptions options;
	private boolean isEmpty = true;
	
    public MyWaitPayAdapter(Context context, List<OrderBean> data){
    	mContext = context;
    	mData = data;
    	// Image options are built once and shared by all rows: the image_loading drawable for an
    	// empty URI and while loading, caching in memory and on disk, RGB_565 bitmaps, and a 300
    	// ms fade for network loads only.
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
     * The only way back from the placeholder to real rows, so call it with false after data
     * arrives.
     */
    public void setEmpty(boolean isEmpty){
    	this.isEmpty = isEmpty;
    }
    
	@Override
	public int getCount() {
		if(mData.size() == 0){
			isEmpty = true;
		}
		// Returns 1 for the placeholder. With, say, 4 orders and isEmpty false, it returns 4.
		return isEmpty ? 1 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// A null return marks the placeholder row.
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
			// A new row is inflated each time, and the passed convertView is overwritten.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_wait_pay_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.ImageView_item_img);
			holder.containerImg = convertView.findViewById(R.id.containerImg);
			holder.appointView = convertView.findViewById(R.id.ImageView_item_none);
			
			int width = ScreenUtil.getScreenWidth(mContext);
			int pad_me = ScreenUtil.getPixel(mContext, 30);
			// The image box is (screen width minus padding)/5*2 with a height of width*10/16. For
			// 990 px available: 198*2 = 396 by 247.
			width = (width - pad_me)/5*2;
			int hei = width * 10 / 16;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, hei);
			holder.containerImg.setLayoutParams(lp);
			
			holder.titleTxt = (TextView) convertView.findViewById(R.id.TextView_item_title);
			holder.totalTxt = (TextView) convertView.findViewById(R.id.TextView_item_total);
			holder.dtTxt = (TextView) convertView.findViewById(R.id.TextView_item_dt);
			holder.delBtn = convertView.findViewById(R.id.Btn_item_del);
			holder.payBtn = convertView.findViewById(R.id.Btn_item_pay);
			
			//删除事件
			holder.delBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onDel(position);
					}
				}
			});
			//立即付款事件
			holder.payBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						// The pay action is left to the listener, with the position captured when
						// this row was built.
						mListener.onPay(position);
					}
				}
			});
			//整体点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onItem(position);
					}
				}
			});
			OrderBean order = mData.get(position);
			holder.titleTxt.setText(order.getTi());
			float fpri = order.getFpri();
			int num = order.getNum();
			// Rounded to cents, so 12.5 * 2 shows as 25.0 and 19.9 * 3 as 59.7.
			holder.totalTxt.setText("总价:"+NumUtil.getFloat(fpri*num)+"     数量:"+num);
			holder.dtTxt.setText("截止时间："+order.getDt());
			
			//图片
			String imgUrl = order.getImg();
			// A relative image path gets the fixed host prefix, and a full URL is used as is. A
			// null path throws here.
			if(!imgUrl.contains("http://img.example/app")){
				imgUrl = "http://img.example/app"+imgUrl;
			}
			ImageLoader.getInstance().displayImage(imgUrl, holder.img, options);
			// The marker shows only for status 1 and otherwise collapses with GONE.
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
		View delBtn;
		View payBtn;
	}
	
	/**
	 * Replaces any earlier listener. Null turns off all three callbacks.
	 */
	public void setOnWaitPayListener(OnWaitPayListener listener){
		mListener = listener;
	}
	
	private OnWaitPayListener mListener;
	
	/**
	 * Callbacks receive list positions. onDel comes from the delete button, onPay from the pay
	 * button and onItem from the row itself.
	 */
	public interface OnWaitPayListener{
		void onDel(int pos);
		void onPay(int pos);
		void onItem(int pos);
	}
}
