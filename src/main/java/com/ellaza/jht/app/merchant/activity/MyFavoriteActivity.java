/*
 * Shows the user's favorites as two pages, products and merchants, in a ViewPager under two tab
 * buttons, with a half-screen-wide indicator bar that slides beneath the selected tab. Tab clicks
 * and page swipes both take the same steps around preBtnIndex: deselect the old button, select the
 * new one, move the indicator from the old slot to the new one, then store the new index. The
 * buttons, the fragment classes and the pages all use the same order, so index i means the same
 * tab everywhere.
 */
package com.ellaza.jht.app.merchant.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.fragment.favorite.FavoriteMerchantFragment;
import com.ellaza.jht.app.fragment.favorite.FavoriteProductFragment;
import com.ellaza.jht.app.merchant.adapter.MyFavoritePageAdapter;
import com.ellaza.jht.app.util.ScreenUtil;

public class MyFavoriteActivity extends FragmentActivity {

	private TextView[] btns;
	/**
	 * Index of the selected tab and page; it starts at 0, which matches tab 0 being selected in
	 * initIndicatorBtns.
	 */
	private int preBtnIndex;
	private View indicatorView;
	private ViewPager viewPager;
	private Class<?>[] fragments;
	private MyFavoritePageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		initNav("收藏");
		initIndicatorBtns();
		// If a fragment cannot be created, the exception is only printed and viewPager stays
		// unset.
		try {
			initFragments();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void initIndicatorBtns() {
		btns = new TextView[2];
		btns[0] = (TextView) findViewById(R.id.Btn_tab_1);// 商品
		btns[1] = (TextView) findViewById(R.id.Btn_tab_2);// 商家
		for (int i = 0; i < btns.length; i++) {
			// Each listener needs its own final copy of the loop index.
			final int index = i;
			btns[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the tab that is already selected does nothing.
					if (index != preBtnIndex) {
						btns[preBtnIndex].setSelected(false);
						btns[index].setSelected(true);
						viewPager.setCurrentItem(index);
						startIndicatorAnim(preBtnIndex, index);
						preBtnIndex = index;
					}
				}
			});
		}
		btns[0].setSelected(true);
		btns[1].setSelected(false);

		initIndicatorView();
	}

	private void initFragments() throws InstantiationException,
			IllegalAccessException {
		fragments = new Class<?>[2];
		fragments[0] = FavoriteProductFragment.class;
		fragments[1] = FavoriteMerchantFragment.class;
		Fragment[] mData = new Fragment[fragments.length];
		for (int i = 0; i < fragments.length; i++) {
			// newInstance needs a public no-arg constructor on each fragment class.
			mData[i] = (Fragment) fragments[i].newInstance();
		}
		mAdapter = new MyFavoritePageAdapter(mData, getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				btns[preBtnIndex].setSelected(false);
				btns[pos].setSelected(true);
				startIndicatorAnim(preBtnIndex, pos);
				preBtnIndex = pos;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int scrollState) {
			}
		});
	}

	protected void initNav(String title) {
		TextView titleTxt = (TextView) findViewById(R.id.Nav_title);
		titleTxt.setText(title);
		((ImageView) findViewById(R.id.Nav_right)).setVisibility(View.INVISIBLE);
		findViewById(R.id.Nav_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
	}

	private void initIndicatorView() {
		// Each of the two tabs gets half the screen width, and the bar is sized to one slot.
		final int w = ScreenUtil.getScreenWidth(this) / 2;
		indicatorView = findViewById(R.id.indicator);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorView
				.getLayoutParams();
		lp.width = w;
		indicatorView.setLayoutParams(lp);
	}

	private void startIndicatorAnim(int from, int to) {
		int w = ScreenUtil.getScreenWidth(this) / 2;
		// The move takes 100 ms per slot; with a 1080 px screen, going from tab 0 to tab 1 moves
		// the bar from 0 to 540 px in 100 ms.
		final long duration = Math.abs(from - to) * 100;
		TranslateAnimation anim = new TranslateAnimation(from * w, to * w, 0, 0);
		anim.setDuration(duration);
		// Keeps the bar at its end offset. Each later animation starts from from*w, worked out
		// from the index rather than from where the bar currently is.
		anim.setFillAfter(true);
		indicatorView.startAnimation(anim);
	}
}
