/*
 * Takes a keyword from an edit box and opens the search results screen with it under
 * MSearchResultActivity.KEY_CON. The keyboard action and the search button run the same check and
 * launch, so a change to one usually belongs in the other. The clear button empties the box, and
 * the left nav button closes this screen.
 */
package com.ellaza.jht.app.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;

public class MSearchActivity extends BaseActivity {

	private EditText searchEt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mactivity_search);
		
		initViews();
	}
	
	private void initViews(){
		searchEt = (EditText) findViewById(R.id.EditText_search_con);
		
		findViewById(R.id.Btn_search_del).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEt.setText(null);
			}
		});
		
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires on the soft keyboard's send action, or on a hardware Enter key's down
				// event only, so one press does not search twice. event can be null for IME
				// actions, hence the null check.
				if(actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)){
					final String con = searchEt.getText().toString();
					// An empty box shows a short toast and stays on this screen; no results screen
					// is started.
					if(TextUtils.isEmpty(con)){
						Toast.makeText(mContext, "请输入检索关键字！", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = AppIntent.getMSearchResultActivity(MSearchActivity.this);
		  				intent.putExtra(MSearchResultActivity.KEY_CON, con);
		  				startActivity(intent);
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after a search is launched.
				return false;
			}
		});
		
		findViewById(R.id.Btn_sear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same empty check and launch as the keyboard path.
				final String con = searchEt.getText().toString();
				if(TextUtils.isEmpty(con)){
					Toast.makeText(mContext, "请输入检索关键字！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = AppIntent.getMSearchResultActivity(MSearchActivity.this);
	  				intent.putExtra(MSearchResultActivity.KEY_CON, con);
	  				startActivity(intent);
				}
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
