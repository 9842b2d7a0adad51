/*
 * Lists comments for one product in a pull-to-refresh XListView, using the product id from the
 * KEY_PRO_ID extra. The first load, pull-down refresh and load-more all go through loadComment.
 * The state field tells the shared response handler whether to replace or append, and tells
 * onComplete which indicator to stop. pgnum holds the last page loaded and advances only after a
 * load-more brings items.
 */
package com.ellaza.jht.app.activity;

import android.os.Bundle;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.adapter.CommentAdapter;
import com.ellaza.jht.app.bean.CommentBean;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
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

/**
 * 商品评论
 */
public class CommentActivity extends BaseActivity {

	public static final String KEY_PRO_ID = "KEY_PRO_ID";

	private List<CommentBean> mData;
	private CommentAdapter mAdapter;

	private XListView xListView;
	private int proId;

	/**
	 * state is 0 for the first load, 1 for a refresh and 2 for load-more.
	 */
	private int pgnum, state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		initNav("评论", 0);

		initViews();
		initDatas();
	}

	private void initViews() {
		xListView = (XListView) findViewById(R.id.xlistview);
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports more comments than are loaded.
		xListView.setPullLoadEnable(false);

		mData = new ArrayList<CommentBean>();
		mAdapter = new CommentAdapter(this, mData);
		xListView.setAdapter(mAdapter);

		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				state = 1;
				pgnum = 1;
				loadComment(pgnum);
			}

			@Override
			public void onLoadMore() {
				state = 2;
				// pgnum is not changed here; it advances only when items arrive, so a failed
				// load-more retries the same page.
				loadComment(pgnum + 1);
			}
		});
	}

	private void initDatas() {
		proId = getIntent().getIntExtra(KEY_PRO_ID, 0);

		firstLoad();
	}

	private void firstLoad() {
		state = 0;
		xListView.fisrtRefresh();
		pgnum = 1;
		// Passing 0 leaves out pgnm, so the server's default page is used; pgnum is set to 1
		// regardless.
		loadComment(0);
	}

	private void loadComment(int pgnum) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", MyApp.uid);
		// Only pages after the first send pgnm.
		if (pgnum > 1) {
			params.put("pgnm", String.valueOf(pgnum));
		}
		params.put("type", "2"); //2 商品评论
		params.put("id", String.valueOf(proId)); // 商品id

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example/app/reqData?action=listComment";
		client.get(url, params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				// The indicator stops before parsing, so it ends whatever the body contains.
				onComplete(xListView, state);
				doCommentRes(s);
			}

			@Override
			public void onFail(int code, String s) {
				super.onFail(code, s);
				onComplete(xListView, state);
			}
		});
	}

	// 处理商品评论 返回
	private void doCommentRes(String s) {
		try {
			JSONObject json = new JSONObject(s);
			int code = json.getInt("code");
			// tnum is read before the code check, so a body without tnum throws and nothing is
			// updated.
			int tnum = json.getInt("tnum");
			if (code == 100) {
				JSONObject data = json.getJSONObject("data");
				if (data.has("items")) {
					String items = data.getString("items");
					Type typeOfT = new TypeToken<List<CommentBean>>() {
					}.getType();
					List<CommentBean> comments = new Gson().fromJson(items, typeOfT);
					// The first load and refresh replace the list; load-more appends and advances
					// pgnum.
					if (state != 2) {
						mData.clear();
					} else {
						pgnum++;
					}
					mData.addAll(comments);
					// Example: tnum 25 with 20 loaded turns load-more on; once the next page
					// brings the count to 25, it is turned off.
					if (tnum > mData.size()) {
						xListView.setPullLoadEnable(true);
					} else {
						xListView.setPullLoadEnable(false);
					}
				} else {
					// No items on a refresh empties the list; on load-more, the shown comments
					// stay.
					if (state != 2) {
						mData.clear();
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
