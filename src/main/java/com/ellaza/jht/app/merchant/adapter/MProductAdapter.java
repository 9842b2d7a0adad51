/*
 * Feeds a list of merchant products, one row per MProductBean with title, summary, price and an
 * image. Views are recycled through a ViewHolder kept in the tag. The image is resized only when a
 * row is first inflated. Image loading is asynchronous, using one set of display options built in
 * the constructor.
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
import com.ellaza.jht.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MProductAdapter extends BaseAdapter {
    private DisplayImageOptions options;
    private Context mContext;
    private List<MProductBean> mData;

    public MProductAdapter(Context context, List<MProductBean> data) {
        mContext = context;
        mData = data;

        // Loading drawable for empty URIs, loading and failures; RGB_565 decoding, memory and disk
        // caching, and a 300 ms fade-in.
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // A new row is inflated only when nothing can be reused; otherwise the holder comes back
        // from the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.mview_product_item, null);
            vh = new ViewHolder();
            vh.titleTxt = (TextView) view.findViewById(R.id.TextView_item_title);
            vh.conTxt = (TextView) view.findViewById(R.id.TextView_item_con);
            vh.priTxt = (TextView) view.findViewById(R.id.TextView_item_pri);
            vh.img = (ImageView) view.findViewById(R.id.ImageView_item_img);

            // Reuses the params from the layout and casts them, which requires the image's parent
            // in mview_product_item to be a LinearLayout.
            LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) vh.img.getLayoutParams();
            // img w h
            int w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPixel(mContext, 30)) / 5 * 2;
            int h = w * 10 / 16;
            lp.width = w;
            lp.height = h;
            vh.img.setLayoutParams(lp);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // All fields are rebound on every call, since a recycled row may still show another
        // product.
        MProductBean d = mData.get(i);
        vh.titleTxt.setText(d.getTitle());
        vh.conTxt.setText(d.getSummary());
        // Price gets a currency-sign prefix.
        vh.priTxt.setText("￥" + d.getPrice());
        ImageLoader.getInstance().displayImage(d.getImgUrl(), vh.img, options);

        return view;
    }

    class ViewHolder {
        TextView titleTxt;
        TextView conTxt;
        TextView priTxt;
        ImageView img;
    }
}
