/*
 * Final step of password recovery. It takes a new password, checks its length, and posts it
 * together with the phone and code carried in the intent from the two earlier steps. A reply code
 * of 100 returns the user to the login screen and closes this one, and the server's msg is toasted
 * either way. Leaving early by the back key or the nav button needs confirmation, as in the
 * previous step.
 */
package com.ellaza.jht.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class FindPwd3Activity extends BaseActivity {

	private LoadingDialog mLoadingDlg;
	private EditText pwdEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd3);
		
		initNav("找回密码", 0);
		initViews();
	}
	
	private void initViews() {
		mLoadingDlg = new LoadingDialog(this);
		
		pwdEt = (EditText) findViewById(R.id.EditText_pwd);
		findViewById(R.id.Btn_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// KEY_PHONE is present because FindPwd2Activity forwarded its own incoming intent
				// here.
				String phone = getIntent().getStringExtra(FindPwd2Activity.KEY_PHONE);
				String pwd = pwdEt.getText().toString();
				// Only the length is checked: six or more characters pass. For example, abc12 (5
				// characters) is refused with a toast and nothing is sent.
				if (pwd.length() < 6) {
					Toast.makeText(FindPwd3Activity.this, "抱歉，密码不应小于6位！", Toast.LENGTH_SHORT).show();
				} else {
					mLoadingDlg.setMessage("修改中...");
					rePwd(phone, pwd);
				}
			}
		});
	}
	
	@Override
	protected void leftNavBack() {
		confirmFinish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsummed = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			confirmFinish();
			isConsummed = true;
		} else {
			isConsummed= super.onKeyDown( keyCode, event );
		}
		return isConsummed;
	}
	
	private void confirmFinish() {
		new AlertDialog.Builder(this)
			.setTitle("提醒")
			.setMessage("您确定要放弃操作吗？")
			.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
	}
	
	/**
	 * 找回密码-3.修改密码
	 * @param phone 手机号
	 * @param pwd 密码
	 */
	private void rePwd(String phone, String pwd) {
		RequestParams params = new RequestParams();
        params.put("acode", "1");
        params.put("un", phone);
        params.put("pwd", pwd);
        // mcode is the code typed in step two, read from the same forwarded intent.
        params.put("mcode", getIntent().getStringExtra(FindPwd2Activity.KEY_ACODE));
        new AsyncHttpClient().post("http://app.example/app/loginApp?action=rePwd", params, new DefaultAsyncCallback(this, mLoadingDlg) {
        	@Override
        	public void onSuccess(String content) {
        		super.onSuccess(content);
        		try {
        			JSONObject obj = new JSONObject(content);
        			if (obj.getInt("code") == 100) {
        				Intent intent = AppIntent.getLoginActivity(FindPwd3Activity.this);
    					// CLEAR_TOP removes any activities above an existing login instance in the
    					// task, so the recovery screens do not stay stacked under it.
    					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(intent);
    					finish();
        			}
        			// Shown for every parsed reply, so the user sees the server's message whether
        			// or not the reset went through.
        			Toast.makeText(FindPwd3Activity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
        		} catch(JSONException e) {
        			e.printStackTrace();
        		}
        	}
        });
	}

}
