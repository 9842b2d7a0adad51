/*
 * Shows the user's favorite products as a paged pull-to-refresh list whose rows open product
 * detail or can be deleted. Once the activity exists, the list is wired and page 1 is requested.
 * Refresh asks for page 1 and load-more asks for pgnum + 1, both with acode 1. doRes reads the
 * total count from the top level of the response, replaces or extends mData (the list shared with
 * the adapter), and turns load-more on or off. Deletion goes through a confirmation dialog and
 * removes the row only when the server answers code 100.
 */
package com.ellaza.jht.app.fragment.favorite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.bean.FavProductBean;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.dialog.LoadingDialog;
import com.ellaza.jht.app.fragment.BaseFragment;
import com.ellaza.jht.app.merchant.adapter.FavoriteProductAdapter;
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

public class FavoriteProductFragment extends BaseFragment {

	private int state;// 状态：0 首次加载，1 刷新，2 加载更多
	/**
	 * The last page that loaded successfully. Load-more requests pgnum + 1, and doRes raises pgnum
	 * only after that page arrives, so a failed attempt is retried with the same number.
	 */
	private int pgnum;// 页数
	/**
	 * Given to the adapter in initViews and afterwards changed only in place with clear, addAll
	 * and remove, each followed by notifyDataSetChanged.
	 */
	private List<FavProductBean> mData;// 全部商品
	private FavoriteProductAdapter mAdapter;
	private LoadingDialog mLoadingDlg;
	private XListView xListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_favorite_product, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initDatas();
	}

	private void initViews() {
		mLoadingDlg = new LoadingDialog(mContext);
		xListView = (XListView) findViewById(R.id.xlistview);
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until doRes finds tnum larger than the number of rows held.
		xListView.setPullLoadEnable(false);

		mData = new ArrayList<FavProductBean>();
		mAdapter = new FavoriteProductAdapter(mContext, mData);
		xListView.setAdapter(mAdapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				state = 1;
				// State 1 with page 1 makes doRes clear the old rows before adding the new page.
				pgnum = 1;
				loadCollect(pgnum);
			}

			@Override
			public void onLoadMore() {
				state = 2;
				loadCollect(pgnum + 1);
			}
		});

		mAdapter.setOnCollectListener(new FavoriteProductAdapter.OnCollectListener() {

			@Override
			public void onDel(int i) {
				// Deletion is keyed by the bean's id, while opening the detail uses its inid.
				int id = mData.get(i).getId();
				submitDelCollect(i, id);
			}

			@Override
			public void onItemClick(int i) {
				// A negative index opens nothing; otherwise the row's inid is passed as
				// KEY_PRO_ID.
				if (i >= 0) {
					int inid = mData.get(i).getInid();
					Intent intent = AppIntent.getProDetailActivity(mContext);
					intent.putExtra("KEY_PRO_ID", inid);
					startActivity(intent);
				}
			}

		});
	}

	private void initDatas() {
		firstLoad();
	}

	private void firstLoad() {
		// State 0 triggers the one-second pause in sendStartMessage, and doRes replaces the list
		// for it.
		state = 0;
		xListView.fisrtRefresh();

		pgnum = 1;
		loadCollect(pgnum);
	}

	private void loadCollect(int page) {
		RequestParams params = new RequestParams();
		// acode 1 goes with both the list request and the delete request.
		params.put("acode", "1");
		params.put("pgnm", String.valueOf(page));
		params.put("uid", MyApp.uid);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://app.example/service/reqData?action=listCollect", params, new DefaultAsyncCallback(mContext) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				doRes(content);
			}

			public void onFail(int code, String msg) {
				super.onFail(code, msg);
				// The failure path passes the same state to onComplete that doRes passes after a
				// response.
				onComplete(xListView, state);
			}

			public void sendStartMessage() {
				super.sendStartMessage();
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

	private void doRes(String res) {
		try {
			JSONObject response = new JSONObject(res);
			int code = response.getInt("code");

			if (code == 100) {
				// Unlike the merchant list, tnum is read at top level.
				int tnum = response.getInt("tnum");

				// data arrives as JSON text and is parsed again; items is an array string that
				// Gson maps to FavProductBean.
				JSONObject data = new JSONObject(response.getString("data"));
				String items = data.getString("items");
				Type type = new TypeToken<List<FavProductBean>>() {
				}.getType();
				List<FavProductBean> pros = new Gson().fromJson(items, type);

				// Example: pgnum 2 with 20 rows, and a load-more returns 10 rows, so pgnum becomes
				// 3 and 30 rows are held. First load and refresh clear the list instead.
				if (state != 2) {
					mData.clear();
				} else {
					pgnum++;
				}
				mData.addAll(pros);

				if (mData.size() > 0) {
					mAdapter.setEmpty(false);
				} else {
					mAdapter.setEmpty(true);
				}
				mAdapter.notifyDataSetChanged();

				// Example: tnum 30 with 30 rows held turns load-more off; tnum 35 keeps it on.
				if (tnum > mData.size()) {
					xListView.setPullLoadEnable(true);
				} else {
					xListView.setPullLoadEnable(false);
				}
			} else {
				Toast.makeText(mContext, response.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
		} finally {
			// onComplete runs whether the code was 100 or not, and also after a JSON error.
			onComplete(xListView, state);
		}
	}

	/**
	 * i is the index captured at tap time, and id is the bean id sent to the server.
	 */
	private void delCollect(final int i, int id) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", MyApp.uid);
		params.put("id", String.valueOf(id));

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://app.example/service/reqData?action=delCollect", params,
				new DefaultAsyncCallback(mContext, mLoadingDlg) {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject response = new JSONObject(content);
							int code = response.getInt("code");
							// The row is removed only on code 100, while the server's msg is
							// toasted either way.
							if (code == 100) {
								mData.remove(i);
								mAdapter.notifyDataSetChanged();
							}
							Toast.makeText(mContext, response.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void submitDelCollect(int index, int id) {
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
		normalDialog.setTitle("提醒");
		normalDialog.setMessage("您确定要删除吗？");
		normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delCollect(index, id);
			}
		});
		// With a null listener, cancelling only closes the dialog and no request is made.
		normalDialog.setNegativeButton("取消", null);
		normalDialog.show();
	}
}
