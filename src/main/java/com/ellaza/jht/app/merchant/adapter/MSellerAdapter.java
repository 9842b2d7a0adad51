/*
 * Feeds a two-column seller grid, one image cell per MSellerBean. An odd-sized list is padded with
 * one blank cell. Cell width and image height are computed once from the screen width and applied
 * to each newly inflated view, and views are recycled through a tagged ViewHolder.
 */
package com.ellaza.jht.app.merchant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.merchant.bean.MSellerBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MSellerAdapter extends BaseAdapter {
    private List<MSellerBean>  mData;
    private Context mContext;
    /**
     * Cell width and image height shared by all cells.
     */
    private int w, imgh;
    private DisplayImageOptions options;
    public MSellerAdapter(Context context, List<MSellerBean> data) {
        mData = data;
        mContext = context;

        // Half the screen width less a margin, with height equal to width divided by 1.6. For
        // example, 1080 pixels with getPixel returning 30 gives 525 wide and (int)(525 / 1.6) =
        // 328 high.
        w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPixel(mContext, 10)) / 2;
        imgh = (int)(w / 1.6f);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnLoading(R.drawable.image_loading)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new FadeInBitmapDisplayer(300, true, false, false)) // 淡入
                .build();
    }
    @Override
    public int getCount() {
        // pad to an even count so the two-column grid is filled
        return mData.size() % 2 == 0 ?  mData.size() :  mData.size() + 1;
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
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.mview_seller_item, null);

            vh = new ViewHolder();
            vh.img = (ImageView) view.findViewById(R.id.ImageView_item_img);

            // The cast requires the image's parent in mview_seller_item to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.img.getLayoutParams();
            lp.width = w;
            lp.height = imgh;
            vh.img.setLayoutParams(lp);


            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // With 5 sellers the count is 6, so position 5 falls into the padding branch.
        if( i < mData.size()) {
            MSellerBean d = mData.get(i);
            String path = d.getImgUrl();
            ImageLoader.getInstance().displayImage(path,vh.img, options);
        }else {
            // The padding cell gets a white background and no image. Clearing the image matters
            // because a recycled view may still hold a seller picture.
            view.setBackgroundColor(Color.WHITE);
            vh.img.setImageDrawable(null);
        }

        return view;
    }

    class ViewHolder {
        ImageView img;
    }
}
