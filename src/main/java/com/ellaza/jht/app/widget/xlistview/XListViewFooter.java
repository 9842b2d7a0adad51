/*
 * Footer whose inner content shows either a hint or a progress bar. The content's bottom margin is
 * the pull-up distance that XListView drives. Hiding sets only the content to GONE, so the footer
 * view itself stays in the list.
 */
package com.ellaza.jht.app.widget.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.jht.app.R;

/**
 * XListView的加载更多脚。Pulling up past the end of the list raises its bottom margin.
 */
public class XListViewFooter extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mContentView = layout.findViewById(R.id.xlistview_footer_content);
		mProgressBar = layout.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * Any state other than loading shows the hint, with the ready text only for STATE_READY.
	 * Unlike the header, repeated calls with the same state are not skipped.
	 */
	public void setState(int state) {
		if (state == STATE_LOADING) {
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	public void setBottomMargin(int height) {
		// Negative values clamp to 0, so a drag or an animation that overshoots leaves the footer
		// at rest.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		return lp.bottomMargin;
	}

	// 不能加载更多时不占空间
	public void hide() {
		mContentView.setVisibility(View.GONE);
	}

	public void show() {
		mContentView.setVisibility(View.VISIBLE);
	}
}
