/*
 * Shows an advertisement page in a WebView for three seconds and then opens the next screen. Any
 * touch on the WebView marks the ad as clicked. When the timer fires, a clicked ad opens its link,
 * its product or its seller, in that order; otherwise MainActivity starts with the MAIN_* extras
 * forwarded. Only the MainActivity route finishes this screen, so returning from an ad target goes
 * through onRestart, which forwards the same extras to MainActivity and finishes.
 */
package com.ellaza.jht.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.merchant.activity.MerchantDetailActivity;

/**
 * 广告界面
 * 
 */
public class Splash_WebActivity extends Activity {
	private String adUrl;// 广告链接
	private String linkUrl;// 详情链接,当点击该广告时调到 内部浏览器内
	private int productId, sellerId;// productId 当点击该广告时跳到商品产详情 sellerId

	private WebView splash_web;
	/**
	 * Set to 1 by any touch. startNextActivity treats 0 as no click.
	 */
	private int Campaign = 0;
	private Handler mHandler = new Handler();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_webview);
		splash_web = (WebView) findViewById(R.id.Splash_webview);
		splash_web.getSettings().setJavaScriptEnabled(true);
		splash_web.setWebViewClient(new WebViewClient());
		splash_web.setWebChromeClient(new WebChromeClient());
		
		adUrl = getIntent().getStringExtra("adUrl");
		linkUrl = getIntent().getStringExtra("linkUrl");
		// A default of 0 means there is no product target; sellerId uses the same convention.
		productId = getIntent().getIntExtra("productId", 0);
		sellerId=getIntent().getIntExtra("sellerId", 0);
		splash_web.loadUrl(adUrl);
		splash_web.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Campaign =1;
				// Returning false leaves the touch to the WebView, so the ad page still scrolls
				// and follows its own links.
				return false;
			}
		});

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startNextActivity();
			}
		}, 3000);

	}

	/**
	 * 跳转下一个页面 如果点击广告 就跳转到特定页面 否则跳转到主页
	 */
	private void startNextActivity() {
		// Order of precedence is linkUrl, then productId, then sellerId. For example, an ad that
		// has both a link and a product id opens only the link.
		if ( Campaign==1&& linkUrl != null) {
			Intent intent = new Intent(Splash_WebActivity.this,
					InnerWebActivity.class);
			intent.putExtra("KEY_URL", linkUrl);
			startActivity(intent);
		} else if (Campaign==1&& productId != 0) {
			Intent intent = new Intent(Splash_WebActivity.this,
					ProDetailActivity.class);
			intent.putExtra("KEY_PRO_ID", productId);
			startActivity(intent);
		}else if (Campaign==1&& sellerId!= 0) {
			Intent intent = new Intent(Splash_WebActivity.this,
					MerchantDetailActivity.class);
			intent.putExtra("KEY_ID", sellerId);
			startActivity(intent);
		}
		else if (Campaign==0||(Campaign==1&&linkUrl == null && productId == 0&& sellerId==0)) {
			Intent intent = new Intent(Splash_WebActivity.this,
					MainActivity.class);
			intent.putExtra("MAIN_LINKURL", getIntent().getStringExtra("MAIN_LINKURL"));
			intent.putExtra("MAIN_IMAGEURL", getIntent().getStringExtra("MAIN_IMAGEURL"));
			intent.putExtra("MAIN_PRODUCTID", getIntent().getIntExtra("MAIN_PRODUCTID", 0));
			intent.putExtra("MAIN_SELLERD", getIntent().getIntExtra("MAIN_SELLERD", 0));
			startActivity(intent);
			finish();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending three-second callback so it cannot start a screen after this activity
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 从广告跳转的页面返回时 跳转到主页
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Intent intent = new Intent(Splash_WebActivity.this,
				MainActivity.class);
		intent.putExtra("MAIN_LINKURL", getIntent().getStringExtra("MAIN_LINKURL"));
		intent.putExtra("MAIN_IMAGEURL", getIntent().getStringExtra("MAIN_IMAGEURL"));
		intent.putExtra("MAIN_PRODUCTID", getIntent().getIntExtra("MAIN_PRODUCTID", 0));
		intent.putExtra("MAIN_SELLERD", getIntent().getIntExtra("MAIN_SELLERD", 0));
		startActivity(intent);
		finish();
	}
	

}
