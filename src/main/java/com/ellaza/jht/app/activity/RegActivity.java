/*
 * Registers a new account with a phone number, an SMS code and a password. The code button checks
 * the phone format, disables itself and starts a 60-step countdown driven by acodeHandler messages
 * while loadAcode requests the SMS. The register button validates all three fields, then reg posts
 * them and doRegRes handles the reply. The countdown state lives in acodeIndex, and onDestroy
 * removes pending messages so the handler stops updating the button once the screen is gone.
 * Pressing back asks for confirmation before leaving.
 */
package com.ellaza.jht.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

/**
 * 注册Activity
 */
@SuppressLint("HandlerLeak")
public class RegActivity extends BaseActivity {
	private EditText phoneEt;// 手机号
	private EditText acodeEt;// 验证码
	private EditText pwdEt;// 密码
	private TextView acodeBtn;// 获取验证码按钮
	private TextView regBtn;// 注册
	private LoadingDialog mLodingDlg;
	private AsyncHttpClient mHttpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		initNav("我的", 0);
		initViews();
	}

	private void initViews() {
		mHttpClient = new AsyncHttpClient();
		mLodingDlg = new LoadingDialog(this);
		phoneEt = (EditText) findViewById(R.id.EditText_phone);
		acodeEt = (EditText) findViewById(R.id.EditText_acode);
		pwdEt = (EditText) findViewById(R.id.EditText_pwd);
		acodeBtn = (TextView) findViewById(R.id.Btn_acode);
		acodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = phoneEt.getText().toString();
				// Accepts exactly 11 digits, the first being 1; anything else, including spaces or
				// a leading plus, is rejected.
				if (!phone.matches("[1][0-9]{10}")) {
					Toast.makeText(RegActivity.this, "抱歉，手机号格式不正确！", Toast.LENGTH_SHORT).show();
				} else {
					// The countdown starts before the request is sent and runs whatever the
					// request's outcome.
					startAcodeAnim();
					loadAcode(phone);
					//关闭软键盘
					collapseSoftInputMethod(phoneEt);
					collapseSoftInputMethod(pwdEt);
					collapseSoftInputMethod(acodeEt);
				}
			}
		});
		regBtn = (TextView) findViewById(R.id.Btn_reg);
		regBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = phoneEt.getText().toString();
				String pwd = pwdEt.getText().toString();
				String acode = acodeEt.getText().toString();
				// Checks the phone first, then a 6-digit code, then a password of at least 6
				// characters; only the first failure is reported.
				if (!phone.matches("[1][0-9]{10}")) {
					Toast.makeText(RegActivity.this, "抱歉，手机号格式不正确！", Toast.LENGTH_SHORT).show();
				} else if (!acode.matches("[0-9]{6}")) {
					Toast.makeText(RegActivity.this, "抱歉，验证码格式不正确！", Toast.LENGTH_SHORT).show();
				} else if (pwd.length() < 6) {
					Toast.makeText(RegActivity.this, "抱歉，密码不应小于6位！", Toast.LENGTH_SHORT).show();
				} else {
					mLodingDlg.setMessage("注册中...");
					mLodingDlg.show();
					// 开始注册
					reg(phone, acode, pwd);
					//关闭软键盘
					collapseSoftInputMethod(phoneEt);
					collapseSoftInputMethod(pwdEt);
					collapseSoftInputMethod(acodeEt);
				}
			}
		});
	}

	private void loadAcode(String phone) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("un", phone);
		params.put("type", "1");
		String url = "http://shop.example/app/smsApp?action=sendCode";
		// Unlike reg, no loading dialog is passed here.
		mHttpClient.get(url, params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject json = new JSONObject(s);
					// The code value is read but not kept; a reply without it throws
					// JSONException, and the toast is skipped.
					json.getInt("code");
					Toast.makeText(RegActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void reg(String phone, String acode, String pwd) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("un", phone);
		params.put("mcode", acode);
		params.put("pwd", pwd);
		String url = "http://shop.example/app/loginApp?action=reg";
		mHttpClient.post(url, params, new DefaultAsyncCallback(this, mLodingDlg) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				doRegRes(s);
			}
		});
	}

	/**
	 * 处理注册结果
	 */
	private void doRegRes(String s) {
		try {
			JSONObject json = new JSONObject(s);
			int code = json.getInt("code");
			if (code == 100) {
				// On code 100 the login screen is started with FLAG_ACTIVITY_CLEAR_TOP and this
				// screen finishes. The server msg is toasted on every parsed reply.
				Intent intent = AppIntent.getLoginActivity(this);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			Toast.makeText(RegActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private int acodeIndex;
	/**
	 * Each tick shows the current count, decrements it, and schedules the next tick one second
	 * later while the count stays positive. Starting from 60, the counts 60 down to 2 each stay
	 * visible for about a second. When 1 is shown the count drops to 0, and the label and enabled
	 * state are restored in the same tick.
	 */
	private Handler acodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			acodeBtn.setText("正在获取（" + acodeIndex + "）");
			acodeIndex--;
			if (acodeIndex > 0) {
				acodeHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				acodeBtn.setText("获取验证码");
				acodeBtn.setEnabled(true);
			}
		}
	};

	private void startAcodeAnim() {
		// Resets the count to 60 so every run starts fresh. The first tick arrives after one
		// second, so the button keeps its old label until then.
		acodeIndex = 60;
		acodeBtn.setEnabled(false);
		acodeHandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		acodeHandler.removeMessages(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// A back key press is consumed and opens a confirm dialog; the screen closes only through
		// the dialog's positive button. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			new AlertDialog.Builder(this).setTitle("提醒").setMessage("您确定要放弃注册吗？").setPositiveButton("放弃", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					finish();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			}).show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
