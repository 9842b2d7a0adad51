/*
 * Collects a search term and opens the search result screen with it under KEY_CON. The keyboard's
 * send action, an Enter key press and the search button all start it. The clear button empties the
 * field, and the left nav button closes this screen.
 */
package com.ellaza.jht.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;

/**
 * 搜索界面Activity
 */
public class SearchActivity extends BaseActivity {
	private EditText searchEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
	}

	private void initViews() {
		searchEt = (EditText) findViewById(R.id.EditText_search_con);
		// 清除
		final View dBtn = findViewById(R.id.Btn_search_del);
		dBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEt.setText(null);
			}
		});
		// 点击搜索
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Empty terms are passed on as well. Returning false leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					String con = searchEt.getText().toString();
					Intent intent = AppIntent.getSearchResultActivity(SearchActivity.this);
					intent.putExtra("KEY_CON", con);
					startActivity(intent);
				}
				return false;
			}
		});
		// 点击搜索按钮
		findViewById(R.id.Btn_sear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String con = searchEt.getText().toString();
				Intent intent = AppIntent.getSearchResultActivity(SearchActivity.this);
				intent.putExtra("KEY_CON", con);
				startActivity(intent);
			}
		});
		findViewById(R.id.Nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
