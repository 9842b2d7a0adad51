/*
 * Lists the user's orders, fetched with type 3, with pull refresh and load-more, and opens order
 * details for a tapped row. Listeners set state and call loadOrder, and doRes replaces or appends
 * rows in the adapter's shared mData and advances pgnum. The back button follows KEY_BACK_ACTION
 * from the launching intent: it either finishes normally or returns to the main screen.
 */
package com.ellaza.jht.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.adapter.MyWaitUseAdapter;
import com.ellaza.jht.app.bean.OrderBean;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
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

public class WaitUseActivity extends BaseActivity {

	/**
	 * leftNavBack reads this intent extra. BACK_TO_FINISH applies when the extra is absent, and
	 * BACK_TO_HOME returns to the main screen.
	 */
	public static String KEY_BACK_ACTION = "KEY_BACK_ACTION";
	public static int BACK_TO_HOME = 1;
	public static int BACK_TO_FINISH = 0;

	private XListView xListView;
	private MyWaitUseAdapter mAdapter;
	private List<OrderBean> mData;
	private String uid;
	/**
	 * state is 0 for the first load, 1 for refresh and 2 for load more; pgnum is the last page
	 * appended.
	 */
	private int state, pgnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen uses the activity_wait_pay layout, which must contain the R.id.xlistview
		// view.
		setContentView(R.layout.activity_wait_pay);
		initNav("待使用", 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		xListView = (XListView) findViewById(R.id.xlistview);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		mData = new ArrayList<OrderBean>();
		mAdapter = new MyWaitUseAdapter(this, mData);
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

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long item) {
				// The row id, not the position, is used as the index into mData, and negative ids
				// are skipped.
				int which = (int) item;
				if (which >= 0) {
					int pid = mData.get(which).getInid();
					int oid = mData.get(which).getId();

					Intent it = AppIntent.getOrderDetailActivity(WaitUseActivity.this);
					it.putExtra("KEY_ORDER_ID", oid);
					it.putExtra("KEY_PRO_ID", pid);
					startActivity(it);
				}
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

	@Override
	protected void leftNavBack() {
		// A value other than the two constants matches neither branch, so the back press then does
		// nothing.
		int action = getIntent().getIntExtra(KEY_BACK_ACTION, BACK_TO_FINISH);
		if (action == BACK_TO_FINISH) {
			super.leftNavBack();
		} else if (action == BACK_TO_HOME) {
			Intent it = AppIntent.getMainActivity(this);
			// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing main screen
			// instance, and finish() then closes this one.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
		}
	}

	private void loadOrder(int page) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		if (page > 1)
			params.put("pgnm", String.valueOf(page));
		params.put("uid", uid);
		params.put("type", String.valueOf(3));
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get("http://api.example/svc/reqData?action=listOrd", params, new DefaultAsyncCallback(this) {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// onComplete is not called here because doRes calls it in its finally block.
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
				// Only the first load waits one second before the request starts.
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

				// Example: tnum 25 with 10 rows held enables load-more; at 25 rows it is disabled.
				if (totalSize > mData.size())
					xListView.setPullLoadEnable(true);
				else
					xListView.setPullLoadEnable(false);

			} else {
				Toast.makeText(WaitUseActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// malformed response: the list is left unchanged
		} finally {
			onComplete(xListView, state);
		}
	}

}
