/*
 * Home screen built on one XListView whose HomeAdapter shows focus ads, categories, ad tiles and a
 * paged product list. onActivityCreated runs initViews, which wires the list and the adapter's tap
 * callbacks, then initDatas, which creates the shared HTTP client, shows cached focus ads from the
 * database and starts the first load. The fields pgnm and state are shared by the refresh and
 * load-more listeners and the product callback, which reads them to decide whether to replace or
 * append rows and what to pass to onComplete. Category and product requests fill the lists that
 * the tap callbacks later index by position.
 */
package com.ellaza.jht.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.adapter.HomeAdapter;
import com.ellaza.jht.app.bean.AdBean;
import com.ellaza.jht.app.bean.CateBean;
import com.ellaza.jht.app.bean.FocusAdBean;
import com.ellaza.jht.app.bean.ProductBean;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.database.DBManager;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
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
 * 首页
 */
@SuppressLint("DefaultLocale")
public class HomeFragment extends BaseFragment {

	private XListView xlistview;

	/**
	 * Number of the last product page loaded; raised only when a load-more request succeeds, so
	 * after a failed one the next load more asks for the same page again.
	 */
	private int pgnm;

	/**
	 * Kind of the product request in flight: 0 first load, 1 pull refresh, 2 load more; set before
	 * each loadPro call and read when its response arrives.
	 */
	private int state;

	private HomeAdapter mAdapter;

	/**
	 * Focus ads shown in the header: first read from the database, then replaced by the server
	 * list on refresh; onFocusAd indexes it by position.
	 */
	private List<FocusAdBean> adsTemp;

	/**
	 * Filled together with ads by loadCate and null until that request succeeds.
	 */
	private List<CateBean> cateData;

	private List<AdBean> ads;

	private List<ProductBean> proData;

	/**
	 * Created in initDatas, so every load method must run after it.
	 */
	private AsyncHttpClient mHttpClient;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, null);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must come first, because initDatas uses the mAdapter and xlistview it creates.
		initViews();
		initDatas();
	}

	private void initViews() {
		xlistview = (XListView) getView().findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		proData = new ArrayList<ProductBean>();
		mAdapter = new HomeAdapter(getActivity(),proData);
		xlistview.setAdapter(mAdapter);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pgnm = 1;
				state = 1;
				loadListFocusAd();
				loadCate();
				// Refresh also reloads focus ads and categories, then page 1 of products; the
				// product rows are replaced because state is 1.
				loadPro(pgnm);
			}

			@Override
			public void onLoadMore() {
				state = 2;
				// Asks for the page after the last loaded one; pgnm itself is advanced only by the
				// success callback.
				loadPro(pgnm+1);
			}
		});
		// Height as 6/16 of the screen width, e.g. 1080 px wide gives 1080 * 6 / 16 = 405.
		final int h = ScreenUtil.getScreenWidth(getActivity()) * 6 / 16;
		xlistview.setNoScrollY(h);
		xlistview.setOnScrollListener(new XListView.OnXScrollListener() {
			@Override
			public void onXScrolling(View view) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Passes h while the first or second row is at the top, and 0 once the list has
				// scrolled further down.
				if (firstVisibleItem > 1) {
					xlistview.setNoScrollY(0);
				} else {
					xlistview.setNoScrollY(h);
				}
			}
		});
		mAdapter.setOnHomeListener(new HomeAdapter.OnHomeListener() {
			@Override
			public void onCate(int position) {
				CateBean d = cateData.get(position);
				// Type 1 opens the more screen; any other type opens the product list for that
				// category with list type 2.
				if (d.getType() != 1) {
					Intent intent = AppIntent.getProListActivity(getActivity());
					intent.putExtra("KEY_CATE_ID", d.getId());
					intent.putExtra("KEY_CATE_TYPE",2);
					startActivity(intent);
				} else {
					Intent intent = AppIntent.getMoreActivity(getActivity());
					startActivity(intent);
				}
			}

			@SuppressLint("DefaultLocale")
			@Override
			public void onFocusAd(int position) {
				FocusAdBean ad = adsTemp.get(position);
				if (ad != null) {
					// Type 1 opens product detail by its inid; other types open the link in the
					// inner web view.
					if (ad.getType() != 1) {
						String lnk = ad.getLnk();
						if (lnk != null && !lnk.toLowerCase().contains("http://") && !lnk.toLowerCase().contains("https://")) {
							lnk = "http://www.example/";
						}
						Intent intent = AppIntent.getInnerWebActivity(getActivity());
						intent.putExtra("KEY_TITLE", "详情");
						intent.putExtra("KEY_URL", lnk);
						startActivity(intent);
					} else {
						int id = ad.getInid();
						Intent intent = AppIntent.getProDetailActivity(getActivity());
						intent.putExtra("KEY_PRO_ID", id);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onAllPro() {
				Intent intent = AppIntent.getProListActivity(getActivity());
				intent.putExtra("KEY_CATE_TYPE",1);
				startActivity(intent);
			}

			@Override
			public void onPro(int position) {
				int id = proData.get(position).getId();
				Intent intent = AppIntent.getProDetailActivity(getActivity());
				intent.putExtra("KEY_PRO_ID", id);
				startActivity(intent);
			}

			@Override
			public void onAd(int position) {
				AdBean ad = ads.get(position);
				if (ad != null) {
					int type = ad.getLnkType();
					if (type == 1) {//跳转到外链
						Intent intent = AppIntent.getInnerWebActivity(getActivity());
						intent.putExtra("KEY_TITLE", ad.getTi());
						intent.putExtra("KEY_URL", ad.getLnk());
						startActivity(intent);
					} else if (type == 2) {//跳转到商品
						int id = ad.getLnkId();
						Intent intent = AppIntent.getProDetailActivity(getActivity());
						intent.putExtra("KEY_PRO_ID", id);
						startActivity(intent);
					} else {//跳转到二级分类
						Intent intent = AppIntent.getProListActivity(getActivity());
						intent.putExtra("KEY_CATE_ID", ad.getLnkCateId());
						intent.putExtra("KEY_ACTION", 1);
						intent.putExtra("KEY_CATE_ID", ad.getLnkCateId());
						intent.putExtra("KEY_CATE_TYPE", 3);
						intent.putExtra("KEY_SUBCATE_TI", ad.getTi());
						intent.putExtra("KEY_SUBCATE_ID", ad.getLnkId());
						startActivity(intent);
					}
				}
			}
		});
		
		getView().findViewById(R.id.Btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = AppIntent.getSearchActivity(getActivity());
				startActivity(intent);
			}
		});
	}

	/**
	 * 读取焦点广告
	 */
	private void loadListFocusAd() {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", String.valueOf(1));
		mHttpClient.get(getActivity(), "http://api.example/app/reqData?action=listFocusAd", params, new DefaultAsyncCallback(getActivity()){
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject response = new JSONObject(s);
					int code = response.getInt("code");
					// Code 100 marks success; other codes and malformed JSON keep the current
					// focus ads. The data field holds a JSON string that is parsed again, and its
					// items string is turned into beans by Gson.
					if (code == 100) {
						JSONObject res = new JSONObject(response.getString("data"));
						String items = res.getString("items");
						Type typeOfT = new TypeToken<List<FocusAdBean>>(){}.getType();
						adsTemp = new Gson().fromJson(items, typeOfT);
						mAdapter.updateFocusAds(adsTemp);
						// Stores the server list in the database, which initDatas reads on the
						// next start.
						DBManager.getInstance(getActivity()).getFocusAdHandler().addFocusAds(adsTemp);
					}
				} catch (JSONException e) {}
			}
		});
	}

	/**
	 * 初始化加载数据
	 */
	private void initDatas() {
		mHttpClient = new AsyncHttpClient();
		// Shows cached focus ads at once; the first load does not request focus ads, so only a
		// pull refresh fetches them from the server.
		adsTemp = DBManager.getInstance(getActivity()).getFocusAdHandler().getFocusAds();
		mAdapter.updateFocusAds(adsTemp);
		firstLoad();
	}

	private void firstLoad() {
		pgnm = 1;
		state = 0;
		xlistview.fisrtRefresh();
		// The first load fetches the home categories and the full category set, but not focus ads.
		loadCate();
		loadCate2();//获取所有分类内容，保存到本地数据库
		loadPro(pgnm);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels this fragment's requests, all made through mHttpClient with the activity as
		// context. true lets running ones be interrupted.
		mHttpClient.cancelRequests(getActivity(), true);
	}

	private void loadCate() {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("type", "1");
		params.put("uid", "1");
		mHttpClient.get(getActivity(), "http://api.example/app/reqData?action=listCate", params,
				new DefaultAsyncCallback(getActivity()) {
					public void onSuccess(String t) {
						try {
							JSONObject response = new JSONObject(t);
							int code = response.getInt("code");
							if (code == 100) {
								JSONObject res = new JSONObject(response.getString("data"));
								String items = res.getString("items");
								Type typeOfT = new TypeToken<List<CateBean>>(){}.getType();
								cateData = new Gson().fromJson(items, typeOfT);
								String adItems = res.getString("adItems");
								typeOfT = new TypeToken<List<AdBean>>(){}.getType();
								ads = new Gson().fromJson(adItems, typeOfT);
								// Both lists come from one response, so on success cateData and
								// ads are replaced together.
								mAdapter.updateData(cateData, ads);
							}
						} catch (JSONException e) {
						
						}
					}
				});
	}
	
	private void loadCate2() {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("type", "4");
		params.put("uid", MyApp.uid);
		mHttpClient.get(getActivity(), "http://api.example/app/reqData?action=listCate", params,
				new DefaultAsyncCallback(getActivity()) {
					public void onSuccess(String t) {
						try {
							JSONObject response = new JSONObject(t);
							int code = response.getInt("code");
							if (code == 100) {
								JSONObject res = new JSONObject(response.getString("data"));
								String items = res.getString("items");
								// num is saved under CATE_NUM in shared preferences and the
								// categories go to the database; the local cateData shadows the
								// field, so the home categories stay as they are.
								int num = res.getInt("num");
								Type typeOfT = new TypeToken<List<CateBean>>(){}.getType();
								List<CateBean> cateData = new Gson().fromJson(items, typeOfT);
								SharedPreferencesUtil.writeInt(getActivity(), "CATE_NUM", num);
								DBManager.getInstance(getActivity()).getCateHandler().addCates(cateData);
							}
						} catch (JSONException e) {
						
						}
					}
				});
	}

	private void loadPro(final int page) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("type", "1");
		// Page 1 sends no pgnm parameter; a load more after page 1 sends pgnm=2.
		if (page > 1) {
			params.put("pgnm", String.valueOf(page));
		}
		mHttpClient.get(getActivity(), "http://api.example/app/reqData?action=listPro", params,
				new DefaultAsyncCallback(getActivity()) {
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
						// A network failure also ends the list's refresh or load-more state, using
						// the same state value.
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
								// First load and refresh replace the rows; load more appends and
								// advances pgnm, so once page 2 arrives pgnm becomes 2.
								if (state != 2) {
									proData.clear();
								} else {
									pgnm++;
								}
								proData.addAll(pros);
								mAdapter.notifyDataSetChanged();
								// tnum is the server's total; e.g. with tnum 25, load more stays
								// enabled after 10 and 20 rows and is disabled once all 25 are
								// held.
								if (tnum > proData.size()) {
									xlistview.setPullLoadEnable(true);
								} else {
									xlistview.setPullLoadEnable(false);
								}
							} else {
								// A non-100 code shows the server's msg text as a toast and keeps
								// the rows already shown.
								Toast.makeText(getActivity(),response.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
						
						} finally {
							// Runs on parsed, rejected and malformed responses alike, so the list
							// always leaves its refreshing or loading state.
							onComplete(xlistview, state);
						}
					}
				});
	}
	
}
