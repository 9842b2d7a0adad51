/*
 * Turns drags at either end of the list into a growing header or footer, and fires
 * IXListViewListener callbacks when either is released past its threshold. onTouchEvent tracks raw
 * Y between events, divides each move by OFFSET_RADIO and applies it to the header height or
 * footer margin. On release it starts a refresh or load-more and hands a snap-back animation to
 * the Scroller, which computeScroll plays frame by frame. The caller ends each phase with
 * stopRefresh, stopLoadMore or updateBack.
 */
package com.ellaza.jht.app.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * The header is the first list item and the footer the last, both added as header/footer views,
 * so item click ids index the adapter's data and the header and footer give id -1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	// 回弹动画时长(ms)
	private final static int SCROLL_DURATION = 400;
	// 上拉超过此距离(px)松开后加载更多
	private final static int PULL_LOAD_MORE_DELTA = 50;
	// 拖动阻力
	private final static float OFFSET_RADIO = 1.8f;

	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;

	/**
	 * -1 means no drag is being tracked; it is reset on release and reseeded on the next event.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells computeScroll whether the running Scroller animation drives the header or the footer.
	 */
	private int mScrollBack;

	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	// fisrtRefresh()显示的刷新状态，由updateBack()结束
	private boolean mFirstRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	/**
	 * The item count from the last onScroll, which includes the header and footer views, so a last
	 * visible position of mTotalItemCount - 1 means the footer is on screen.
	 */
	private int mTotalItemCount;

	// 列表顶部这个高度(px)内开始的触摸交给子View(如图片轮播)，不拦截
	private int mNoScrollY = 0;
	private boolean mTouchInNoScroll = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// XListView stays its own scroll listener and forwards to the caller's.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		// The full height is read once here, so later changes to the header content's height are
		// not picked up.
		mHeaderViewHeight = mHeaderView.getContentHeight();
		addHeaderView(mHeaderView, null, false);

		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 脚只添加一次，放在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setContentVisible(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Enabling clears any pending loading flag and resets the footer text, so a new load can
		// start.
		if (enable) {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		} else {
			mFooterView.hide();
		}
	}

	public void setNoScrollY(int y) {
		mNoScrollY = y;
	}

	/**
	 * 第一次加载数据时显示刷新状态。The caller starts its own request, so onRefresh() is not
	 * called here; updateBack() ends this state.
	 */
	public void fisrtRefresh() {
		// Setting mPullRefreshing keeps a pull during this load from starting a second refresh
		// through onRefresh.
		mFirstRefreshing = true;
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		mHeaderView.setVisibleHeight(mHeaderViewHeight);
	}

	// 结束第一次加载的刷新状态
	public void updateBack() {
		// Only ends the refresh started by fisrtRefresh; after a pull refresh this call does
		// nothing.
		if (mFirstRefreshing) {
			mFirstRefreshing = false;
			stopRefresh();
		}
	}

	// 结束下拉刷新，收起刷新头
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Collapsed at once rather than animated: computeScroll runs only when the list is drawn.
			mScroller.forceFinished(true);
			mHeaderView.setVisibleHeight(0);
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) mScrollListener).onXScrolling(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// With a full height of 60, pulling the header to 61 switches it to ready. While a refresh
		// is running the state is left alone.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// 保持在列表顶部
		setSelection(0);
	}

	// 头回弹：刷新中回到完整高度，否则收起
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header at or below full height stays put and one pulled beyond it
		// springs back to full height. When not refreshing, it collapses to 0 over SCROLL_DURATION
		// ms.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// Deltas arrive already negated and scaled, so a 90 px upward drag adds 90 / 1.8 = 50 px,
		// just short of the strict > 50 needed for ready.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(XListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Footer clicks also go through this guard, so a second onLoadMore cannot start while one
		// is loading.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
			// The band is decided once per gesture, at ACTION_DOWN. Until the next down the list
			// neither intercepts nor pulls, and the drag is left to the touched child.
			mTouchInNoScroll = ev.getY() < mNoScrollY;
		}
		if (mTouchInNoScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchInNoScroll) {
			return super.onTouchEvent(ev);
		}
		// Reseeds the tracker when a move arrives after the release reset without a fresh down
		// reaching this method.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Downward drags at the top grow the header. While the header shows, upward drags
			// shrink it as well, because this branch wins whenever its height is above 0.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，拉出刷新头
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				invokeOnScrolling();
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉，抬高加载更多
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// 松开手指
			mLastY = -1;
			// startRefresh runs before resetHeaderHeight, so the snap-back sees mPullRefreshing
			// and settles at full height instead of 0.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				// Each frame copies the Scroller's current value into the header height or the
				// footer margin, and postInvalidate requests the next frame until the animation
				// ends.
				mHeaderView.setVisibleHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored before forwarding so that the touch handler can compare it with the last visible
		// position.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 滚动监听，另外在刷新头或加载脚改变高度时回调onXScrolling
	 */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
