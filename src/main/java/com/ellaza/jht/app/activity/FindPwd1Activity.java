/*
 * First step of password recovery. The user enters a phone number, which is checked locally and
 * then sent to the server to request a code. On a reply code of 100, the phone is passed to
 * FindPwd2Activity under KEY_PHONE and this screen closes. Whatever the outcome, the server's msg
 * is shown as a toast.
 */
package com.ellaza.jht.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.dialog.LoadingDialog;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwd1Activity extends BaseActivity {

	private LoadingDialog mLoadingDlg;
	private EditText phoneEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd1);
		
		initNav("找回密码", 0);
		initViews();
	}
	
	private void initViews() {
		mLoadingDlg = new LoadingDialog(this);
		
		phoneEt = (EditText) findViewById(R.id.EditText_phone);
		findViewById(R.id.Btn_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = phoneEt.getText().toString();
				// The number must be exactly 11 digits starting with 1. For example, 12345678901
				// passes, while 22345678901 or a 10-digit entry is refused before any request.
				if (!phone.matches("[1][0-9]{10}")) {
					Toast.makeText(FindPwd1Activity.this, "抱歉，手机号格式不正确！", Toast.LENGTH_SHORT).show();
				} else {
					mLoadingDlg.setMessage("获取中...");
					mLoadingDlg.show();
					loadAcode(phone);
				}
			}
		});
	}
	
	private void loadAcode(final String phone) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("un", phone);
		new AsyncHttpClient().get("http://app.example/app/smsApp?action=sendCode", params, new DefaultAsyncCallback(this, mLoadingDlg) {
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					if (obj.getInt("code") == 100) {
						Intent intent = AppIntent.getFindPwd2Activity(FindPwd1Activity.this);
						intent.putExtra(FindPwd2Activity.KEY_PHONE, phone);
						startActivity(intent);
						finish();
					}
					// Runs for every parsed reply, including after finish(), so the server's msg
					// is toasted on success too. A missing code or msg field throws, and the
					// exception is only printed.
					Toast.makeText(FindPwd1Activity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
