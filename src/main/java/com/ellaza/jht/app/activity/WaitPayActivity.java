/*
 * Lists the user's orders, fetched with type 2, with paging, order details, payment and
 * cancellation. Loading follows a state/pgnum pattern: callers set state, loadOrder sends the
 * request, and doRes replaces or appends rows in mData, which the adapter reads directly.
 * Cancelling first runs submitCalOrder for confirmation, then calOrd, which removes the order
 * locally on success. The list is fetched only in onCreate, so it is not reloaded when the screen
 * resumes.
 */
package com.ellaza.jht.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.adapter.MyWaitPayAdapter;
import com.ellaza.jht.app.bean.OrderBean;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.dialog.LoadingDialog;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.NumUtil;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.ellaza.jht.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitPayActivity extends BaseActivity {

	private XListView xListView;
	private MyWaitPayAdapter mAdapter;
	private List<OrderBean> mData;
	private String uid;
	/**
	 * This dialog is shown before cancel requests and handed to their callback; list loads do not
	 * use it.
	 */
	private LoadingDialog mLoadingDlg;
	/**
	 * state is 0 for the first load, 1 for refresh and 2 for load more, and doRes reads it; pgnum
	 * is the last page appended.
	 */
	private int state, pgnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_pay);
		initNav("待付款", 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		mLoadingDlg = new LoadingDialog(this);
		xListView = (XListView) findViewById(R.id.xlistview);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		mData = new ArrayList<OrderBean>();
		mAdapter = new MyWaitPayAdapter(this, mData);
		xListView.setAdapter(mAdapter);

		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				state = 1;
				pgnum = 1;
				loadOrder(pgnum);
			}

			@Override
			public void onLoadMore() {
				state = 2;
				// pgnum is raised only in doRes after a successful reply, so a failed load-more
				// retries the same page.
				loadOrder(pgnum + 1);
			}
		});

		mAdapter.setOnWaitPayListener(new MyWaitPayAdapter.OnWaitPayListener() {

			@Override
			public void onItem(int item) {
				// Negative indexes are ignored; a valid row opens the detail screen with the order
				// id and its getInid value.
				if (item >= 0) {
					int pid = mData.get(item).getInid();
					int oid = mData.get(item).getId();

					Intent it = AppIntent.getOrderDetailActivity(WaitPayActivity.this);
					it.putExtra("KEY_ORDER_ID", oid);
					it.putExtra("KEY_PRO_ID", pid);
					startActivity(it);
				}
			}

			@Override
			public void onPay(int item) {
				// 提交支付
				OrderBean ord = mData.get(item);
				int orderId = ord.getId();
				// Quantity, title, unit price, getInid value and order id go to the submit screen
				// so that payment continues for this existing order.
				Intent it = AppIntent.getSubmitOrderActivity(WaitPayActivity.this);
				it.putExtra("KEY_NUM", ord.getNum());
				it.putExtra("KEY_NAME", ord.getTi());
				it.putExtra("KEY_DPRI", ord.getFpri());
				it.putExtra("KEY_ID", ord.getInid());
				it.putExtra("KEY_ORDER_ID", orderId);
				// The total is unit price times quantity, so fpri 12.5 and num 3 give 37.5 before
				// NumUtil.getFloat.
				it.putExtra("KEY_ZPRI", NumUtil.getFloat(ord.getFpri() * ord.getNum()));// 待付总价
				startActivity(it);
			}

			@Override
			public void onDel(int item) {
				// Only the order id is passed on, and calOrd later matches by id instead of row
				// position.
				submitCalOrder(mData.get(item).getId());
			}
		});
	}

	private void initDatas() {
		uid = SharedPreferencesUtil.read(this, "UID");
		firstLoad();
	}

	private void firstLoad() {
		state = 0;
		xListView.fisrtRefresh();
		pgnum = 1;
		loadOrder(pgnum);
	}

	private void loadOrder(int page) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		// Page 1 is requested without pgnm.
		if (page > 1)
			params.put("pgnm", String.valueOf(page));
		params.put("uid", uid);
		params.put("type", String.valueOf(2));
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get("http://api.example/svc/reqData?action=listOrd", params, new DefaultAsyncCallback(this) {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Unlike onFail, this does not call onComplete; doRes calls it in its finally
				// block for every outcome.
				doRes(content);
			}

			@Override
			public void onFail(int errorNo, String strMsg) {
				super.onFail(errorNo, strMsg);
				onComplete(xListView, state);
			}

			@Override
			public void sendStartMessage() {
				super.sendStartMessage();
				// Only the first load pauses one second before the request starts.
				if (state == 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		});

	}

	private void doRes(String content) {

		try {
			JSONObject obj = new JSONObject(content);
			int code = obj.getInt("code");
			if (code == 100) {
				int totalSize = obj.getInt("tnum");
				obj = new JSONObject(obj.getString("data"));
				String proStr = obj.getString("items");
				Gson gson = new Gson();
				Type type = new TypeToken<List<OrderBean>>() {
				}.getType();
				List<OrderBean> pro = gson.fromJson(proStr, type);

				// Load-more appends and advances pgnum; the first load and refresh replace the
				// list with page 1.
				if (state == 2) {
					pgnum++;
				} else {
					mData.clear();
				}
				mData.addAll(pro);

				if (mData.size() > 0)
					mAdapter.setEmpty(false);
				else
					mAdapter.setEmpty(true);
				mAdapter.notifyDataSetChanged();

				// Example: tnum 25 with 20 rows enables load-more; at 25 rows it is disabled.
				if (totalSize > mData.size())
					xListView.setPullLoadEnable(true);
				else
					xListView.setPullLoadEnable(false);

			} else {
				Toast.makeText(WaitPayActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// malformed response: the list is left unchanged
		} finally {
			onComplete(xListView, state);
		}
	}

	private void calOrd(final int id) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", uid);
		params.put("id", String.valueOf(id));
		AsyncHttpClient mClient = new AsyncHttpClient();
		// mLoadingDlg, already shown by submitCalOrder, is handed to this callback.
		mClient.get("http://api.example/svc/reqData?action=calOrd", params, new DefaultAsyncCallback(this, mLoadingDlg) {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					int code = obj.getInt("code");
					if (code == 100) {
						// the list may have been reloaded since the tap, so the order is found by id
						for (int k = 0; k < mData.size(); k++) {
							if (mData.get(k).getId() == id) {
								mData.remove(k);
								break;
							}
						}
						mAdapter.notifyDataSetChanged();
					}
					// The server message is shown whatever the code, so a refused cancel still
					// gives feedback while the list stays unchanged.
					Toast.makeText(WaitPayActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void submitCalOrder(final int id) {
		// The negative button has no listener, so it only closes the dialog; the cancel request is
		// sent only after confirming.
		new AlertDialog.Builder(this).setTitle("提醒").setMessage("确定取消本次账单？").setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mLoadingDlg.setMessage("取消中...");
						mLoadingDlg.show();
						calOrd(id);
					}
				}).show();
	}

}
