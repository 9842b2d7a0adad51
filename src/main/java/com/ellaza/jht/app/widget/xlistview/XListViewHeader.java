/*
 * Pull-to-refresh header made of an outer LinearLayout around a container whose layout height is
 * the visible pull distance, starting at 0. Bottom gravity keeps the content's lower edge in view
 * as the height grows. setState switches between an arrow with a hint and a progress bar, and it
 * remembers the current state.
 */
package com.ellaza.jht.app.widget.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellaza.jht.app.R;

/**
 * XListView的下拉刷新头。Its height grows with the pull; the content is bottom-aligned so it
 * slides in from the top.
 */
public class XListViewHeader extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private View mContent;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		// 初始时高度为0，不显示
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);

		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
	}

	// 完全显示时的高度(px)，即布局中header_content的固定高度
	public int getContentHeight() {
		// The value comes from the layout param, so the layout must give header_content an exact
		// pixel height; MATCH_PARENT or WRAP_CONTENT would return a negative constant here.
		return mContent.getLayoutParams().height;
	}

	// 下拉刷新可用时才显示内容
	public void setContentVisible(boolean visible) {
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setState(int state) {
		// XListView calls setState on each move event, so an unchanged state returns here without
		// touching the views.
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			// 松开刷新时箭头朝上
			mArrowImageView.setRotation(state == STATE_READY ? 180 : 0);
			mHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mState = state;
	}

	public void setTime(String time) {
		mTimeTextView.setText(time);
	}

	public void setVisibleHeight(int height) {
		// Negatives are clamped because -1 and -2 in a height param mean MATCH_PARENT and
		// WRAP_CONTENT.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Reads the param rather than the measured height, so it reflects the last value set even
		// before layout runs.
		return mContainer.getLayoutParams().height;
	}
}
