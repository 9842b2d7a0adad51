/*
 * Lists the sellers of the category given under KEY_CATE_ID, below a header of focus ads. It leads
 * on to seller detail, product detail or the search screen. Sellers come page by page from
 * sellerList and ads from sellerCateFocus. The initial load and pull refresh fetch both, while
 * load more fetches only the next seller page. state (0 initial, 1 refresh, 2 load more) chooses
 * between replacing and appending and tells onComplete which indicator to stop. page advances only
 * after a load more succeeds. The adapter draws the header and reports taps back by position.
 */
package com.ellaza.jht.app.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.merchant.adapter.MerchantListAdapter;
import com.ellaza.jht.app.merchant.bean.MFocusAdBean;
import com.ellaza.jht.app.merchant.bean.MSellerBean;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantListActivity extends BaseActivity {

	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	public static final String KEY_TITLE = "KEY_TITLE";
	private int cateId;
	private int page;
	private int state;
	private XListView xlistview;
	private List<MSellerBean> mSellerData;
	private List<MFocusAdBean> mFocusAdData;
	private MerchantListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mactivity_merchant);
		
		String title = getIntent().getStringExtra(KEY_TITLE);
		// The title comes from KEY_TITLE. The search icon on the right nav leads to rightNavBack
		// below.
		initNav(title, R.drawable.icon_search);

		initViews();

		initDatas();
	}
	
	@Override
	protected void rightNavBack() {
		super.rightNavBack();
		// After the base handling, opens the search screen.
		Intent intent = AppIntent.getMSearchActivity(mContext);
		startActivity(intent);
	}

	private void initDatas() {
		// Defaults to 0 when no category is passed, and 0 is then sent to both requests.
		cateId = getIntent().getIntExtra(KEY_CATE_ID, 0);
		state = 0;
		xlistview.fisrtRefresh();
		page = 1;
		// The two requests run independently. Only the seller request calls onComplete, so the
		// refresh indicator follows sellers alone.
		loadFocusAd();
		loadSellers(page);
	}

	private void initViews() {
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		mSellerData = new ArrayList<MSellerBean>();
		// The adapter shares mSellerData, so loadSellers clears and refills it in place, then
		// calls updateSeller.
		mAdapter = new MerchantListAdapter(mContext, mSellerData);
		xlistview.setAdapter(mAdapter);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				state = 1;
				page = 1;
				loadFocusAd();
				loadSellers(page);
			}
			
			@Override
			public void onLoadMore() {
				state = 2;
				loadSellers(page + 1);
			}
		});
		// height of the focus ad header, scaled from a 640px-wide design
		final int h = ScreenUtil.getScreenWidth(mContext) * 200 / 640;
		// For example, a 720px-wide screen gives h = 720 * 200 / 640 = 225, which is passed while
		// the header is near the top.
		xlistview.setNoScrollY(h);
		xlistview.setOnScrollListener(new XListView.OnXScrollListener() {
			
			@Override
			public void onXScrolling(View view) {
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// While item 0 or 1 is first visible, h is passed. Past that, 0 is passed, and
				// scrolling back restores h.
				if(firstVisibleItem > 1){
					xlistview.setNoScrollY(0);
				}else{
					xlistview.setNoScrollY(h);
				}
			}
		});
		mAdapter.setOnMerchantListener(new MerchantListAdapter.OnMerchantListener() {
			
			@Override
			public void onFocusAd(int position) {
				// A focus ad with productId 0 opens nothing. Taps index mFocusAdData, which is set
				// only by a successful ad load.
				if (mFocusAdData.get(position).getProductId() != 0) {
					Intent intent = AppIntent.getMerchantProductDetailActivity(mContext);
					intent.putExtra("KEY_ID", mFocusAdData.get(position).getProductId());
					startActivity(intent);
				}
			}
			
			@Override
			public void onSeller(int position) {
				Intent intent = AppIntent.getMerchantDetailActivity(MerchantListActivity.this);
				// The position indexes mSellerData directly, and the seller id goes under
				// MerchantDetailActivity.KEY_ID.
				intent.putExtra(MerchantDetailActivity.KEY_ID, mSellerData.get(position).getSellerId());
				startActivity(intent);
			}
		});
	}
	
	private void loadFocusAd(){
		RequestParams params = new RequestParams();
		params.put("cateId", String.valueOf(cateId));
		new AsyncHttpClient().get("http://app.example/api/reqData?action=sellerCateFocus", params, new DefaultAsyncCallback(mContext) {
			

			@Override
			public void onSuccess(String content) {
				// Calls the base onSuccess first; the seller callback below does not.
				super.onSuccess(content);
				try {
					JSONObject response = new JSONObject(content);
					int code = response.getInt("code");
					if (code == 100) {
						JSONObject data = new JSONObject(response.getString("data"));
						String items = data.getString("items");

						Type listType = new TypeToken<List<MFocusAdBean>>() {}.getType();
						// Each successful load replaces the ad list as a whole. On a non-100 code
						// or an error, the previous ads stay.
						mFocusAdData = new Gson().fromJson(items, listType);
						mAdapter.updateFocusAds(mFocusAdData);
					}
				} catch (Exception e) {
					// Catches any exception, including Gson parse failures, and only prints it. No
					// indicator is involved here.
					System.out.println(e.toString() + "    :  建筑错误信息 ");
				}
			}
		});
	}

	private void loadSellers(int pnum) {
		RequestParams params = new RequestParams();
		params.put("cateId", String.valueOf(cateId));
		params.put("pgnm", String.valueOf(pnum));
		new AsyncHttpClient().get("http://app.example/api/reqData?action=sellerList", params, new DefaultAsyncCallback(mContext) {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject response = new JSONObject(result);
					int code = response.getInt("code");
					if (code == 100) {
						JSONObject data = new JSONObject(response.getString("data"));
						int total = data.getInt("totalNum");
						String items = data.getString("items");
						Type listType = new TypeToken<List<MSellerBean>>() {}.getType();
						List<MSellerBean> temp = new Gson().fromJson(items, listType);
						// Only a load more advances page and appends. The initial load and refresh
						// clear the sellers first.
						if(state == 2){
							page++;
						}else{
							mSellerData.clear();
						}
						mSellerData.addAll(temp);
						// For example, totalNum 30 with 20 sellers loaded keeps load more on.
						// Reaching 30 turns it off.
						xlistview.setPullLoadEnable(mSellerData.size() < total);
						mAdapter.updateSeller();
					}
				} catch (JSONException e) {
				} finally {
					// Runs after any outcome of a response, including a non-100 code or a parse
					// error, so the indicator always stops.
					onComplete(xlistview, state);
				}
			}
			@Override
			public void onFail(int code, String message) {
				super.onFail(code, message);
				// The base callback handles the failure first. The seller list keeps its previous
				// contents, and page is unchanged.
				onComplete(xlistview, state);
			}
			
			@Override
			public void sendStartMessage() {
				super.sendStartMessage();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
