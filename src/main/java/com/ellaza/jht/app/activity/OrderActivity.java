/*
 * Shows an order form for one product whose name, unit price and id come from the launching
 * intent, lets the user pick a quantity from 1 to 99, and sends the order to the server. Each
 * onResume reads the stored session to pick a mode: order at once, log in with an SMS code first,
 * or bind a phone number first. The submit button goes through login or bindTel, and their success
 * handlers store the returned credentials and then call addOrder, so addOrder runs only once
 * MyApp.uid has been set. The SMS code button starts a 60-step countdown driven by delayed Handler
 * messages, which onDestroy clears.
 */
package com.ellaza.jht.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.dialog.LoadingDialog;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.NumUtil;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明: 提交订单
 */
@SuppressLint("HandlerLeak")
public class OrderActivity extends BaseActivity {

	/**
	 * One dialog is shared by every request: the submit button shows it, and the failure paths
	 * dismiss it or it is passed to a callback.
	 */
	private LoadingDialog mLoadingDlg;
	
	//访问网络对象
	private AsyncHttpClient mAsyncHttpClient;
	
	/**
	 * Intent extra keys the caller sets; a missing one falls back to 0, 0.0f or null when read in
	 * initDatas.
	 */
	public static final String KEY_NAME = "KEY_NAME";
	public static final String KEY_DPRI = "KEY_DPRI";
	public static final String KEY_ID = "KEY_ID";
	
	private String ti;
	private float dpri;
	
	private View contanierPhone;
	private View contanierLogin;
	private TextView unTxt;
	private TextView nameTxt;
	private TextView dpriTxt;
	private TextView tpriTxt;
	private TextView submitBtn;
	
	/**
	 * Starts at 0, becomes 1 on the first initDatas, and the add and reduce buttons then keep it
	 * within 1..99.
	 */
	private int num;
	/**
	 * Derived total, recomputed in updateViews and sent as-is by addOrder.
	 */
	private float zpri;
	private int proId;
	
	/**
	 * Re-read from preferences on every resume; login sends it to the server.
	 */
	private int loginType;
	/**
	 * Set only when sendCode answers code 100, so submitting uses the number that last received a
	 * code; the tel inside initDatas is a separate local and does not touch this field.
	 */
	private String tel;
	
	private EditText phoneEt;
	private EditText acodeEt;
	private TextView acodeBtn;
	private EditText numEt;
	
	/**
	 * Countdown steps left before the code button is enabled again.
	 */
	private int acodeIndex;
	
	private View loginView;
	private TextView loginBtn;
	
	private TextView tipTxt;
	
	// 0: order directly, 1: log in with SMS code, 2: bind phone number
	private int action;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initNav("提交订单", 0);
		initViews();
		mAsyncHttpClient= new AsyncHttpClient();
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initDatas();
	}
	
	private void initViews(){
		
		mLoadingDlg = new LoadingDialog(this);
		
		
		contanierLogin = findViewById(R.id.containerLogin);
		contanierPhone = findViewById(R.id.contanierPhone);
		loginView = findViewById(R.id.View_login);
		tipTxt = (TextView) findViewById(R.id.TextView_tip);
		unTxt = (TextView) findViewById(R.id.TextView_phone);
		nameTxt = (TextView) findViewById(R.id.TextView_name);
		dpriTxt = (TextView) findViewById(R.id.TextView_dpri);
		tpriTxt = (TextView) findViewById(R.id.TextView_tpri);
		
		numEt = (EditText) findViewById(R.id.EditText_count);
		
		findViewById(R.id.Btn_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (num<99) {
					num++;
					updateViews();
				}
			}
		});
		
		findViewById(R.id.Btn_reduce).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (num>1){
					num--;
					updateViews();
				}
				
			}
		});
		
		submitBtn = (TextView) findViewById(R.id.Btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mLoadingDlg.setMessage("提交订单....");
				// Mode 0 needs no code, so the order is sent at once.
				if(action == 0){
					mLoadingDlg.show();
					addOrder();
				}else {
					String acode = acodeEt.getText().toString();
					// The code must be exactly six digits; anything else stops here and the dialog
					// is never shown.
					if (!acode.matches("[0-9]{6}")) {
						Toast.makeText(OrderActivity.this, "抱歉，验证码格式不正确！", Toast.LENGTH_SHORT).show();
					}else {
						// the server checks the code
						mLoadingDlg.show();
						if (action == 1) login(tel, acode);
						else {
							// Binding pairs the stored user name with the number the code was sent
							// to.
							String un = SharedPreferencesUtil.read(OrderActivity.this, "UN");
							bindTel(un, tel, acode);
						}
					}
				}
				
			}
		});
		
		phoneEt = (EditText) findViewById(R.id.EditText_phone);
		acodeEt = (EditText) findViewById(R.id.EditText_acode);
		acodeBtn = (TextView) findViewById(R.id.Btn_acode);
		acodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = phoneEt.getText().toString();
				// Accepts 11 digits starting with 1, e.g. 13800000000 passes but 23800000000 or a
				// 10-digit number fails.
				if (!phone.matches("[1][0-9]{10}")) {
					Toast.makeText(OrderActivity.this, "抱歉，手机号格式不正确！", Toast.LENGTH_SHORT).show();
				}else {
					// The countdown starts before the request, so the button stays disabled even
					// if sending fails.
					startAcodeAnim();
					loadAcode(phone);
					collapseSoftInputMethod(phoneEt);
					collapseSoftInputMethod(acodeEt);
				}
			}
		});
		
		loginBtn = (TextView) findViewById(R.id.Btn_login);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = AppIntent.getLoginActivity(OrderActivity.this);
				startActivity(intent);
				
			}
		});
		
		// Switches to bind mode without re-checking the session; the next onResume works out
		// action again.
		findViewById(R.id.btn_bindle_phone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contanierPhone.setVisibility(View.GONE);
				contanierLogin.setVisibility(View.VISIBLE);
				tipTxt.setText("绑定您的手机号");
				loginView.setVisibility(View.GONE);
				action = 2;
			}
		});
	}
	
	private void initDatas(){
		String tel = SharedPreferencesUtil.read(this, "TEL");
		loginType  = SharedPreferencesUtil.readInt(this, "LOGIN_TYPE", 0);
		
		proId = getIntent().getIntExtra(KEY_ID, 0);
		
		// Examples: uid null and loginType 0 gives 1; uid set, loginType 2 and no stored TEL gives
		// 2; uid set and loginType 0 gives 0 even without TEL.
		if (MyApp.uid == null || (loginType != 0 && tel == null)) {
			if (loginType == 0) {
				action = 1;
			}else {
				action = 2;
			}
		}else {
			action = 0;
		}
		
		if (action != 0){
			
			contanierPhone.setVisibility(View.GONE);
			contanierLogin.setVisibility(View.VISIBLE);
			if (action == 1) {
				tipTxt.setText("免登录直接购买");
				loginView.setVisibility(View.VISIBLE);
			}else {
				tipTxt.setText("绑定您的手机号");
				loginView.setVisibility(View.GONE);
			}
		}
		else {
			contanierPhone.setVisibility(View.VISIBLE);
			contanierLogin.setVisibility(View.GONE);
			unTxt.setText(tel);
			tipTxt.setText("您的手机号");
			loginView.setVisibility(View.GONE);
			
		}
		
		
		// Extras are re-read on every resume, so the price and name always follow the current
		// intent.
		dpri = getIntent().getFloatExtra(KEY_DPRI, 0.0f);
		dpriTxt.setText("￥"+dpri);
		
		ti = getIntent().getStringExtra(KEY_NAME);
		nameTxt.setText(ti);
		
		// the quantity picked stays when the user comes back
		if (num == 0) {
			num = 1;
		}
		updateViews();
		
		
	}
	
	private void updateViews(){
		// Example: dpri 12.5 and num 3 give 37.5, which then goes through NumUtil.getFloat before
		// it is shown or sent.
		zpri = dpri*num;
		zpri = NumUtil.getFloat(zpri);
		tpriTxt.setText("￥"+zpri);
		// The field only displays num; nothing reads typed edits back, so only the two buttons
		// change the quantity.
		numEt.setText(String.valueOf(num));
		
	}
	
	private void startAcodeAnim(){
		// The first tick comes 1 s after the click.
		acodeIndex = 60;
		acodeBtn.setEnabled(false);
		acodeHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	private Handler acodeHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Trace: the ticks show 60, 59 … 2; on the tick that shows 1 the count drops to 0 and
			// the reset label replaces it at once, about 60 s after the click.
			acodeBtn.setText("正在获取（"+acodeIndex+"）");
			
			--acodeIndex;
			if (acodeIndex > 0) {
				acodeHandler.sendEmptyMessageDelayed(0, 1000);
			}else {
				acodeBtn.setText("获取验证码");
				acodeBtn.setEnabled(true);
			}
			
			
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the handler does not update views after the activity is gone.
		acodeHandler.removeMessages(0);
	}
	
	private void loadAcode(final String phone){
		
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("un",phone);
		mAsyncHttpClient.get(this, "http://api.example/shop/smsApp?action=sendCode", params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject json = new JSONObject(s);
					// Only code 100 records the number; the server message is shown as a toast
					// either way.
					if (json.getInt("code") == 100) {
						tel = phone;
					}
					Toast.makeText(OrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void login(String tel, String mcode){
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("un",tel);
		params.put("mcode",mcode);
		params.put("loginType",String.valueOf(loginType));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// This request uses its own client instance, not mAsyncHttpClient.
		httpClient.post(this, "http://api.example/shop/loginApp?action=login", params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				doLoginRes(s);
			}
			
			@Override
			public void onFail(int statusCode, String error) {
				super.onFail(statusCode, error);
				// The plain callback here does not get the dialog, so failure must dismiss it
				// directly.
				mLoadingDlg.dismiss();
			}
		});
	}
	
	private void bindTel(String un, String tel, String mcode){
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("un",un);
		params.put("telephone", tel);
		params.put("mcode", mcode);
		
		mAsyncHttpClient.get(this, "http://api.example/shop/loginApp?action=bindTele", params, new DefaultAsyncCallback(this,mLoadingDlg){
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				doBindLoginRes(s);
			}
			
			@Override
			public void onFail(int statusCode, String error) {
				super.onFail(statusCode, error);
				
				mLoadingDlg.dismiss();
				
			}
			
		});
	}
	
	/**
	 * Expects code plus a nested data object holding uid, un and pwd, with telephone optional; a
	 * missing required field throws and dismisses the dialog.
	 */
	private void doLoginRes(String s){
		try {
			JSONObject json = new JSONObject(s);
			if (json.getInt("code") == 100) {
				
				JSONObject data = json.getJSONObject("data");
				MyApp.uid = data.getString("uid");
				String un = data.getString("un");
				String pwd = data.getString("pwd");
				SharedPreferencesUtil.write(this, "UID", MyApp.uid);
				SharedPreferencesUtil.write(this, "UN", un);
				SharedPreferencesUtil.write(this, "PWD", pwd);
				if (data.has("telephone")) {
					String tel = data.getString("telephone");
					SharedPreferencesUtil.write(this, "TEL", tel);
				}
				
				// The dialog stays up so one spinner covers both login and ordering.
				addOrder();
			}
			else {
				mLoadingDlg.dismiss();
				Toast.makeText(OrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			mLoadingDlg.dismiss();
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike doLoginRes, this reads uid, un, pwd and telephone straight from the top-level object.
	 */
	private void doBindLoginRes(String s){
		try {
			JSONObject data = new JSONObject(s);
			if (data.getInt("code") == 100) {
				
				MyApp.uid = data.getString("uid");
				String un = data.getString("un");
				String pwd = data.getString("pwd");
				SharedPreferencesUtil.write(this, "UID", MyApp.uid);
				SharedPreferencesUtil.write(this, "UN", un);
				SharedPreferencesUtil.write(this, "PWD", pwd);
				if (data.has("telephone")) {
					String tel = data.getString("telephone");
					SharedPreferencesUtil.write(this, "TEL", tel);
				}
				
				// Same chaining as login: the stored uid feeds addOrder's uid parameter.
				addOrder();
			}
			else {
				mLoadingDlg.dismiss();
				Toast.makeText(OrderActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends product id, total, quantity and uid; on code 100 it opens the next screen with the new
	 * order id, and the server message is shown whether or not it succeeded.
	 */
	private void addOrder(){
		RequestParams params = new RequestParams();
		params.put("acode","1");
		params.put("id",String.valueOf(proId));
		params.put("zpri",String.valueOf(zpri));
		params.put("num",String.valueOf(num));
		params.put("uid",MyApp.uid);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://api.example/shop/reqData?action=addOrd",params,new DefaultAsyncCallback(this,mLoadingDlg) {
			
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				
				try {
					JSONObject json = new JSONObject(s);
					if (json.getInt("code") == 100) {
						int orderId = json.getInt("id");
						// Carries all order values forward, so the next screen does not need to
						// recompute the total or reload the product.
						Intent intent = AppIntent.getSubmitOrderActivity(OrderActivity.this);
						intent.putExtra("KEY_NUM", num);
						intent.putExtra("KEY_NAME", ti);
						intent.putExtra("KEY_DPRI", dpri);
						intent.putExtra("KEY_ID", proId);
						intent.putExtra("KEY_ORDER_ID", orderId);
						intent.putExtra("KEY_ZPRI", zpri);
						
						startActivity(intent);
					}
					Toast.makeText(OrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				
			}
		});
	}

}
