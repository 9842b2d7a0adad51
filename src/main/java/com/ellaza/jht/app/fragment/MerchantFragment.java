/*
 * Shows the merchant home screen: a list view whose adapter holds focus ads and merchant
 * categories, each loaded by its own HTTP request. Both requests run once when the activity is
 * created and again on every pull-to-refresh. Their parsed lists are kept in fields so that taps
 * forwarded by the adapter can open a product detail or a category list by position. Only the
 * category request ends the refresh through onComplete, on success, parse failure or network
 * failure. Scroll callbacks switch the list's setNoScrollY value between a header height derived
 * from the screen width and zero.
 */
package com.ellaza.jht.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.merchant.adapter.MerchantAdapter;
import com.ellaza.jht.app.merchant.bean.MCateBean;
import com.ellaza.jht.app.merchant.bean.MFocusAdBean;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantFragment extends BaseFragment {

	/**
	 * Null until a focus-ad response with code 100 arrives; the tap handler reads it by the
	 * adapter position, so it must line up with what was passed to updateFocusAds.
	 */
	private List<MFocusAdBean> mFocusAdData;
	/**
	 * Null until a category response with code 100 arrives, then replaced as a whole on each
	 * refresh and passed to updateCate.
	 */
	private List<MCateBean> mCateData;

	private XListView xlistview;
	private MerchantAdapter mAdapter;
	/**
	 * 0 for the first load and 1 for a pull-to-refresh; the category callback hands this value
	 * unchanged to onComplete.
	 */
	private int state;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_merchant, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initNav("商家展示", R.drawable.icon_search);

		initViews();
		initDatas();
	}

	/**
	 * @Description: 初始化数据
	 * 
	 */
	private void initDatas() {
		// The first load marks state 0 before fisrtRefresh, so a category reply that finishes it
		// reports the initial load rather than a refresh.
		state = 0;
		xlistview.fisrtRefresh();
		loadCate();
		loadFocusAd();
	}

	@Override
	protected void rightNavBack() {
		super.rightNavBack();

		Intent intent = AppIntent.getMSearchActivity(mContext);
		startActivity(intent);
	}

	/**
	 * @Description: 初始化视图
	 * 
	 */
	private void initViews() {

		xlistview = (XListView) getView().findViewById(R.id.xlistview);
		// Pull-up loading stays off, which matches the empty onLoadMore below.
		xlistview.setPullLoadEnable(false);
		mAdapter = new MerchantAdapter(mContext);
		xlistview.setAdapter(mAdapter);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Marked before the requests start, so the category callback sees 1 when it
				// completes this refresh.
				state = 1;
				loadFocusAd();
				loadCate();
			}

			@Override
			public void onLoadMore() {
			}
		});
		// Multiplying before dividing keeps the precision: a 720 px wide screen gives 720 * 305 =
		// 219600, and 219600 / 640 = 343 with integer division. Dividing first would give 720 /
		// 640 = 1 and then 305.
		final int h =  ScreenUtil.getScreenWidth(getActivity()) * 305 / 640;
		xlistview.setNoScrollY(h);
		xlistview.setOnScrollListener(new XListView.OnXScrollListener() {

			@Override
			public void onXScrolling(View view) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Positions 0 and 1 keep the header height; from the third visible row on, the
				// value drops to 0 and is restored when the user scrolls back up.
				if (firstVisibleItem > 1) {
					xlistview.setNoScrollY(0);
				} else {
					xlistview.setNoScrollY(h);
				}
			}
		});

		mAdapter.setOnMerchantListener(new MerchantAdapter.OnMerchantListener() {

			@Override
			public void onFocusAd(int position) {
				// A product id of 0 means the ad opens nothing; any other id is passed as KEY_ID
				// to the product detail screen.
				if (mFocusAdData.get(position).getProductId() != 0) {
					Intent intent = AppIntent.getMerchantProductDetailActivity(mContext);
					intent.putExtra("KEY_ID",
							mFocusAdData.get(position).getProductId());
					startActivity(intent);
				}
			}

			@Override
			public void onCate(int position) {
				Intent intent = AppIntent.getMerchantListActivity(mContext);
				intent.putExtra("KEY_CATE_ID", mCateData.get(position)
						.getCateId());
				intent.putExtra("KEY_TITLE", mCateData.get(position)
						.getTitle());
				startActivity(intent);
			}
		});
	}

	
	/**
	 * @Description: 请求焦点广告
	 *
	 */
	private void loadFocusAd() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.example/app/reqData?action=sellerMainFocus",
				new DefaultAsyncCallback(getActivity()) {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						try {
							JSONObject json = new JSONObject(content);
							// Any other code leaves the previous list and adapter content
							// untouched; a malformed body raises JSONException and is dropped.
							if (json.getInt("code") == 100) {
								JSONObject jd = new JSONObject(json
										.getString("data"));
								String items = jd.getString("items");
								Type t = new TypeToken<List<MFocusAdBean>>() {
								}.getType();
								mFocusAdData = new Gson().fromJson(items, t);

								mAdapter.updateFocusAds(mFocusAdData);
							}
						} catch (JSONException e) {
						}
					}
				});
	}

	private void loadCate() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.example/app/reqData?action=sellerCate",
				new DefaultAsyncCallback(getActivity()) {

					@Override
					public void onSuccess(String content) {

						try {
							JSONObject json = new JSONObject(content);
							if (json.getInt("code") == 100) {
								JSONObject jd = new JSONObject(json
										.getString("data"));
								String items = jd.getString("items");
								Type t = new TypeToken<List<MCateBean>>() {
								}.getType();
								mCateData = new Gson().fromJson(items,
										t);

								mAdapter.updateCate(mCateData);
							}
						} catch (JSONException e) {
							return;
						} finally {
							// The finally block runs even after the return in the catch, so a
							// parse failure still ends the refresh, just as onFail does below.
							onComplete(xlistview, state);
						}

					}

					@Override
					public void onFail(int statusCode, String msg) {
						super.onFail(statusCode, msg);

						onComplete(xlistview, state);
					}

					@Override
					public void sendStartMessage() {
						super.sendStartMessage();

						// Adds a one-second delay on the calling thread after the parent's start
						// handling, before the request goes on.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				});
	}
}
