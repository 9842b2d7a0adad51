/*
 * Second step of password recovery. It collects the code the user received and forwards it, with
 * the phone from step one, to FindPwd3Activity. The back key and the nav back button both ask for
 * confirmation before leaving the flow.
 */
package com.ellaza.jht.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;

public class FindPwd2Activity extends BaseActivity {

	public static final String KEY_PHONE = "KEY_PHONE";
	public static final String KEY_ACODE = "KEY_ACODE";
	
	private EditText acodeEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd2);
		
		initNav("找回密码", 0);
		initViews();
	}
	
	private void initViews() {
		acodeEt = (EditText) findViewById(R.id.EditText_acode);
		findViewById(R.id.Btn_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// the server checks the code with the new password
				Intent intent = getIntent();
				// Reusing the incoming intent keeps KEY_PHONE in its extras, so step three
				// receives both the phone and this code in one intent.
				intent.putExtra(KEY_ACODE, acodeEt.getText().toString());
				intent.setClass(FindPwd2Activity.this, FindPwd3Activity.class);
				startActivity(intent);
				finish();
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
		// Consuming the back press keeps the activity open until the user picks 放弃 in the dialog.
		// Other keys go through the superclass as usual.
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

}
