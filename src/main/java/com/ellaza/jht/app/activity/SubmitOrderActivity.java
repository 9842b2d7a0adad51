/*
 * Confirms and pays for an order whose details arrive as intent extras. Pressing submit asks the
 * server (payOrd) for payment parameters, then builds an order string with ZfbPayUtil and runs
 * AliPay.pay on a worker thread, because that call blocks until payment ends. The result string is
 * posted back to mHandler on the main thread, which reports paid or not paid to the server through
 * payOrderCallback; a reported success opens WaitUseActivity and closes this page.
 * onActivityResult is a second route that reports a result carried in a "pay_result" extra.
 */
package com.ellaza.jht.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.dialog.LoadingDialog;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.pay.Result;
import com.ellaza.jht.app.pay.ZfbPayUtil;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确定订单页面 
 */
public class SubmitOrderActivity extends BaseActivity {

    public static final String KEY_ORDER_ID = "KEY_ORDER_ID";
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_NAME = "KEY_NAME";
    public static final String KEY_DPRI = "KEY_DPRI";
    public static final String KEY_ZPRI = "KEY_ZPRI";
    public static final String KEY_NUM = "KEY_NUM";
    
    /**
     * The what value stamped on the payment-result message.
     */
    private final int RQF_PAY = 1;
    
	private int orderId, num;
	private float dpri, zpri;
	private String uid, ti;
	
	private TextView nameTxt, dpriTxt, tpriTxt, numTxt;
	
	private LoadingDialog mLoadingDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		
		initNav("确认支付", 0);
		initViews();
		initDatas();
	}
	
	private void initViews() {
		mLoadingDlg = new LoadingDialog(this);
		
		nameTxt = (TextView) findViewById(R.id.TextView_name);
		dpriTxt = (TextView) findViewById(R.id.TextView_dpri);
		tpriTxt = (TextView) findViewById(R.id.TextView_tpri);
		numTxt = (TextView) findViewById(R.id.TextView_num);
		
		findViewById(R.id.Btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingDlg.setMessage("支付中...");
				mLoadingDlg.show();
				submitOrder(1, orderId);
			}
		});
	}
	
	private void initDatas() {
		uid = SharedPreferencesUtil.read(SubmitOrderActivity.this, "UID");
		dpri = getIntent().getFloatExtra(KEY_DPRI, 0);
		dpriTxt.setText("￥" + dpri);
		
		ti = getIntent().getStringExtra(KEY_NAME);
		nameTxt.setText(ti);
		
		// Missing extras default to a quantity of 1, prices of 0 and an order id of 0.
		num = getIntent().getIntExtra(KEY_NUM, 1);
		numTxt.setText("x" + num);
		
		zpri = getIntent().getFloatExtra(KEY_ZPRI, 0);
		tpriTxt.setText("￥" + zpri);
		
		orderId = getIntent().getIntExtra(KEY_ORDER_ID, 0);
	}

	/**
	 * 生成订单
	 */
	private void submitOrder(int type, int id){
		// Called with type 1 and the intent's order id, and zpri is sent as the amount field moy.
		// On code 100, data.pid and data.notifyurl from the reply feed the payment order. The
		// server's msg is toasted for every reply that parses.
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("type", String.valueOf(type));
		params.put("id", String.valueOf(id));
		params.put("uid", uid);
		params.put("moy", String.valueOf(zpri));
		params.put("tn","1");
		
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get("http://shop.example/app/reqData?action=payOrd", params, new DefaultAsyncCallback(SubmitOrderActivity.this, mLoadingDlg) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject json = new JSONObject(s);
					if(json.getInt("code") == 100){
						JSONObject data = json.getJSONObject("data");
						String pid = data.getString("pid");
						String notifyUrl = data.getString("notifyurl");
						
						//启动支付宝客户端
						startZfbClient(pid , notifyUrl, zpri, String.valueOf(orderId), ti, null, null);
					}
					Toast.makeText(SubmitOrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(int errorNo, String errorMsg) {
				super.onFail(errorNo, errorMsg);
			}
		});
	}
	
	private void startZfbClient(String pid, String notifyUrl, float tpri, 
			String orderNo, String proName, String con, String showUrl){
		// Built on the calling thread and declared final so the worker thread can capture it.
		final String  orderInfo = ZfbPayUtil.getOrderInfo(pid, notifyUrl, tpri,
				orderNo, proName, con, showUrl);
		
		Thread payThread = new Thread(){
			public void run() {
				AliPay alipay = new AliPay(SubmitOrderActivity.this, mHandler);
				// Runs off the main thread; the returned string travels back to mHandler as
				// msg.obj.
				String result = alipay.pay(orderInfo);
				
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			};
		};
		payThread.start();
	}
	
	/**
	 * 支付结果回调
	 */
	private void payOrderCallback(int id, int stat, float zpri){
		// Reports the outcome to the server: stat 1 for paid, 0 otherwise, together with the
		// total. Only code 100 with stat 1 leaves the page. A stat-0 report keeps the user here,
		// and a non-100 reply shows its msg.
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("id", String.valueOf(id));
		params.put("uid", uid);
		params.put("stat", String.valueOf(stat));
		params.put("zpri", String.valueOf(zpri));
		
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get("http://shop.example/app/reqData?action=payOrdCallback", params, new DefaultAsyncCallback(SubmitOrderActivity.this, mLoadingDlg) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject json = new JSONObject(s);
					if(json.getInt("code") == 100){
						if(stat == 1){
							Intent intent = AppIntent.getWaitUseActivity(SubmitOrderActivity.this);
							intent.putExtra(WaitUseActivity.KEY_BACK_ACTION, WaitUseActivity.BACK_TO_HOME);
							// With CLEAR_TOP, an existing WaitUseActivity in the task is brought
							// forward and the activities above it are closed.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					}else{
						Toast.makeText(SubmitOrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		// Runs on the main thread, and every message it receives is parsed as a payment result
		// string. Only a resultCode of "9000" is reported as paid; any other value, including a
		// missing one, reports stat 0. resultStatus is toasted in both cases.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			Result result = new Result((String) msg.obj);
			result.parseResult();
			if ("9000".equals(result.resultCode)) {
				payOrderCallback(orderId, 1, zpri);
			}else{
				payOrderCallback(orderId, 0, zpri);
			}
			
			Toast.makeText(SubmitOrderActivity.this, result.resultStatus, Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data intent is ignored. A pay_result other than success, fail or cancel
		// shows an empty toast and reports nothing.
		if( data != null ){
			String msg = "";
			String payresult = data.getExtras().getString("pay_result");
			if(payresult.equalsIgnoreCase("success")){
				msg = "支付成功！";
				payOrderCallback(orderId, 1, zpri);
			}else if(payresult.equalsIgnoreCase("fail")){
				msg = "支付失败！";
				payOrderCallback(orderId, 0, zpri);
			}else if (payresult.equalsIgnoreCase("cancel")){
				msg = "用户取消了支付";
				payOrderCallback(orderId, 0, zpri);
			}
			
			Toast.makeText(SubmitOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
}
