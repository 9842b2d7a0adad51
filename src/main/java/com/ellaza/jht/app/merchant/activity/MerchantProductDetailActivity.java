/*
 * Shows one merchant product in a pull-to-refresh list and lets the user view its images, add it
 * to favorites or share it. The product id comes from the launching Intent, and loadProduct
 * fetches the product and its image list by that id: once at creation with state 0, then again on
 * each pull with state 1. A successful load stores the parsed bean in mData, fills the adapter and
 * loads the share dialog. mData stays null until that first success, so the collect and share
 * callbacks check it before use. The right nav button opens the share dialog, whose choices either
 * post to Qzone through the Tencent SDK or open a content dialog.
 */
package com.ellaza.jht.app.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.dialog.ShareContentDialog;
import com.ellaza.jht.app.dialog.ShareDialog;
import com.ellaza.jht.app.merchant.adapter.MerchantProductDetailAdapter;
import com.ellaza.jht.app.merchant.bean.MImgBean;
import com.ellaza.jht.app.merchant.bean.MProductDetailBean;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantProductDetailActivity extends BaseActivity {

	/**
	 * Intent extra key for the product id; if the extra is missing, proId becomes 0.
	 */
	public static final String KEY_ID = "KEY_ID";
	private MerchantProductDetailAdapter mAdapter;
	private XListView xlistview;
	private Tencent mTencent;
	/**
	 * Passed with the list to onComplete when each request ends, successful or not.
	 */
	private int state;// 0: first load, 1: refresh
	private int proId;
	/**
	 * Set only by a code-100 response in loadProduct, so null means no product has loaded yet.
	 */
	private MProductDetailBean mData;
	private ShareContentDialog shareContentDialog;
	private ShareDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before shareToQzone and onActivityResult use it.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		setContentView(R.layout.mactivity_merchant_detail);
		initNav("商品详情", R.drawable.share);
		// initViews must run first: initDatas touches xlistview, and the load callback uses
		// mAdapter and shareDialog.
		initViews();
		initDatas();
	}

	@Override
	protected void rightNavBack() {
		super.rightNavBack();
		// shareDialog was created in initViews, so this runs only after onCreate.
		shareDialog.show();
	}

	private void initDatas() {
		this.proId = getIntent().getIntExtra(KEY_ID, 0);
		state = 0;
		xlistview.fisrtRefresh();
		loadProduct();
	}

	private void initViews() {
		this.xlistview = (XListView) findViewById(R.id.xlistview);
		// Only pull-down refresh is used, which is why onLoadMore is empty.
		this.xlistview.setPullLoadEnable(false);
		mAdapter = new MerchantProductDetailAdapter(mContext);
		xlistview.setAdapter(mAdapter);
		this.xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				state = 1;
				loadProduct();
			}

			@Override
			public void onLoadMore() {
			}
		});

		mAdapter
				.setOnMerchantProductDetailListener(new MerchantProductDetailAdapter.OnMerchantProductDetailListener() {

					@Override
					public void onImgClick(List<MImgBean> data, int index) {
						Intent intent = AppIntent
								.getMImgShowActivity(mContext);
						intent.putExtra("KEY_INDEX", index);
						// The cast compiles for any List but throws ClassCastException if the
						// runtime list class is not Serializable.
						intent.putExtra("KEY_IMGS",
								(Serializable) data);
						startActivity(intent);
					}

					@Override
					public void onCollect() {
						// A logged-out user goes to login; a logged-in user with no loaded product
						// gets no response.
						if (MyApp.uid == null) {
							Intent intent = AppIntent
									.getLoginActivity(mContext);
							startActivity(intent);
						} else if (mData != null) {
							// Sends proId from the Intent, not an id read from mData.
							addCollect(proId);
						}
					}
				});

		shareContentDialog = new ShareContentDialog(this);
		shareDialog = new ShareDialog(this);
		shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {

			@Override
			public void onTencentZoneAuthor() {
				if (mData != null) {
					// The link is appended to the text because shareToQzone always sends the
					// same fixed targetUrl.
					String con = mData.getContent() + " 链接："
							+ mData.getLnkUrl();
					shareToQzone(mData.getTitle(), con, mData.getImgUrl());
				}
			}

			@Override
			public void onTencentWeiboAuthor() {
				if (mData != null) {
					// Identical to the Sina branch below except for the first setInfo argument.
					shareContentDialog.setInfo(1, mData.getLnkUrl(),
							mData.getTitle(), mData.getContent());
					shareContentDialog.setImg(mData.getImgUrl());
					shareContentDialog.show();
				} else
					Toast.makeText(mContext, "抱歉，商品详情还未加载！", Toast.LENGTH_SHORT)
							.show();
			}

			@Override
			public void onSinaWeiboAuthor() {
				if (mData != null) {
					shareContentDialog.setInfo(0, mData.getLnkUrl(),
							mData.getTitle(), mData.getContent());
					shareContentDialog.setImg(mData.getImgUrl());
					shareContentDialog.show();
				} else
					Toast.makeText(mContext, "抱歉，商品详情还未加载！", Toast.LENGTH_SHORT)
							.show();
			}
		});
	}

	/**
	 * 拉取商品详情
	 */
	private void loadProduct() {
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("productId", String.valueOf(proId));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://shop.example/app/reqData?action=sellerProductInfo", params,
				new DefaultAsyncCallback(mContext) {

					@Override
					public void onSuccess(String content) {
						try {
							JSONObject json = new JSONObject(content);
							int code = json.getInt("code");
							// Any other code leaves mData, the adapter and the share dialog
							// unchanged.
							if (code == 100) {
								// The "data" field is itself a JSON string that holds "obj" (the
								// product) and "items" (its images).
								JSONObject data = new JSONObject(json
										.getString("data"));
								mData = new Gson().fromJson(
										data.getString("obj"),
										MProductDetailBean.class);
								String items = data.getString("items");
								// The anonymous TypeToken subclass keeps the generic element type,
								// so Gson builds MImgBean objects rather than maps.
								Type typeOfT = new TypeToken<List<MImgBean>>() {
								}.getType();
								List<MImgBean> temp = new Gson().fromJson(
										items, typeOfT);

								shareDialog.setContent(mData.getContent());
								shareDialog.setWebUrl(mData.getLnkUrl());
								shareDialog.setTitle(mData.getTitle());
								shareDialog.setImg(mData.getImgUrl());
								mAdapter.updateData(mData, temp);
							}
						} catch (JSONException e) {

						} finally {
							// Ends the refresh on every path through onSuccess: a code-100
							// response, another code, or a JSONException that the empty catch
							// ignores.
							onComplete(xlistview, state);
						}
					};

					@Override
					public void onFail(int code, String error) {
						super.onFail(code, error);
						onComplete(xlistview, state);
					}

					@Override
					public void sendStartMessage() {
						super.sendStartMessage();
						try {
							// Pauses for one second after the start message is sent, before the
							// request continues.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the Tencent SDK so the listener passed to shareToQzone gets its
		// callback.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	private void shareToQzone(String title, String content, String imgPath) {
		ArrayList<String> imgArr = new ArrayList<String>();
		imgArr.add("http://shop.example/app" + imgPath);

		final Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", content);
		bundle.putStringArrayList("imageUrl", imgArr);
		bundle.putString("targetUrl",
				"http://share.example/");

		mTencent.shareToQzone(this, bundle, new IUiListener() {

			@Override
			public void onComplete(Object obj) {
				try {
					JSONObject json = new JSONObject(String.valueOf(obj));
					int ret = json.getInt("ret");
					// Only ret 0 counts as shared; any other value shows the authorization-failure
					// toast.
					if (ret == 0) {
						Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mContext, "授权失败！", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError uiError) {
				Toast.makeText(mContext, "授权失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(mContext, "取消分享！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 添加收藏
	 * 
	 * @param id
	 */
	private void addCollect(int id) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", MyApp.uid);
		params.put("id", String.valueOf(id));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://shop.example/app/reqData?action=addCollect", params,
				new DefaultAsyncCallback(this) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							JSONObject json = new JSONObject(response);
							// On code 100 the product is marked collected and the list redrawn.
							// The server's msg is shown whatever the code is.
							if (json.getInt("code") == 100) {
								mData.setIsCollect(1);
								mAdapter.notifyDataSetChanged();
							}
							Toast.makeText(mContext, json.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}
}
