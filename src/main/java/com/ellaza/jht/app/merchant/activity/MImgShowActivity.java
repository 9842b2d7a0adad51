/*
 * Shows the images passed in the launching Intent in a swipeable pager, starting at a requested
 * position. A "current/total" counter stays in step with paging. initViews reads KEY_IMGS and
 * KEY_INDEX, gives the list to MImgPagerAdapter, and updates the counter from the page-change
 * listener.
 */
package com.ellaza.jht.app.merchant.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.merchant.adapter.MImgPagerAdapter;
import com.ellaza.jht.app.merchant.bean.MImgBean;

import java.util.List;

public class MImgShowActivity extends BaseActivity {

	public static final String KEY_IMGS = "KEY_IMGS";
	
	public static final String KEY_INDEX = "KEY_INDEX";
	
	private MImgPagerAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mactivity_img_show);
		initViews();
	}
	
	private void initViews(){
		// The list must be put into the Intent as a Serializable under KEY_IMGS. If it is absent,
		// data is null and the size calls below throw.
		final List<MImgBean> data = (List<MImgBean>) getIntent().getSerializableExtra(KEY_IMGS);
		// With no KEY_INDEX extra, the pager opens on the first image.
		final int index = getIntent().getIntExtra(KEY_INDEX, 0);
		mAdapter = new MImgPagerAdapter(this, data);
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(mAdapter);
		vp.setCurrentItem(index);
		final TextView countTxt = (TextView) findViewById(R.id.TextView_count);
		// The counter is 1-based, so starting at index 2 of 5 images shows "3/5". It is set once
		// here for the starting page.
		countTxt.setText((index + 1) + "/" + data.size());
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Same 1-based format as the initial text, recomputed from the newly selected
				// position.
				countTxt.setText((position + 1) + "/" + data.size());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int scrollState) {
				
			}
		});
	}

}
