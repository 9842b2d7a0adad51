/*
 * Shows one seller's details above a paged list of that seller's products. Both come from the
 * sellerInfo action for the seller id passed under KEY_ID. Each response carries the seller object
 * and one page of items. The seller header is replaced only on the initial load or a refresh,
 * while products are replaced or appended according to state (0 initial, 1 refresh, 2 load more).
 * Tapping a product opens the product detail screen with its id.
 */
package com.ellaza.jht.app.merchant.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.merchant.adapter.MerchantDetailAdapter;
import com.ellaza.jht.app.merchant.bean.MProductBean;
import com.ellaza.jht.app.merchant.bean.MerchantDetailBean;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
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

public class MerchantDetailActivity extends BaseActivity {

	public static final String KEY_ID = "KEY_ID";
	private int sellerId;
	private XListView xlistview;
	private MerchantDetailAdapter mAdapter;
	private MerchantDetailBean mData;
	private List<MProductBean> mProductData;
	private int page;
	private int state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mactivity_merchant_detail);
		initNav("商家", 0);
		initViews();
		initDatas();
	}

	@Override
	protected void rightNavBack() {
		super.rightNavBack();
	}
	
	private void initDatas(){
		// Defaults to 0 when KEY_ID is missing, and that value is sent as is.
		sellerId = getIntent().getIntExtra(KEY_ID, 0);
		state = 0;
		xlistview.fisrtRefresh();
		page = 1;
		loadSeller(page);
	}

	private void initViews() {
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		// The adapter holds this same list instance, so onSuccess must clear and refill it, not
		// reassign it.
		mProductData = new ArrayList<MProductBean>();
		mAdapter = new MerchantDetailAdapter(mContext, mProductData);
		xlistview.setAdapter(mAdapter);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				state = 1;
				page = 1;
				loadSeller(page);
			}
			
			@Override
			public void onLoadMore() {
				state = 2;
				// Requests the next page without moving page. onSuccess increments it only when
				// that page arrives.
				loadSeller(page + 1);
			}
		});
		mAdapter.setOnMerchantDetailListener(new MerchantDetailAdapter.OnMerchantDetailListener() {
			
			@Override
			public void onProduct(MProductBean product) {
				Intent intent = AppIntent.getMerchantProductDetailActivity(mContext);
				intent.putExtra("KEY_ID", product.getProductId());
				startActivity(intent);
			}
		});
	}
	
	private void loadSeller(int pnum){
		RequestParams params = new RequestParams();
		params.put("sellerId", String.valueOf(sellerId));
		params.put("pgnm", String.valueOf(pnum));
		new AsyncHttpClient().get("http://app.example/api/reqData?action=sellerInfo", params, new DefaultAsyncCallback(mContext) {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject response = new JSONObject(result);
					int code = response.getInt("code");
					if (code == 100) {
						JSONObject data = new JSONObject(response.getString("data"));
						int total = data.getInt("totalNum");
						
						// On the initial load or a refresh, the seller bean is re-parsed from obj
						// and given to the adapter before the products are cleared. A load more
						// ignores obj and only advances page.
						if (state != 2) {
							mData = new Gson().fromJson(data.getString("obj"), MerchantDetailBean.class);
							mAdapter.updateData(mData);
							mProductData.clear();
						} else {
							page += 1;
						}
						String items = data.getString("items");
						Type listType = new TypeToken<List<MProductBean>>() {
						}.getType();
						List<MProductBean> temp = new Gson().fromJson(items, listType);
						mProductData.addAll(temp);
						
						// For example, totalNum 12 with 10 products loaded keeps load more
						// enabled. At 12, it turns off.
						xlistview.setPullLoadEnable(mProductData.size() < total);
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				} finally {
					// Also runs when the code is not 100. Nothing changes and no message is shown,
					// but the indicator still stops.
					onComplete(xlistview, state);
				}
			}
			@Override
			public void onFail(int code, String message) {
				// Lets the base callback handle the failure first, then stops the indicator for
				// the current state.
				super.onFail(code, message);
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
