/*
 * Shows one order together with its product and a list of comments, and lets the user favourite or
 * share that product. onCreate builds the views and listeners first, then initDatas reads the ids
 * from the launching Intent and starts up to three independent HTTP requests. Each response
 * handler parses JSON, treats code 100 as success, and pushes its result into the shared
 * OrderDetailAdapter. proDetailData stays null until the product request succeeds, and every share
 * and navigation action checks it first, so those taps do nothing or show a toast before then. The
 * state field tells doCommentRes whether to replace or append comments.
 */
package com.ellaza.jht.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.adapter.OrderDetailAdapter;
import com.ellaza.jht.app.bean.CommentBean;
import com.ellaza.jht.app.bean.OrderDetailBean;
import com.ellaza.jht.app.bean.ProductDetailBean;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.dialog.LoadingDialog;
import com.ellaza.jht.app.dialog.ShareContentDialog;
import com.ellaza.jht.app.dialog.ShareDialog;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.ellaza.jht.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {
	/**
	 * Intent extra keys read in initDatas; a missing id defaults to 0, which skips that request.
	 */
	public static final String KEY_PRO_ID = "KEY_PRO_ID";
	public static final String KEY_ORDER_ID = "KEY_ORDER_ID";
	private XListView xListView;
	private OrderDetailAdapter mAdapter;

	private int proId;// 商品ID
	private int orderId;// 订单ID
	private String uid;
	private List<CommentBean> commentData;// 评论数据

	private ShareDialog shareDialog;
	private LoadingDialog loadingDlg;
	private ProductDetailBean proDetailData;
	private Tencent mTencent;
	private ImageView favBtn;
	/**
	 * Comment page last requested; loadComment sends it to the server only when it is above 1.
	 */
	private int pgnum;
	/**
	 * Set to 1 by pull-to-refresh and passed to onComplete; doCommentRes replaces the comment list
	 * for any value other than 2.
	 */
	private int state;
	private ShareContentDialog shareContentDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_detail);
		// shareToQzone uses this instance, and onActivityResult passes results back to it.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		initViews();
		initDatas();
	}

	private void initViews() {
		loadingDlg = new LoadingDialog(this);
		xListView = (XListView) findViewById(R.id.xlistview);
		commentData = new ArrayList<>();
		// The adapter holds this same list object, and doCommentRes changes it in place before
		// notifyDataSetChanged, so the field must not be reassigned.
		mAdapter = new OrderDetailAdapter(this, commentData);
		xListView.setAdapter(mAdapter);
		// Pull-up loading is off, so onLoadMore stays empty and only pull-down refresh reloads
		// data.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh reloads the product and the first comment page but not the order. state
				// is set before the requests start so their callbacks see 1.
				state = 1;
				loadProDetail(proId);
				// Page 1 and the initial page 0 both send no pgnm, so they fetch the same first
				// page.
				pgnum = 1;
				loadComment(pgnum);
			}

			@Override
			public void onLoadMore() {

			}
		});
		shareContentDialog = new ShareContentDialog(this);
		shareDialog = new ShareDialog(this);
		shareDialog
				.setOnShareListener(new ShareDialog.OnShareListener() {

					@Override
					public void onTencentZoneAuthor() {
						// The Qzone summary is the description followed by the link. If the detail
						// is not loaded yet this does nothing, with no toast, unlike the two weibo
						// branches.
						if (proDetailData != null) {
							String content = proDetailData.getCon() + " "
									+ "链接：" + proDetailData.getLnk();
							shareToQzone(proDetailData.getTi(), content,
									proDetailData.getImg());
						}
					}

					@Override
					public void onTencentWeiboAuthor() {
						if (proDetailData != null) {
							shareContentDialog.setInfo(1,
									proDetailData.getLnk(),
									proDetailData.getTi(),
									proDetailData.getCon());
							shareContentDialog.setImg(proDetailData.getImg());
							shareContentDialog.show();

						} else {
							Toast.makeText(OrderDetailActivity.this,
									"抱歉，商品详情还未加载！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSinaWeiboAuthor() {
						if (proDetailData != null) {

							shareContentDialog.setInfo(0,
									proDetailData.getLnk(),
									proDetailData.getTi(),
									proDetailData.getCon());
							shareContentDialog.setImg(proDetailData.getImg());
							shareContentDialog.show();

						} else {
							Toast.makeText(OrderDetailActivity.this,
									"抱歉，商品详情还未加载！", Toast.LENGTH_SHORT).show();
						}
					}
				});
		findViewById(R.id.Nav_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.Nav_share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		favBtn = (ImageView) findViewById(R.id.Nav_fav);
		favBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// UID is read again at click time rather than taken from the field, so a login
				// made after this screen opened is used; null opens the login screen instead.
				String uid = SharedPreferencesUtil.read(OrderDetailActivity.this, "UID");
				if(uid==null){
					Intent intent = AppIntent.getLoginActivity(OrderDetailActivity.this);
					startActivity(intent);
				}else{					
					// The same loadingDlg is handed to the callback built in addCollect.
					loadingDlg.setMessage("收藏中..");
					loadingDlg.show();
					addCollect(uid, proId);
				}
			}
		});
		// A View keeps only one click listener, so this replaces the empty one set above; tapping
		// share opens shareDialog.
		findViewById(R.id.Nav_share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareDialog.show();
					}
				});
		mAdapter.setOnProDetailListener(new OrderDetailAdapter.OnProDetailListener() {

			@Override
			public void onLookDetail() {
				// All three adapter actions need the loaded product detail; until then a tap has
				// no effect.
				if (proDetailData != null) {
					Intent intent = AppIntent
							.getProDetailActivity2(OrderDetailActivity.this);
					intent.putExtra("KEY_PRO_ID",
							proDetailData.getId());
					intent.putExtra("KEY_PRO_PRI",
							proDetailData.getPri());
					intent.putExtra("KEY_PRO_FPRI",
							proDetailData.getFpri());
					intent.putExtra("KEY_URL",
							proDetailData.getWeburl());
					intent.putExtra("KEY_PRO_TI",
							proDetailData.getTi());
					startActivity(intent);
				}
			}

			@Override
			public void onComment() {
				if (proDetailData != null) {
					Intent intent = AppIntent
							.getCommentActivity(OrderDetailActivity.this);
					intent.putExtra("KEY_PRO_ID",
							proDetailData.getId());
					startActivity(intent);
				}
			}

			@Override
			public void onBuy() {
				if (proDetailData != null) {
					Intent intent = AppIntent
							.getOrderActivity(OrderDetailActivity.this);
					intent.putExtra("KEY_NAME",
							proDetailData.getTi());
					intent.putExtra("KEY_ID", proDetailData.getId());
					intent.putExtra("KEY_DPRI", proDetailData.getDpri());
					startActivity(intent);
				}
			}

		});
	}

	private void initDatas() {
		uid = SharedPreferencesUtil.read(this, "UID");
		proId = getIntent().getIntExtra(KEY_PRO_ID, 0);
		orderId = getIntent().getIntExtra(KEY_ORDER_ID, 0);
		// The order and product requests run independently and may finish in either order; each
		// gives the adapter its own data.
		if (orderId > 0) {
			loadOrderDetail(orderId);
		}
		if (proId > 0) {
			loadProDetail(proId);

			// state is still 0 here, so doCommentRes clears the list before adding the first page.
			pgnum = 0;
			loadComment(pgnum);
		}

	}

	private void loadProDetail(int id) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("id", String.valueOf(id));
		params.put("uid", uid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://groupbuy.example/app/reqData?action=viewPro", params,
				new DefaultAsyncCallback(this) {

					@Override
					public void onFail(int code, String responString) {

					}

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						doProDetailRes(response);
					}

				});
	}

	private void doProDetailRes(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Only code 100 is handled; any other code is dropped without feedback.
			if (json.getInt("code") == 100) {
				String strResult = json.getString("data");
				proDetailData = new Gson().fromJson(strResult,
						ProductDetailBean.class);
				if (proDetailData != null) {
					shareDialog.setContent(proDetailData.getTi());
					shareDialog.setWebUrl(proDetailData.getLnk());
					shareDialog.setTitle(proDetailData.getTi());
					shareDialog.setImg(proDetailData.getImg());
					mAdapter.setProDetailData(proDetailData);
					// scsta of 1 shows the collected icon; any other value shows the uncollected
					// one.
					favBtn.setImageResource(proDetailData.getScsta() == 1 ? R.drawable.collect : R.drawable.uncollect);					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadOrderDetail(int id) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("id", String.valueOf(id));
		params.put("uid", uid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://groupbuy.example/app/reqData?action=viewOrd", params,
				new DefaultAsyncCallback(this) {

					@Override
					public void onFail(int code, String responString) {

					}

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						doOrderDetailRes(response);
					}

				});
	}

	private void doOrderDetailRes(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getInt("code") == 100) {
				String strResult = json.getString("data");
				OrderDetailBean orderDetail = new Gson().fromJson(strResult,
						OrderDetailBean.class);
				mAdapter.setOrderDetailBean(orderDetail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addCollect(String uid, int pracid) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", uid);
		params.put("id", String.valueOf(pracid));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://groupbuy.example/app/reqData?action=addCollect", params,
				new DefaultAsyncCallback(this, loadingDlg) {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							JSONObject json = new JSONObject(response);
							if (json.getInt("code") == 100) {
								// Only success switches the icon to collected, while the server's
								// msg is shown as a toast either way. A response without msg
								// throws before the toast.
								favBtn.setImageResource(R.drawable.collect);
							}
							String msg = json.getString("msg");
							Toast.makeText(OrderDetailActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	private void loadComment(int pgnum) {
		String uid = SharedPreferencesUtil.read(OrderDetailActivity.this,
				"UID");
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", uid);
		// Pages 0 and 1 both leave pgnm out; page 3, for example, sends pgnm=3.
		if (pgnum > 1) {
			params.put("pgnm", String.valueOf(pgnum));
		}
		params.put("type", "1");
		params.put("id", String.valueOf(proId));
		final AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://groupbuy.example/app/reqData?action=listComment", params,
				new DefaultAsyncCallback(OrderDetailActivity.this) {

					@Override
					public void onFail(int code, String responString) {
						super.onFail(code, responString);
						// The list's loading state is also ended on failure, so the refresh header
						// does not stay spinning.
						OrderDetailActivity.this.onComplete(xListView, state);
					}

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// onComplete runs before parsing, so the refresh ends even if doCommentRes
						// hits a JSONException.
						OrderDetailActivity.this.onComplete(xListView, state);
						doCommentRes(response);
					}
				});
	}

	private void doCommentRes(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int code = json.getInt("code");
			// tnum is read before code is checked, so a response without tnum throws and is
			// dropped even when code is 100.
			int tnum = json.getInt("tnum");
			if (code == 100) {
				mAdapter.setCommentPers(tnum);
				JSONObject data = json.getJSONObject("data");
				if (data.has("items")) {
					String result = data.getString("items");
					Type type = new TypeToken<List<CommentBean>>() {
					}.getType();
					List<CommentBean> items = new Gson().fromJson(result, type);
					// Example: after a refresh state is 1, so the old comments are cleared and
					// replaced by the new page; only state 2 appends.
					if (state != 2) {
						commentData.clear();
					}
					commentData.addAll(items);
				} else {
					if (state != 2) {
						commentData.clear();
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void shareToQzone(String title, String content, String imgPath) {
		loadingDlg.setMessage("加载中...");
		loadingDlg.show();
		ArrayList<String> imgArr = new ArrayList<>();
		// imgPath from the product detail is relative and gets the server base prefixed.
		imgArr.add("http://groupbuy.example/app" + imgPath);
		// Qzone image-and-text share
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", content);
		bundle.putStringArrayList("imageUrl", imgArr);
		bundle.putString("targetUrl",
				"http://groupbuy-share.example/");
		mTencent.shareToQzone(this, bundle, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				try {
					// The SDK response is turned into a string and parsed; ret 0 means success,
					// and any other value shows the failure toast. The finally block closes the
					// dialog even if parsing fails.
					int ret = new JSONObject(String.valueOf(response))
							.getInt("ret");
					if (ret == 0) {
						Toast.makeText(OrderDetailActivity.this, "分享成功！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(OrderDetailActivity.this, "授权失败！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					loadingDlg.dismiss();
				}
			}

			@Override
			public void onError(UiError e) {
				loadingDlg.dismiss();
				Toast.makeText(OrderDetailActivity.this, "授权失败！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(OrderDetailActivity.this, "取消分享！",
						Toast.LENGTH_SHORT).show();
				loadingDlg.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes activity results to the Tencent SDK so the IUiListener given in shareToQzone
		// receives its callback.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

}
