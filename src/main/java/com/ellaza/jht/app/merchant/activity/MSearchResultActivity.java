/*
 * Shows paged product results for the keyword received under KEY_CON, fetched from the
 * sellerProductSearch action and shown through MProductAdapter in a pull-to-refresh XListView. The
 * state field records which request is in flight: 0 for the initial load, 1 for pull refresh, 2
 * for load more. doRes uses it to replace or append results and passes it to onComplete to stop
 * the matching indicator. pgnm holds the last page successfully loaded.
 */
package com.ellaza.jht.app.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.merchant.adapter.MProductAdapter;
import com.ellaza.jht.app.merchant.bean.MProductBean;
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

public class MSearchResultActivity extends BaseActivity {

	public static final String KEY_CON = "KEY_CON";
	private int pgnm;
	private int state;
	private List<MProductBean> mData;
	private MProductAdapter mAdapter;
	
	private XListView xListView;
	private View emptyContanier;
	
	private String con;
	private TextView conTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mactivity_search_list);
		
		initNav("搜索", 0);
		
		initViews();
		
		initDatas();
	}
	
	private void initViews(){
	 	emptyContanier = findViewById(R.id.contanierEmpty);
		emptyContanier.setVisibility(View.GONE);
		
		xListView = (XListView) findViewById(R.id.xlistview);
		// Load more stays off until a response reports more items in total than are listed.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh restarts from page 1, so doRes replaces the list instead of appending.
				pgnm = 1;
				state = 1;
				search(pgnm);
			}
			
			@Override
			public void onLoadMore() {
				state = 2;
				// Asks for the next page without moving pgnm. doRes increments it only on success,
				// so a failed load more retries the same page.
				search(pgnm + 1);
			}
		});
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int which = (int) id;
				// The row id, not the position, indexes mData. Negative ids are skipped and open
				// nothing.
				if (which >= 0) {
					int proId = mData.get(which).getProductId();
					Intent intent = AppIntent.getMerchantProductDetailActivity(MSearchResultActivity.this);
					intent.putExtra("KEY_ID", proId);
					startActivity(intent);
				}
			}
		});
		
		conTxt = (TextView) findViewById(R.id.TextView_con);
	}
	
	private void initDatas() {
		con = getIntent().getStringExtra(KEY_CON);
		conTxt.setText("当前搜索: " + con);
		
		mData = new ArrayList<MProductBean>();
		mAdapter = new MProductAdapter(this, mData);
		xListView.setAdapter(mAdapter);
		// state 0 marks this first request, which doRes treats like a refresh and clears mData.
		xListView.fisrtRefresh();
		pgnm = 1;
		state = 0;
		search(pgnm);
	}
	
	private void search(int page){
		RequestParams params = new RequestParams();
		params.put("keyword", con);
		params.put("pgnm", String.valueOf(page));
		new AsyncHttpClient().get("http://app.example/api/reqData?action=sellerProductSearch", params, new DefaultAsyncCallback(this) {
			
			@Override
			public void onSuccess(String result) {
				// doRes runs first so the empty view reflects the list after this page is applied.
				doRes(result);
				toggleEmptyView(mData.isEmpty());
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
			@Override
			public void onFail(int code, String message) {
				// On failure the list keeps its previous contents. The empty view appears only if
				// nothing is loaded.
				onComplete(xListView, state);
				toggleEmptyView(mData.isEmpty());
			}
		});
	}
	
	private void doRes(String result) {
		try {
			JSONObject response = new JSONObject(result);
			int code = response.getInt("code");
			// Only code 100 counts as success. Any other code toasts the server's msg and leaves
			// the list unchanged.
			if (code == 100) {
				JSONObject data = new JSONObject(response.getString("data"));
				String items = data.getString("items");
				int total = data.getInt("totalNum");

				Type listType = new TypeToken<List<MProductBean>>() {
				}.getType();
				List<MProductBean> temp = new Gson().fromJson(items, listType);

				// States 0 and 1 replace the results. State 2 appends and advances pgnm; for
				// example, after page 1, a load more requests page 2 and success sets pgnm to 2.
				if (state != 2) {
					mData.clear();

				} else {
					pgnm += 1;
				}
				mData.addAll(temp);
				mAdapter.notifyDataSetChanged();
				// With totalNum 25 and 20 items shown, load more stays enabled. Once page 2 brings
				// the count to 25, it is disabled.
				if (total > mData.size()) {
					xListView.setPullLoadEnable(true);
				} else {
					xListView.setPullLoadEnable(false);
				}
			} else {
				Toast.makeText(this, response.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
		} finally {
			// Runs for a parse error, a non-100 code and success alike, so the refresh or
			// load-more indicator always stops after a response.
			onComplete(xListView, state);
		}
	}
	
	private void toggleEmptyView(boolean isShow){
		emptyContanier.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

}
