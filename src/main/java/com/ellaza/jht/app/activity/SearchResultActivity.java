/*
 * Shows the products that match a keyword passed in KEY_CON, loading them page by page from the
 * search endpoint into an XListView. initDatas starts the first load on page 1, pull-to-refresh
 * resets to page 1, and load-more asks for pgnm + 1. Each request records its kind in state, and
 * doRes reads that state when the reply arrives to decide whether to replace mData or append to it
 * and advance pgnm. ProAdapter shows mData, so every change is followed by notifyDataSetChanged,
 * and load-more stays enabled only while the server's total is larger than what is held.
 */
package com.ellaza.jht.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.adapter.ProAdapter;
import com.ellaza.jht.app.bean.ProductBean;
import com.ellaza.jht.app.constants.AppIntent;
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

/**
 * 搜索结果列表页
 */
public class SearchResultActivity extends BaseActivity{

	private XListView xListView;
	private ProAdapter mAdapter;
	private List<ProductBean> mData;
	
	/**
	 * Last page that loaded successfully. doRes advances it only after a load-more reply, so a
	 * failed load-more leaves it unchanged and the next attempt asks for the same page again.
	 */
	private int pgnm;
	/**
	 * Shared by all three entry points and read only when the reply arrives, so it always reflects
	 * the request started most recently.
	 */
	private int state;// 0:第一次加载；1：下拉刷新；2：加载更多
	
	private TextView conTxt;
	private String con;// 搜索关键字
	
	public static final String KEY_CON = "KEY_CON";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		
		initNav("搜索", 0);
		initViews();
		initDatas();
	}
	
	private void initViews() {
		xListView = (XListView) findViewById(R.id.xlistview);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				pgnm = 1;
				state = 1;
				search(pgnm);
			}
			
			@Override
			public void onLoadMore() {
				// Asks for the next page without changing pgnm; doRes increments it once the page
				// has arrived.
				state = 2;
				search(pgnm + 1);
			}
		});
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id reported for the clicked row is used directly as the index into mData,
				// and negative ids are ignored.
				int realPosition = (int) id;
				if(realPosition >= 0){
					int proId = mData.get(realPosition).getId();
					Intent intent = AppIntent.getProDetailActivity(SearchResultActivity.this);
					intent.putExtra("KEY_PRO_ID", proId);
					startActivity(intent);
				}
			}
		});
		
		conTxt = (TextView) findViewById(R.id.TextView_con);
	}
	
	private void initDatas() {
		con = getIntent().getStringExtra(KEY_CON);
		conTxt.setText("当前搜索: " + con);
		
		mData = new ArrayList<ProductBean>();
		mAdapter = new ProAdapter(SearchResultActivity.this, mData);
		xListView.setAdapter(mAdapter);
		xListView.fisrtRefresh();
		
		pgnm = 1;
		state = 0;
		search(pgnm);
	}
	
	private void search(int page){
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("con", con);
		params.put("pgnm", String.valueOf(page));
		
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get("http://shop.example/app/reqData?action=search", params, new DefaultAsyncCallback(SearchResultActivity.this) {
			@Override
			public void onSuccess(String t) {
				doRes(t);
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
			public void onFail(int code, String s) {
				// The failure path also closes out the list's loading state, using the same state
				// value as the success path.
				onComplete(xListView, state);
			}
		});
	}
	
	/**
	 * Parses the reply: code 100 means success, tnum is the total number of matches, and
	 * data.items holds this page's products. For a first load or a refresh (state 0 or 1) mData is
	 * replaced. For a load-more it is appended to and pgnm is advanced, even when items is absent,
	 * and an absent items on a refresh empties the list.
	 */
	private void doRes(String t){
		try {
			JSONObject response = new JSONObject(t);
			int code = response.getInt("code");
			int tnum = response.getInt("tnum");
			if (code == 100) {
				JSONObject res = new JSONObject(response.getString("data"));

				if(res.has("items")){
					String items = res.getString("items");
					//解析产品列表
					Type typeOfT = new TypeToken<List<ProductBean>>() { }.getType();
					List<ProductBean> pros = new Gson().fromJson(items, typeOfT);

					if (state != 2) {
						mData.clear();
					} else {
						pgnm++;
					}
					mData.addAll(pros);
				}else{
					if (state != 2) {
						//刷新
						mData.clear();
					} else {
						pgnm++;
					}
				}
				
				mAdapter.notifyDataSetChanged();
				
				//是否显示加载更多
				if(tnum > mData.size()){
					// Example: with tnum 25, load-more stays on while 20 items are held, and it
					// switches off once the third page brings mData to 25.
					xListView.setPullLoadEnable(true);
				}else{
					xListView.setPullLoadEnable(false);
				}
				
			} else {
				Toast.makeText(SearchResultActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A malformed reply, or a missing code or tnum, ends here, but the finally block still
			// runs onComplete, so the list never stays in its loading state.
			return;
		}finally{
			onComplete(xListView, state);
		}
	}

}
