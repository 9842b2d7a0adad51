/*
 * Shows a list of image URLs as ViewPager pages, with one dot per page, and advances one page
 * every ROLL_DELAY ms while attached to a window. updateData copies the list, rebuilds the pages
 * and dots and returns to page 0. The page-change listener keeps the lit dot in step with the
 * visible page. The roll runnable is posted when the view attaches and removed when it detaches.
 */
package com.ellaza.jht.app.widget.imgrollview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片广告。Clicks report the index into the url list given to updateData.
 */
public class ImgRollView extends FrameLayout {

	// 自动切换间隔(ms)
	private static final int ROLL_DELAY = 4000;

	private ViewPager mViewPager;
	private LinearLayout mIndicator;
	private List<String> mUrls = new ArrayList<String>();
	private OnItemClickLisener mListener;
	private DisplayImageOptions mOptions;
	private Handler mHandler = new Handler();

	private Runnable mRollTask = new Runnable() {
		@Override
		public void run() {
			// With 3 images on page 2, (2 + 1) % 3 wraps to page 0. With one image or none the
			// page does not move, but the task still reposts itself.
			if (mUrls.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mUrls.size());
			}
			mHandler.postDelayed(this, ROLL_DELAY);
		}
	};

	public ImgRollView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.imgrollview, this, true);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mIndicator = (LinearLayout) findViewById(R.id.contanierIndicator);

		// RGB_565 uses two bytes per pixel instead of four and drops alpha.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_loading)
				.showImageOnLoading(R.drawable.image_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void updateData(List<String> urls) {
		mUrls.clear();
		// The caller's list is copied, so later changes to it reach the pager only through another
		// updateData call.
		mUrls.addAll(urls);
		mAdapter.notifyDataSetChanged();

		// 每张图一个圆点
		mIndicator.removeAllViews();
		// Dots are 6 dp wide with 3 dp on each side, which leaves 6 dp between neighbours.
		int size = ScreenUtil.getPixel(getContext(), 6);
		int margin = ScreenUtil.getPixel(getContext(), 3);
		for (int i = 0; i < mUrls.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			mIndicator.addView(dot, lp);
		}
		mViewPager.setCurrentItem(0, false);
		// Lighting dot 0 here does not rely on the pager reporting a change to page 0.
		updateIndicator(0);
	}

	public void setOnItemClickLisener(OnItemClickLisener l) {
		mListener = l;
	}

	private void updateIndicator(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			ImageView dot = (ImageView) mIndicator.getChildAt(i);
			// Exactly one dot is lit when position is in range; an out-of-range position lights
			// none.
			dot.setImageResource(i == position ? R.drawable.white_dot : R.drawable.dark_dot);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a repeated attach from queuing a second copy of the task, which
		// would double the roll speed.
		mHandler.removeCallbacks(mRollTask);
		mHandler.postDelayed(mRollTask, ROLL_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// 列表每次getView都新建轮播，离开窗口时停止计时
		mHandler.removeCallbacks(mRollTask);
		super.onDetachedFromWindow();
	}

	private PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page is a new ImageView whose click reports the position it was created for.
			// getItemPosition forces every page to be rebuilt after a data change, so that
			// position indexes the current mUrls.
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(position);
					}
				}
			});
			// The image loads asynchronously, so the placeholder shows until it arrives.
			ImageLoader.getInstance().displayImage(mUrls.get(position), img, mOptions);
			container.addView(img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 数据更新后重新创建所有页
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};

	public interface OnItemClickLisener {
		void onItemClick(int position);
	}
}
