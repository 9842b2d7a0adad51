/*
 * Shows a page whose address comes from the server. onCreate sets the layout and nav title,
 * enables JavaScript on the WebView, then requests the page with the stored UID and loads the
 * returned weburl into the view.
 */
package com.ellaza.jht.app.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系我们
 *
 */
public class ContactActivity extends BaseActivity {
	
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		
		initNav("联系我们", 0);
		initViews();
		loadData();
	}
	
	private void initViews() {
		mWebView = (WebView) findViewById(R.id.WebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
	}
	
	private void loadData() {
		String UID = SharedPreferencesUtil.read(this, "UID");
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", UID);
		new AsyncHttpClient().get("http://app.example/app/reqData?action=contact", params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					// Only a code of 100 loads data.weburl. Any other code, or a missing key,
					// leaves the WebView empty, and a JSONException is only printed.
					if (obj.getInt("code") == 100) {
						String weburl = obj.getJSONObject("data").getString("weburl");
						mWebView.loadUrl(weburl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
