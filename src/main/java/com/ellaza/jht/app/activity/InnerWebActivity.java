/*
 * Shows a URL from the intent in a JavaScript-enabled WebView, titled from KEY_TITLE. The first
 * touch on the page can redirect it: a KEY_LINK address is loaded once, and a KEY_CTID id opens
 * the screen from AppIntent.getProDetailActivity and closes this one. The back key steps through
 * web history before closing.
 */
package com.ellaza.jht.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;

public class InnerWebActivity extends BaseActivity {

	public static final String KEY_LINK = "KEY_LINK";
	public static final String KEY_CTID = "KEY_CTID";
	public static final String KEY_TITLE = "KEY_TITLE";
	public static final String KEY_URL = "KEY_URL";
	
	private WebView webView;
	private String link;
	private int ctid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inner_web);
		
		link = getIntent().getStringExtra(KEY_LINK);
		// -1 marks an absent id, which lets the touch listener skip the detail jump.
		ctid = getIntent().getIntExtra(KEY_CTID, -1);
		String url = getIntent().getStringExtra(KEY_URL);
		String title = getIntent().getStringExtra(KEY_TITLE);
		initViews(url, title);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews(String url, String title) {
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient() );
		webView.setWebChromeClient(new WebChromeClient());
		initNav(title, 0);
		webView.loadUrl(url);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (link != null) {
					// initViews also calls initNav with a null title. Clearing link afterwards
					// means this load happens only on the first touch.
					initViews(link, null); // 加载跳转地址
					link = null;
				}
				// This is checked after the link branch, so when both extras are set the link load
				// starts and the detail screen then replaces this one.
				if (ctid != -1) { // 查看详情
					Intent intent = AppIntent.getProDetailActivity(InnerWebActivity.this);
					intent.putExtra("KEY_PRO_ID", ctid);
					startActivity(intent);
					finish();
				}
				// Returning false lets the WebView still handle the touch itself.
				return false;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            isConsumed = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        } else {
        	isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

}
