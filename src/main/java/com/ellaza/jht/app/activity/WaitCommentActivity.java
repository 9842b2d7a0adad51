/*
 * Shows a pageable list of the user's orders, fetched from the order-list endpoint with type 4,
 * and opens the comment screen for a tapped order. A load starts on every onResume, on
 * pull-to-refresh and on load-more. Each of these sets state before calling loadOrder, and doRes
 * reads state when the reply arrives to decide whether to replace or append rows and whether to
 * advance pgnum. The adapter holds the same mData list, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.ellaza.jht.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.adapter.MyWaitCommentAdapter;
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

public class WaitCommentActivity extends BaseActivity {

	private XListView xListView;
	private MyWaitCommentAdapter mAdapter;
	private List<OrderBean> mData;
	private String uid;
	/**
	 * state records which load is in flight (0 first load, 1 pull refresh, 2 load more), and pgnum
	 * is the last page that was appended successfully.
	 */
	private int state, pgnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_comment);
		initNav("待评价", 0);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here instead of in onCreate fetches the list again each time the screen returns
		// to the foreground, for example after the comment screen closes.
		initDatas();
	}

	private void initViews() {
		xListView = (XListView) findViewById(R.id.xlistview);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		mData = new ArrayList<OrderBean>();
		mAdapter = new MyWaitCommentAdapter(this, mData);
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
				// pgnum is not raised here; doRes raises it only after a successful reply, so a
				// failed load-more asks for the same page next time.
				loadOrder(pgnum + 1);
			}
		});

		mAdapter.setOnWaitCommentListener(new MyWaitCommentAdapter.OnWaitCommentListener() {

			// The row and its comment button both open the comment screen with the same OrderBean.
			@Override
			public void onItem(int item) {
				Intent it = AppIntent.getPubCommentActivity(WaitCommentActivity.this);
				it.putExtra("KEY_ORDER", mData.get(item));
				startActivity(it);
			}

			@Override
			public void onComment(int item) {
				Intent it = AppIntent.getPubCommentActivity(WaitCommentActivity.this);
				it.putExtra("KEY_ORDER", mData.get(item));
				startActivity(it);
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
		params.put("type", String.valueOf(4));
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get("http://api.example/svc/reqData?action=listOrd", params, new DefaultAsyncCallback(this) {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				onComplete(xListView, state);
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

				// With state 2 the rows are appended and pgnum moves to the requested page; any
				// other state replaces the list with page 1.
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

				// Example: tnum 25 with 10 rows held enables load-more; once all 25 are held, it
				// is disabled.
				if (totalSize > mData.size())
					xListView.setPullLoadEnable(true);
				else
					xListView.setPullLoadEnable(false);

			} else {
				Toast.makeText(WaitCommentActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// malformed response: the list is left unchanged
		} finally {
			onComplete(xListView, state);
		}
	}

}
