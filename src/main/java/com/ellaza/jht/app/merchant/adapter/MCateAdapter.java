/*
 * Feeds a two-column category grid, turning each MCateBean into a tile with an image and a title.
 * The tile size is worked out once in the constructor from the screen width, and views are
 * recycled by keeping a ViewHolder in each view's tag.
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
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.merchant.bean.MCateBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MCateAdapter extends BaseAdapter {
    private Context mContext;
    private List<MCateBean>  mData;

    /**
     * Tile width and height shared by every cell, fixed at construction.
     */
    private int w, h;

    private DisplayImageOptions options;

    public MCateAdapter(Context context, List<MCateBean> data) {
        mData = data;
        mContext = context;

        // Half the screen width less a margin, at a 328:210 ratio. For example, 1080 pixels with
        // getPixel returning 108 gives (1080 - 108) / 2 = 486 wide and 486 * 210 / 328 = 311 high.
        w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPixel(mContext, 36)) / 2;
        h = w * 210 /328;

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
        // Inflates and sizes a cell only when no recycled view is given; a recycled view keeps its
        // layout params and holder.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.mview_cate_item, null);
            vh = new ViewHolder();
            vh.img = (ImageView) view.findViewById(R.id.ImageView_item_img);
            vh.tiTxt = (TextView) view.findViewById(R.id.TextView_item_title);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w, h);
            view.setLayoutParams(lp);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Binds on every call, because a recycled view may still show another category.
        MCateBean d = mData.get(i);
        String path = d.getImgUrl();
        ImageLoader.getInstance().displayImage(path, vh.img, options);
        vh.tiTxt.setText(d.getTitle());

        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView tiTxt;
    }
}
