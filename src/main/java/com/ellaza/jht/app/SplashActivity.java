/*
 * Shows the splash layout while fetching three kinds of ads, then moves on after at least two
 * seconds. The home-page ad request and the focus-ad request both start in onCreate. The focus-ad
 * response, whether it succeeds or fails, always chains into the launch-ad request, and that
 * request's completion schedules getGuide. Parsed ad values live in fields shared by the callbacks
 * and getGuide. getGuide opens the ad web screen when a launch-ad URL arrived and the main screen
 * otherwise, passing home-ad extras in both cases.
 */
package com.ellaza.jht.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.ellaza.jht.app.activity.MainActivity;
import com.ellaza.jht.app.activity.Splash_WebActivity;
import com.ellaza.jht.app.bean.FocusAdBean;
import com.ellaza.jht.app.database.DBManager;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	/**
	 * Set in loadData just before the focus-ad request; startNextActivity measures elapsed time
	 * from it.
	 */
	private long startTime;
	// the splash shows this long at least, counted from the start of loading
	private long START_MAX_DELAY = 2000;
	/**
	 * Posts the delayed getGuide call; onDestroy drops anything still pending.
	 */
	private Handler mHandler = new Handler();
	// 判断是否第一次启动
	private boolean isFirstIn = true;
	private int productId;
	private String adUrl;
	private String linkUrl;
	private String main_imageUrl, main_linkUrl;
	private int main_productId;
	/**
	 * 0 means no seller; getGuide passes it on as an extra either way.
	 */
	private int sellerId = 0; // 商家ID
	private int main_sellerId = 0; // 首页广告商家ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// 获取首页广告内容
		getMain_Page();
		// 获取start广告内容
		loadData();

	}

	private void loadData() {
		startTime = System.currentTimeMillis();
		// 获取焦点广告
		loadListFocusAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, a pending getGuide could still start the next screen after the splash was
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void loadListFocusAd() {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", String.valueOf(1));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example/app/reqData?action=listFocusAd";
		client.get(url, params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject response = new JSONObject(s);
					int code = response.getInt("code");
					// 100 is the success code that every request here checks; "data" arrives as a
					// string and is parsed again as JSON.
					if (code == 100) {
						JSONObject data = new JSONObject(response.getString("data"));
						String items = data.getString("items");
						Type typeOfT = new TypeToken<List<FocusAdBean>>() {
						}.getType();
						List<FocusAdBean> ads = new Gson().fromJson(items, typeOfT);
						// Focus ads are stored locally through the DBManager singleton rather than
						// kept in this activity.
						DBManager.getInstance(SplashActivity.this).getFocusAdHandler().addFocusAds(ads);
					}
				} catch (JSONException e) {
					System.out.println("json有错误 ： " + e.toString());
				} finally {
					String launchAdUrl = "http://api.example/app/reqData?action=launchAd";
					getADDStart_Page(launchAdUrl);
				}

			}

			@Override
			public void onFail(int code, String s) {
				super.onFail(code, s);
				String launchAdUrl = "http://api.example/app/reqData?action=launchAd";
				getADDStart_Page(launchAdUrl);
			}

		});

	}

	// 获取广告
	public void getADDStart_Page(String url) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", String.valueOf(1));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject response = new JSONObject(s);
					int code = response.getInt("code");
					if (code == 100) {
						JSONObject res = new JSONObject(response.getString("data"));
						String openFlag = res.getString("openFlag");
						DataJudgment_Start(openFlag, res);
					}
				} catch (JSONException e) {
					System.out.println("json有错误 ： " + e.toString());
				} finally {
					startNextActivity();
				}
			}

			@Override
			public void onFail(int code, String s) {
				super.onFail(code, s);
				startNextActivity();
			}

		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void DataJudgment_Start(String openFlag, JSONObject res) {
		try {
			if (Integer.parseInt(openFlag) == 1) {
				String adType = res.getString("adType");
				System.out.println(adType);
				switch (Integer.parseInt(adType)) {
				case 0:
					adUrl = res.getString("adUrl");
					break;
				case 1:
					linkUrl = res.getString("linkUrl");
					adUrl = res.getString("adUrl");
					break;
				case 2:
					adUrl = res.getString("adUrl");
					productId = res.getInt("productId");
					break;
				case 3:
					adUrl = res.getString("adUrl");
					sellerId = res.getInt("sellerId");
					System.out.println("sellerId" + sellerId);
					break;
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	private void startNextActivity() {
		// Example: a response after 700 ms posts getGuide with a 1300 ms delay. A response after
		// 2500 ms gives -500, which Handler treats as no delay.
		long hasTime = System.currentTimeMillis() - startTime;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getGuide();
			}
		}, START_MAX_DELAY - hasTime);
	}

	// 获取首页广告
	public void getMain_Page() {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", String.valueOf(1));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example/app/reqData?action=launchHomeAd";
		client.get(url, params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject response = new JSONObject(s);
					int code = response.getInt("code");
					if (code == 100) {
						JSONObject res = new JSONObject(response.getString("data"));
						String openFlag = res.getString("openFlag");
						DataJudgment_Main(openFlag, res);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFail(int code, String s) {
				super.onFail(code, s);
			}

		});
	}

	/**
	 * Same shape as DataJudgment_Start, but it reads adImgUrl into the main_ fields for the
	 * home-page ad.
	 */
	public void DataJudgment_Main(String openFlag, JSONObject res) {
		try {
			if (Integer.parseInt(openFlag) == 1) {
				String adType = res.getString("adType");
				switch (Integer.parseInt(adType)) {
				case 0:
					// 图片链接
					main_imageUrl = res.getString("adImgUrl");
					break;
				case 1:
					// 网页链接
					main_linkUrl = res.getString("linkUrl");
					main_imageUrl = res.getString("adImgUrl");
					break;
				case 2:
					// 商品
					main_imageUrl = res.getString("adImgUrl");
					main_productId = res.getInt("productId");
					break;
				case 3:
					// 商家
					main_imageUrl = res.getString("adImgUrl");
					main_sellerId = res.getInt("sellerId");
					break;
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	@SuppressLint({ "CommitPrefEdits", "NewApi" })
	public void getGuide() {
		// 启动广告
		if (adUrl != null) {
			Intent i = new Intent(this, Splash_WebActivity.class);
			i.putExtra("adUrl", adUrl);
			i.putExtra("linkUrl", linkUrl);
			i.putExtra("productId", productId);
			i.putExtra("sellerId", sellerId);
			// 首页广告
			if (main_imageUrl != null) {
				i.putExtra("MAIN_LINKURL", main_linkUrl);
				i.putExtra("MAIN_IMAGEURL", main_imageUrl);
				i.putExtra("MAIN_PRODUCTID", main_productId);
				i.putExtra("MAIN_SELLERD", main_sellerId);
			}
			startActivity(i);
		} else {
			// 首页广告
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra("MAIN_LINKURL", main_linkUrl);
			i.putExtra("MAIN_IMAGEURL", main_imageUrl);
			i.putExtra("MAIN_PRODUCTID", main_productId);
			i.putExtra("MAIN_SELLERD", main_sellerId);
			startActivity(i);

		}
		// Finishing keeps the splash out of the back stack.
		finish();
	}

}
