/*
 * Serves a fixed array of fragments as ViewPager pages: page i is element i and the page count is
 * the array length, so every entry must be non-null.
 */
package com.ellaza.jht.app.merchant.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 我的收藏的两页：团购商品和商家商品
 */
public class MyFavoritePageAdapter extends FragmentPagerAdapter {

	private Fragment[] mPages;

	public MyFavoritePageAdapter(Fragment[] pages, FragmentManager fm) {
		super(fm);
		mPages = pages;
	}

	@Override
	public Fragment getItem(int i) {
		return mPages[i];
	}

	@Override
	public int getCount() {
		return mPages.length;
	}
}
