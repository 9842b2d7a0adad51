/*
 * Shows a product's web detail page with a price bar and buy button, all built from intent extras
 * that ProDetailActivity's onLookDetail supplies. initViews reads the extras, fills the prices,
 * wires the buy button to the order screen, then sets up the WebView and loads KEY_URL.
 */
package com.ellaza.jht.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;

public class ProDetailActivity2 extends BaseActivity {
	public static final String KEY_PRO_ID = "KEY_PRO_ID";
	public static final String KEY_PRO_TI = "KEY_PRO_TI";
	public static final String KEY_URL = "KEY_URL";
	public static final String KEY_PRO_PRI = "KEY_PRO_PRI";//原价
	public static final String KEY_PRO_FPRI = "KEY_PRO_FPRI";//聚惠价
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pro_detail_2);
		
		initViews();
	}
	
	private void initViews(){
		TextView fpriTxt,priTxt;
		TextView buyBtn;
		fpriTxt = (TextView) findViewById(R.id.TextView_item_fpri);
		priTxt = (TextView) findViewById(R.id.TextView_item_pri);
		buyBtn = (TextView) findViewById(R.id.Btn_buy);
		
		// Missing extras give 0 for prices and id, and null for the title; these values are
		// captured for the buy listener.
		final float fpri = getIntent().getFloatExtra(KEY_PRO_FPRI,0);
		float pri = getIntent().getFloatExtra(KEY_PRO_PRI,0);
		final int id = getIntent().getIntExtra(KEY_PRO_ID, 0);
		final String ti = getIntent().getStringExtra(KEY_PRO_TI);
		
		buyBtn.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Sends the same three extras as ProDetailActivity's order launch, with fpri as
                // KEY_DPRI.
                Intent intent = AppIntent.getOrderActivity(ProDetailActivity2.this);
                intent.putExtra("KEY_NAME", ti);
                intent.putExtra("KEY_ID", id);
                intent.putExtra("KEY_DPRI", fpri);
                startActivity(intent);
            }
        });
		fpriTxt.setText("￥"+fpri);
		
		// Same display as ProDetailActivity, e.g. pri 59.0 becomes struck "59.0".
		String priStr = String.valueOf(pri);
		SpannableString sp = new SpannableString(priStr);
		sp.setSpan(new StrikethroughSpan(), 0, priStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		priTxt.setText(sp);
		
		@SuppressLint("SetJavaScriptEnabled")
		WebView webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled, and setting a WebViewClient keeps clicked links inside this
        // WebView instead of an external browser.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){});
        webView.setWebChromeClient(new WebChromeClient(){});

        // A null URL arrives here when the extra is absent.
        String url = getIntent().getStringExtra(KEY_URL);
        initNav("图片详情",0);
        webView.loadUrl(url);
	}
}
