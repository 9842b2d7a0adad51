/*
 * Account management screen. It shows the stored display name, opens the personal-info and
 * password screens from two rows, and logs out. The name is read in onResume so that edits made on
 * the update screen show on return.
 */
package com.ellaza.jht.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.ellaza.jht.app.widget.KeyValueRow2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

	private TextView nameTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		initNav("账号管理", 0);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		initDatas();
	}

	private void initViews() {
		nameTxt = (TextView) findViewById(R.id.TextView_name);

		KeyValueRow2 userSetView = (KeyValueRow2) findViewById(R.id.View_userSet);
		userSetView.setImg(R.drawable.user_set);
		userSetView.setKey("个人设置");
		userSetView.setOnClickListener(this);
		KeyValueRow2 pwdEditView = (KeyValueRow2) findViewById(R.id.View_pwdEdit);
		pwdEditView.setImg(R.drawable.pwd_edit);
		pwdEditView.setKey("修改密码");
		pwdEditView.setOnClickListener(this);

		// Logout fires the server request without waiting for it and clears local user info at
		// once. It then returns to the main activity with CLEAR_TOP, so activities above that one
		// in the task are finished.
		findViewById(R.id.Btn_logout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 退出接口
				logout();
				// 清除本地信息
				SharedPreferencesUtil.clearUserInfo(AccountActivity.this);

				// 关闭所有页面
				Intent intent = AppIntent.getMainActivity(AccountActivity.this);
				// 如果activity 存在直接跳到已有的，且之上所有的activity都finish
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initDatas() {
		// Falls back to UN when UNM is null or empty; for example, UNM "" and UN "abc" shows
		// "abc".
		String un = SharedPreferencesUtil.read(this, "UN");
		String unm = SharedPreferencesUtil.read(this, "UNM");
		if (unm == null || unm.equals("")) {
			unm = un;
		}
		nameTxt.setText(unm);
	}

	@Override
	public void onClick(View v) {
		// Both rows share this listener and are told apart by view id.
		switch (v.getId()) {
		// 修改个人信息
		case R.id.View_userSet:
			Intent intent = AppIntent.getUpdateAccountActivity(this);
			startActivity(intent);
			break;
		// 修改密码
		case R.id.View_pwdEdit:
			intent = AppIntent.getUpdatePwdActivity(this);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// 退出
	private void logout() {
		// Only acode is sent, and the result is ignored on success and failure alike.
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example/app/loginApp?action=logout";
		client.get(url, params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
			}

			@Override
			public void onFail(int code, String s) {
			}

		});
	}

}
