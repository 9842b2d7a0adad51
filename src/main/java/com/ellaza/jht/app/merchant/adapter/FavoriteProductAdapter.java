/*
 * Backs a list of favourited products with the same empty/placeholder switch as the merchant
 * favourites: isEmpty starts true and must be cleared with setEmpty(false) before FavProductBean
 * rows appear. Each row shows the title, content, discounted price, struck-through original price,
 * a people count and an image. Relative image paths are turned into absolute ones before loading.
 * A status overlay appears for one status value. Delete and row clicks go to the registered
 * OnCollectListener along with the row position.
 */
package com.ellaza.jht.app.merchant.adapter;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.bean.FavProductBean;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.widget.EmptyView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class FavoriteProductAdapter extends BaseAdapter {
    private Context mContext;
    private List<FavProductBean> mData;
    /**
     * Starts true, and getCount resets it to true whenever the list is empty, so the placeholder
     * is the default.
     */
    private boolean isEmpty = true;
    private OnCollectListener mListener;
    private DisplayImageOptions options;
    public FavoriteProductAdapter(Context context, List<FavProductBean> data) {
        mContext = context;
        mData = data;

        // Same loader setup as the merchant favourites, except that no drawable is set for load
        // failures.
        options = new DisplayImageOptions.Builder().
                showImageForEmptyUri(R.drawable.image_loading) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnLoading(R.drawable.image_loading)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new FadeInBitmapDisplayer(300, true, false, false)) // 淡入
                .build();
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    @Override
    public int getCount() {
        // After an empty list forces this, setEmpty(false) must be called again before new rows
        // can show.
        if(mData.size() == 0) isEmpty = true;
        // The single row in empty mode is the EmptyView placeholder.
        return isEmpty ? 1 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Null for the placeholder row.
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
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(lp);

            emptyView.setImg(R.drawable.fav_null);
            emptyView.setEmpty("暂无数据");
        } else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.view_collect_item, null);
            ViewHolder vh = new ViewHolder();
            vh.tiTxt = (TextView) itemView.findViewById(R.id.TextView_item_title);

            vh.numTxt = (TextView) itemView.findViewById(R.id.TextView_item_num);
            vh.priTxt = (TextView) itemView.findViewById(R.id.TextView_item_pri);
            vh.dpriTxt = (TextView) itemView.findViewById(R.id.TextView_item_dpri);

            vh.conTxt = (TextView) itemView.findViewById(R.id.TextView_item_con);

            vh.img = (ImageView) itemView.findViewById(R.id.ImageView_item_img);
            vh.containerImg = itemView.findViewById(R.id.containerImg);
            vh.appointView = itemView.findViewById(R.id.ImageView_item_none);
            // set img size
            int w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPixel(mContext, 30)) / 5 * 2;
            int h = w * 10 / 16;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            vh.containerImg.setLayoutParams(lp);

            vh.delBtn = itemView.findViewById(R.id.Btn_item_del);
            // Only reports the position; the listener has to remove the item and refresh the list.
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

            FavProductBean pro = mData.get(i);
            vh.tiTxt.setText(pro.getTi());

            vh.conTxt.setText(pro.getCon());

            // The discounted price is shown with a currency sign. The original price below keeps
            // no sign and is struck through across its whole text.
            vh.dpriTxt.setText("￥" + pro.getFpri());
            SpannableString sp = new SpannableString(String.valueOf(pro.getPri()));
            StrikethroughSpan span = new StrikethroughSpan();
            sp.setSpan(span, 0, String.valueOf(pro.getPri()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.priTxt.setText(sp);

            // Appends the 人 suffix to the count.
            vh.numTxt.setText(pro.getNum() + "人");

            // A path that does not already contain the shop base address gets it prepended. For
            // example, "/img/a.jpg" gains the prefix, while a full address on that host is left as
            // it is.
            String path = pro.getImg();
            if(!path.contains("http://shop.example/app"))
            path = "http://shop.example/app" + path;
            ImageLoader.getInstance().displayImage(path,vh.img, options);
            // The overlay shows only for status 1; any other value hides it with GONE, so it takes
            // no space.
            if(pro.getSta() == 1){
                vh.appointView.setVisibility(View.VISIBLE);
            }else {
                vh.appointView.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    class ViewHolder {
        TextView tiTxt;
        TextView numTxt;
        TextView priTxt;
        TextView dpriTxt;
        TextView conTxt;
        View containerImg;
        View appointView;
        ImageView img;
        View delBtn;
    }

    public interface OnCollectListener {
        void onDel(int pos);

        void onItemClick(int pos);
    }

    public void setOnCollectListener(OnCollectListener listener) {
        mListener = listener;
    }
}
