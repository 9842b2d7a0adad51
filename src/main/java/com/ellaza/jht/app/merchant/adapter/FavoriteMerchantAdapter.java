/*
 * Backs a list of favourited merchant products: it shows either one full-size empty placeholder
 * row or one inflated row per MProductBean, with title, summary, price, name and a remotely loaded
 * image. The isEmpty flag picks the mode used by getCount, getItem and getView. It starts true, so
 * the owner must call setEmpty(false) once the list holds data. Row clicks and delete-button
 * clicks are passed, with the row position, to the OnCollectListener set through
 * setOnCollectListener.
 */
package com.ellaza.jht.app.merchant.adapter;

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
import com.ellaza.jht.app.merchant.bean.MProductBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.widget.EmptyView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class FavoriteMerchantAdapter extends BaseAdapter {
    private Context mContext;
    private List<MProductBean> mData;
    /**
     * Starts true, so only the placeholder shows until setEmpty(false) is called; getCount also
     * forces it back to true whenever the list is empty.
     */
    private boolean isEmpty = true;
    private OnCollectListener mListener;
    private DisplayImageOptions options;

    public FavoriteMerchantAdapter(Context context, List<MProductBean> data) {
        mContext = context;
        mData = data;

        // Shared loader options: the loading drawable stands in for empty URIs, for loading and
        // for failures; images decode as RGB_565, are cached in memory and on disk, and fade in
        // over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnLoading(R.drawable.image_loading)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .showImageOnFail(R.drawable.image_loading) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new FadeInBitmapDisplayer(300, true, false, false)) // 淡入
                .build();
    }

    /**
     * Pass false after filling the list; an empty list still overrides this at the next getCount.
     */
    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    @Override
    public int getCount() {
        // Once forced here, the flag stays true even if items are added later, until
        // setEmpty(false) is called again.
        if(mData.size() == 0) isEmpty = true;
        // Empty mode still reports one row so that the EmptyView placeholder gets drawn.
        return isEmpty ? 1 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for the placeholder row, so callers must check the result before casting
        // it.
        return isEmpty ? null : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View itemView;
        if (isEmpty) {
            EmptyView emptyView = new EmptyView(mContext);
            itemView = emptyView;
            // MATCH_PARENT in both directions lets the placeholder fill the list area.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(lp);

            emptyView.setImg(R.drawable.fav_null);
            emptyView.setEmpty("暂无数据");
        } else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.mview_collect_item, null);
            ViewHolder vh = new ViewHolder();
            vh.tiTxt = (TextView) itemView.findViewById(R.id.TextView_item_title);

            vh.priTxt = (TextView) itemView.findViewById(R.id.TextView_item_pri);

            vh.conTxt = (TextView) itemView.findViewById(R.id.TextView_item_con);

            vh.nameText = (TextView) itemView.findViewById(R.id.TextView_item_name);

            vh.img = (ImageView) itemView.findViewById(R.id.ImageView_item_img);
            // set img size
            int w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPixel(mContext, 30)) / 5 * 2;
            int h = w * 10 / 16;
            // LinearLayout params require the image's parent in mview_collect_item to be a
            // LinearLayout.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            vh.img.setLayoutParams(lp);

            vh.delBtn = itemView.findViewById(R.id.Btn_item_del);
            // Delete is only reported; removing the item and refreshing the list is up to the
            // listener.
            vh.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onDel(i);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(i);
                    }
                }
            });

            MProductBean d = mData.get(i);
            vh.tiTxt.setText(d.getTitle());

            vh.conTxt.setText(d.getSummary());

            vh.priTxt.setText(d.getPrice());

            vh.nameText.setText(d.getName());

            // Loads asynchronously with the shared options and shows the loading drawable until
            // the image arrives.
            ImageLoader.getInstance().displayImage(d.getImgUrl(), vh.img, options);
        }
        return itemView;
    }

    class ViewHolder {
        TextView tiTxt;
        TextView priTxt;
        TextView conTxt;
        TextView nameText;
        ImageView img;
        View delBtn;
    }

    /**
     * Callbacks for the two row actions; pos is the index into the data list.
     */
    public interface OnCollectListener {
        void onDel(int pos);

        void onItemClick(int pos);
    }

    public void setOnCollectListener(OnCollectListener listener) {
        mListener = listener;
    }
}
