/*
 * Password change screen. onResume refreshes the displayed name each time the screen becomes
 * visible, preferring the nickname UNM and falling back to the account name UN. The button
 * requires a non-empty first field and matching entries in both fields before POSTing them as pwd
 * and repwd with MyApp.uid. On code 100 the page closes, and the server's msg is toasted either
 * way.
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
 * 修改密码
 */
public class UpdatePwdActivity extends BaseActivity {
	private TextView nameTxt;
	
	private LoadingDialog mLoadingDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		
		initNav("修改密码", 0);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Done here rather than in onCreate so that a nickname changed on another screen shows
		// when the user returns.
		initDatas();
	}
	
	private void initViews() {
		mLoadingDlg = new LoadingDialog(this);
		
		nameTxt = (TextView) findViewById(R.id.TextView_name);
		
		final EditText oldEt = (EditText) findViewById(R.id.EditText_oldPwd);
		final EditText newEt = (EditText) findViewById(R.id.EditText_newPwd);
		
		findViewById(R.id.Btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd1 = oldEt.getText().toString();
				String pwd2 = newEt.getText().toString();
				// Only the first field is checked for emptiness; an empty second field then fails
				// the equality check below.
				if(pwd1.length() == 0){
					Toast.makeText(UpdatePwdActivity.this, "抱歉，密码格式不正确！", Toast.LENGTH_SHORT).show();
				}else{
					if(!pwd1.equals(pwd2)){
						Toast.makeText(UpdatePwdActivity.this, "抱歉，两次密码不一致！", Toast.LENGTH_SHORT).show();
					}else{
						mLoadingDlg.setMessage("更新中...");
						mLoadingDlg.show();
						updatePwd(pwd1, pwd2);
					}
				}
			}
		});
	}
	
	private void initDatas() {
		String un = SharedPreferencesUtil.read(UpdatePwdActivity.this, "UN");
		String unm = SharedPreferencesUtil.read(UpdatePwdActivity.this, "UNM");
		// A null or empty nickname falls back to the account name UN.
		if(unm == null || unm.equals("")){
			unm = un;
		}
		nameTxt.setText(unm);
	}
	
	private void updatePwd(String pwd, String rePwd){
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", MyApp.uid);
		params.put("pwd", pwd);
		params.put("repwd", rePwd);
		
		AsyncHttpClient mClient = new AsyncHttpClient();
		// Sent as POST, with the loading dialog handed to DefaultAsyncCallback.
		mClient.post("http://shop.example/app/loginApp?action=pwd", params, new DefaultAsyncCallback(UpdatePwdActivity.this, mLoadingDlg) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject json = new JSONObject(s);
					if(json.getInt("code") == 100){
						finish();
					}
					Toast.makeText(UpdatePwdActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
