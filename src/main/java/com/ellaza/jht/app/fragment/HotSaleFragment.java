/*
 * Hot-sale tab: a paged product list in an XListView with a search icon in the title bar.
 * onActivityCreated builds the views, creates the HTTP client and loads page 1, and pull refresh
 * or load more call loadPro with state 1 or 2. The success callback reads state to replace or
 * append rows in proData, advances pgnm only after a successful load more, and keeps load more
 * enabled while the server total exceeds the rows held.
 */
package com.ellaza.jht.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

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
 * 热销
 */
public class HotSaleFragment extends BaseFragment{
	
	private XListView xlistview;
	
	private ProAdapter mAdapter;
	
	private View searchContanier;
	
	private int pgnm;
	
	private int state;
	
	private AsyncHttpClient mHttpClient;
	
	private List<ProductBean> proData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hot_sale, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initDatas();
	}

	private void initViews() {
		// A non-zero resId shows the search icon and routes its taps to rightNavBack below.
		initNav("热卖",R.drawable.icon_search);
		searchContanier = getView().findViewById(R.id.containerSearch);
		// The search container stays hidden; search is reached through the title bar icon instead.
		searchContanier.setVisibility(View.GONE);
		xlistview = (XListView) getView().findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		proData = new ArrayList<ProductBean>();
		mAdapter = new ProAdapter(getActivity(),proData);
		xlistview.setAdapter(mAdapter);
		xlistview.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onRefresh() {
				pgnm = 1;
				state = 1;
				loadPro(pgnm);
			}

			@Override
			public void onLoadMore() {
				state = 2;
				loadPro(pgnm+1);
			}
		});
		
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the row id rather than the position and skips negative ids; proData is then
				// indexed by that id, so ids must match list indexes.
				int which = (int) id;
				if(which >=0){
					int productId = proData.get(which).getId();
					Intent intent = AppIntent.getProDetailActivity(getActivity());
					intent.putExtra("KEY_PRO_ID", productId);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 导航右侧按钮单击事件
	 */
	@Override
	protected void rightNavBack(){
		super.rightNavBack();
		Intent intent = AppIntent.getSearchActivity(getActivity());
		startActivity(intent);
	}
	
	/**
	 * 初始化加载数据
	 */
	private void initDatas() {
		mHttpClient = new AsyncHttpClient();
		// The client must exist before firstLoad, because loadPro sends through it.
		firstLoad();
	}

	private void firstLoad() {
		pgnm = 1;
		state = 0;
		xlistview.fisrtRefresh();
		loadPro(pgnm);
	}
	
	private void loadPro(final int page) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		// Type 4 selects this tab's products, where the home list uses type 1.
		params.put("type", "4");
		if (page > 1) {
			params.put("pgnm", String.valueOf(page));
		}
		mHttpClient.get("http://api.example/app/reqData?action=listPro", params, new DefaultAsyncCallback(getActivity()) {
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
					public void onFail(int code, String msg) {
						onComplete(xlistview, state);
					}
				
					@Override
					public void onSuccess(String t) {
						try {
							JSONObject response = new JSONObject(t);
							int code = response.getInt("code");
							if (code == 100) {
								int tnum = response.getInt("tnum");
								JSONObject res = new JSONObject(response.getString("data"));
								String items = res.getString("items");
								Type typeOfT = new TypeToken<List<ProductBean>>(){}.getType();
								List<ProductBean> pros = new Gson().fromJson(items, typeOfT);
								// Same merge as the home list: state 2 appends and raises pgnm,
								// any other state replaces the rows; e.g. tnum 25 with 20 rows
								// held keeps load more enabled.
								if (state != 2) {
									proData.clear();
								} else {
									pgnm++;
								}
								proData.addAll(pros);
								mAdapter.notifyDataSetChanged();
								if (tnum > proData.size()) {
									xlistview.setPullLoadEnable(true);
								} else {
									xlistview.setPullLoadEnable(false);
								}
							} else {
								Toast.makeText(getActivity(),response.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
						
						} finally {
							// Ends refresh or load more in every case, including a rejected code
							// or malformed JSON.
							onComplete(xlistview, state);
						}
					}
				});
	}
}
