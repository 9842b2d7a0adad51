/*
 * Shows a product detail screen. On creation it takes the product id from the intent and sends two
 * separate HTTP requests: one for the product, parsed by doRes, and one for its comments, parsed
 * by doCommentRes. Both results feed the ProDetailAdapter that backs the pull-to-refresh
 * XListView. The request callbacks and the UI listeners share proDetailData, commentData, state
 * and pgnum, so most buttons do nothing until proDetailData has arrived. From here the user can
 * favourite the product, order it, open its comments or its web detail page, and share it to Qzone
 * or weibo through dialogs filled from the loaded product.
 */
package com.ellaza.jht.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.adapter.ProDetailAdapter;
import com.ellaza.jht.app.bean.CommentBean;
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

public class ProDetailActivity extends BaseActivity {
	/**
	 * 商品ID(int)
	 */
	public static final String KEY_PRO_ID = "KEY_PRO_ID";
	
	private LoadingDialog loadingDlg;
	private XListView xListView;
	private ProDetailAdapter mAdapter;
	
	/**
	 * Comment page number for loadComment; only values above 1 are sent to the server as pgnm.
	 */
	private int pgnum;
	private List<CommentBean> commentData;
	private ProductDetailBean proDetailData;
	
	/**
	 * 0 on first load and 1 on pull-to-refresh; it is passed to onComplete, and doCommentRes
	 * appends rather than replaces comments only when it equals 2.
	 */
	private int state;
	private int proId;
	/**
	 * Read again from preferences on every product load, so it follows logins made after the
	 * screen opened.
	 */
	private String uid;
	
	private ShareDialog shareDialog;
	private ShareContentDialog shareContentDialog;
	private Tencent mTencent; 
	private ImageView favBtn;
	
	private TextView fpriTxt,priTxt;
	private View bugNav;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pro_detail);
		
		// The same instance serves shareToQzone and must also receive onActivityResult.
		mTencent = Tencent.createInstance("QQ_APP_ID", ProDetailActivity.this);
		
		initViews();
		initDatas();
	}

	private void initViews() {
		loadingDlg = new LoadingDialog(this);
		xListView = (XListView) findViewById(R.id.xlistview);
		commentData = new ArrayList<CommentBean>();
		mAdapter = new ProDetailAdapter(this,commentData);
		xListView.setAdapter(mAdapter);
		// Load-more is turned off and onLoadMore is empty, so only pull-to-refresh triggers new
		// requests.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh reloads the product and comment page 1; because 1 is not above 1, that
				// comment request matches the first load's page 0.
				state = 1;
				loadProDetail(proId);
				pgnum = 1;
				loadComment(pgnum);
			}
			
			@Override
			public void onLoadMore() {

			}
		});
		
		shareContentDialog = new ShareContentDialog(this);
		shareDialog = new ShareDialog(this);
		shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
			
			@Override
			public void onTencentZoneAuthor() {
				// With no product loaded, this Qzone path silently does nothing, whereas the weibo
				// paths below show a toast.
				if(proDetailData != null){
					String content = proDetailData.getCon()+" 链接："+proDetailData.getLnk();
					
					shareToQzone(proDetailData.getTi(), content, proDetailData.getImg());
				}
			}
			
			@Override
			public void onTencentWeiboAuthor() {
				if(proDetailData != null){
					// The two weibo handlers differ only in the first setInfo argument (1 here, 0
					// for Sina); link, title, content and image are the same.
					shareContentDialog.setInfo(1, proDetailData.getLnk(), proDetailData.getTi(), proDetailData.getCon());
					shareContentDialog.setImg(proDetailData.getImg());
					shareContentDialog.show();
				}else{
					Toast.makeText(ProDetailActivity.this, "抱歉，商品详情还未加载！", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onSinaWeiboAuthor() {
				if(proDetailData != null){
					shareContentDialog.setInfo(0, proDetailData.getLnk(), proDetailData.getTi(), proDetailData.getCon());
					shareContentDialog.setImg(proDetailData.getImg());
					shareContentDialog.show();
				}else{
					Toast.makeText(ProDetailActivity.this, "抱歉，商品详情还未加载！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		findViewById(R.id.Nav_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// A view keeps only its last click listener, so this empty one is replaced by the listener
		// set further down that opens shareDialog.
		findViewById(R.id.Nav_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		favBtn = (ImageView) findViewById(R.id.Nav_fav);
		favBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored UID is read at tap time; null means no login, so the login screen
				// opens and the user must tap again afterwards to favourite.
				String uid = SharedPreferencesUtil.read(ProDetailActivity.this, "UID");
				if(uid == null){
					Intent intent = AppIntent.getLoginActivity(ProDetailActivity.this);
					startActivity(intent);
				}else{
					// The dialog is shown here and also handed to the addCollect callback.
					loadingDlg.setMessage("收藏中..");
					loadingDlg.show();
					addCollect(uid,proId);
				}
			}
		});
		
		findViewById(R.id.Nav_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog.show();
			}
		});
		
		mAdapter.setOnProDetailListener(new ProDetailAdapter.OnProDetailListener() {

			@Override
			public void onComment() {
				if(proDetailData != null){
					Intent intent = AppIntent.getCommentActivity(ProDetailActivity.this);
					// Uses the id from the loaded product rather than proId from the intent.
					intent.putExtra("KEY_PRO_ID", proDetailData.getId());
					startActivity(intent);
				}
			}

			@Override
			public void onBuy() {
				if(proDetailData != null){
					Intent intent = AppIntent.getOrderActivity(ProDetailActivity.this);
					intent.putExtra("KEY_NAME", proDetailData.getTi());
					intent.putExtra("KEY_ID", proDetailData.getId());
					// Passes the discounted price fpri as KEY_DPRI; Btn_buy below sends exactly
					// the same extras.
					intent.putExtra("KEY_DPRI", proDetailData.getFpri());
					startActivity(intent);
				}
			}

			@Override
			public void onLookDetail() {
				if(proDetailData != null){
					// Keys come from ProDetailActivity2, which reads them back with getIntExtra,
					// getFloatExtra and getStringExtra.
					Intent intent = AppIntent.getProDetailActivity2(ProDetailActivity.this);
					intent.putExtra(ProDetailActivity2.KEY_PRO_ID, proDetailData.getId());
					intent.putExtra(ProDetailActivity2.KEY_PRO_PRI, proDetailData.getPri());
					intent.putExtra(ProDetailActivity2.KEY_PRO_FPRI, proDetailData.getFpri());
					intent.putExtra(ProDetailActivity2.KEY_URL, proDetailData.getWeburl());
					intent.putExtra(ProDetailActivity2.KEY_PRO_TI, proDetailData.getTi());
					startActivity(intent);
				}
			}
		});
		
		bugNav = findViewById(R.id.Nav_buy);
		// The floating buy bar starts hidden and is shown only by the scroll listener.
		bugNav.setVisibility(View.GONE);
		
		fpriTxt = (TextView) findViewById(R.id.TextView_item_fpri);
		priTxt = (TextView) findViewById(R.id.TextView_item_pri);
		
		findViewById(R.id.Btn_buy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(proDetailData != null){
					Intent intent = AppIntent.getOrderActivity(ProDetailActivity.this);
					intent.putExtra("KEY_NAME", proDetailData.getTi());
					intent.putExtra("KEY_ID", proDetailData.getId());
					intent.putExtra("KEY_DPRI", proDetailData.getFpri());
					startActivity(intent);
				}
			}
		});
		
		xListView.setOnScrollListener(new XListView.OnXScrollListener() {
			
			@Override
			public void onXScrolling(View view) {
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				System.out.println("i:" + firstVisibleItem + "i2:" + visibleItemCount +"i3:" + totalItemCount);
				
				// Show the floating buy bar once the header has scrolled away
				if(firstVisibleItem>1){
					// onScroll fires continuously; e.g. firstVisibleItem 2 shows the bar, while 0
					// or 1 hides it.
					troggleBuyNav(true);
				}else{
					troggleBuyNav(false);
				}
				
			}
		});
		
	}
	
	/**
	 * Fades the bar in or out over 100 ms; the visibility checks turn repeated calls into no-ops,
	 * so scrolling does not restart the animation every frame.
	 */
	private void troggleBuyNav(boolean isShow){
		if(isShow){
			if(bugNav.getVisibility() != View.VISIBLE){
				AlphaAnimation anim = new AlphaAnimation(0, 1);
				// Made visible before the fade-in starts, otherwise the animation would have
				// nothing to draw.
				bugNav.setVisibility(View.VISIBLE);
				anim.setDuration(100);
				bugNav.startAnimation(anim);
			}
		}else{
			if(bugNav.getVisibility() == View.VISIBLE){
				AlphaAnimation anim = new AlphaAnimation(1, 0);
				anim.setDuration(100);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Hidden only after the fade-out ends; setting GONE earlier would remove
						// the bar instantly.
						bugNav.setVisibility(View.GONE);
					}
				});
				bugNav.startAnimation(anim);
			}
		}
	}

	private void initDatas() {
		uid = SharedPreferencesUtil.read(this, "UID");
		
		// A launch without the extra requests product id 0.
		proId = getIntent().getIntExtra(KEY_PRO_ID, 0);
		state = 0;
		xListView.fisrtRefresh();
		loadProDetail(proId);
		// Starts at 0; loadComment treats 0 and 1 alike by omitting pgnm.
		pgnum = 0;
		loadComment(pgnum);
	}
	
	private void loadProDetail(int id){
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("id", String.valueOf(id));	
		// read again, since the user may have logged in since the screen opened
		uid = SharedPreferencesUtil.read(this, "UID");
		params.put("uid", uid);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// Only success is handled; on failure proDetailData stays as it was (null on first load),
		// leaving the product buttons inert.
		httpClient.get("http://app.example/api/reqData?action=viewPro",params,new DefaultAsyncCallback(this){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				doRes(content);
			}
			
			@Override
			public void onFail(int error, String info) {
				super.onFail(error, info);
			}
		});
	}
	
	private void doRes(String content){
		JSONObject json;
		try {
			json = new JSONObject(content);
			int code = json.getInt("code");
			// Any code other than 100 is ignored without feedback; malformed JSON is only printed.
			if(code == 100){
				String data = json.getString("data");
				Gson gson = new Gson();
				// Gson turns the "data" JSON string into the bean, replacing any earlier one on
				// refresh.
				proDetailData = gson.fromJson(data, ProductDetailBean.class);
				if(proDetailData != null){
					shareDialog.setContent(proDetailData.getTi());
					shareDialog.setWebUrl(proDetailData.getLnk());
					shareDialog.setTitle(proDetailData.getTi());
					shareDialog.setImg(proDetailData.getImg());
					mAdapter.setProDetailData(proDetailData);
					
					// scsta 1 shows the collected icon; any other value shows uncollected.
					favBtn.setImageResource(proDetailData.getScsta()==1?R.drawable.collect:R.drawable.uncollect);
				}
				
				if(proDetailData != null){
					fpriTxt.setText("￥"+proDetailData.getFpri());
					
					// The original price is struck through over its whole text, e.g. pri 128.0
					// shows as struck "128.0", while the discounted price gets a "￥" prefix.
					String pri = String.valueOf(proDetailData.getPri());
					SpannableString sp = new SpannableString(pri);
					sp.setSpan(new StrikethroughSpan(), 0, pri.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					priTxt.setText(sp);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void addCollect(String uid,int id){
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", uid);
		params.put("id", String.valueOf(id));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://app.example/api/reqData?action=addCollect",params,new DefaultAsyncCallback(this,loadingDlg){
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					int code = json.getInt("code");
					// The icon changes only on code 100, but the server's msg is toasted in every
					// case that parses.
					if(code == 100){
						favBtn.setImageResource(R.drawable.collect);
					}
					Toast.makeText(ProDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void loadComment(int pgnum){
		// This local uid shadows the field and is read fresh for each request.
		String uid = SharedPreferencesUtil.read(ProDetailActivity.this, "UID");
		
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", uid);
		// e.g. pgnum 3 sends pgnm=3, while 0 or 1 sends no page, leaving the server to choose its
		// default.
		if(pgnum>1){
			params.put("pgnm", String.valueOf(pgnum));
		}
		params.put("type", "1");
		params.put("id",String.valueOf(proId));	
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://app.example/api/reqData?action=listComment",params,new DefaultAsyncCallback(this){
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// onComplete runs on both success and failure, so the list's refresh ends either
				// way; on success it runs before parsing.
				onComplete(xListView,state);
				doCommentRes(content);
			}
			
			@Override
			public void onFail(int error, String info) {
				super.onFail(error, info);
				onComplete(xListView,state);
			}
			
			@Override
			public void sendStartMessage() {
				super.sendStartMessage();
				try {
					// Blocks the thread that calls sendStartMessage for one second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void doCommentRes(String content){
		JSONObject json;
		try {
			json = new JSONObject(content);
			int code = json.getInt("code");
			// tnum is read before code is checked, so a response without tnum throws and is
			// dropped entirely.
			int tnum = json.getInt("tnum");
			if(code == 100){
				mAdapter.setCommentPers(tnum);
				JSONObject data = json.getJSONObject("data");
				if(data.has("items")){
					String items = data.getString("items");
					// A TypeToken carries the generic List<CommentBean> type, which erasure would
					// otherwise lose for Gson.
					Type typeOfT = new TypeToken<List<CommentBean>>(){}.getType();
					Gson gson = new Gson();
					List<CommentBean> comments = gson.fromJson(items, typeOfT);
					// state 2 appends a further page; otherwise the list is replaced
					if(state!=2){
						commentData.clear();
					}
					commentData.addAll(comments);
				}else{
					// A success with no items empties the list on refresh, so stale comments don't
					// remain.
					if(state!=2){
						commentData.clear();
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the Tencent SDK so the Qzone IUiListener gets its
		// callback.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
	private void shareToQzone(String title,String content,String imgPath) {
		ArrayList<String> images = new ArrayList<String>();
		// imgPath is appended to a fixed host prefix.
		images.add("http://app.example/api"+imgPath);
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", content);
        bundle.putStringArrayList("imageUrl", images);
        // The target is fixed; the product link reaches Qzone only inside the summary text built
        // in onTencentZoneAuthor.
        bundle.putString("targetUrl","http://site.example/");
        
        mTencent.shareToQzone(ProDetailActivity.this, bundle, new IUiListener() {
			@Override
            public void onCancel() {
				Toast.makeText(ProDetailActivity.this, "取消分享！", Toast.LENGTH_SHORT).show();
            }
			
            @Override
            public void onComplete(Object response) {
        		try {
					JSONObject json = new JSONObject(String.valueOf(response));
					int ret = json.getInt("ret");
					// ret 0 means success; any other value is reported as failure.
					if(ret == 0){
	            		Toast.makeText(ProDetailActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
	            	}else{
	            		Toast.makeText(ProDetailActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
			
            @Override
            public void onError(UiError uiError) {
            	Toast.makeText(ProDetailActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
