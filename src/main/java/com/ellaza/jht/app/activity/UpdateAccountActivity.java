/*
 * Lets the user change their nickname. The stored account name (UN) and nickname (UNM) are read
 * through SharedPreferencesUtil to fill the screen. Submitting a non-blank nickname sends it to
 * addProfile together with MyApp.uid, and on code 100 the new nickname is saved locally and the
 * page closes.
 */
package com.ellaza.jht.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.dialog.LoadingDialog;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改帐户
 */
public class UpdateAccountActivity extends BaseActivity {
	private LoadingDialog mLoadingDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_account);
		
		initNav("个人设置" , 0);
		initViews();
	}
	
	private void initViews() {
		String un = SharedPreferencesUtil.read(UpdateAccountActivity.this, "UN");
		TextView unTxt = (TextView) findViewById(R.id.TextView_un);
		unTxt.setText(un);
		
		final EditText nameEt = (EditText) findViewById(R.id.EditText_uname);
		String unm = SharedPreferencesUtil.read(UpdateAccountActivity.this, "UNM");
		nameEt.setText(unm);
		
		findViewById(R.id.Btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String unm = nameEt.getText().toString();
				// Input made only of whitespace is rejected, but the untrimmed text is what gets
				// sent.
				if(unm.trim().length() == 0){
					Toast.makeText(UpdateAccountActivity.this, "抱歉，昵称格式不正确！", Toast.LENGTH_SHORT).show();
				}else{
					mLoadingDlg.setMessage("更新中...");
					mLoadingDlg.show();
					addProfile(unm);
				}
			}
		});
		
		// Created after the click listener is attached. This still works because no click can
		// arrive before onCreate returns.
		mLoadingDlg = new LoadingDialog(this);
	}
	
	private void addProfile(final String unm){
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", MyApp.uid);
		params.put("unm", unm);
		
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get(this, "http://shop.example/app/reqData?action=addProfile", params, new DefaultAsyncCallback(this, mLoadingDlg) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject json = new JSONObject(s);
					if(json.getInt("code") == 100){
						// The nickname is stored only after the server accepts it, so UNM follows
						// the server's value. The server's msg is toasted whether or not the
						// update succeeded.
						SharedPreferencesUtil.write(UpdateAccountActivity.this, "UNM", unm);
						finish();
					}
					Toast.makeText(UpdateAccountActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
