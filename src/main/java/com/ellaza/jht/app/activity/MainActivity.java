/*
 * Hosts five bottom tabs. Each tab's fragment is created on first use from
 * AppConfig.MAIN_TAB_FRAGMENTS and then hidden or shown rather than replaced, while an indicator
 * bar slides under the selected tab. preBtnIndex, mPrevious and mContent track the selected
 * button, the visible fragment's slot and the fragment itself; mContent is saved across
 * recreation. At startup the intent may forward ad extras to AddAdvertisingActivity or a detail
 * action to ProDetailActivity. When KEY_NEED_UPDATE is set, it asks the server for the latest
 * version, offers an update, and downloads it on a background thread. The download is checked with
 * MoreFragment.hasSameSignature before the installer starts.
 */
package com.ellaza.jht.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppConfig;
import com.ellaza.jht.app.fragment.HomeFragment;
import com.ellaza.jht.app.fragment.MoreFragment;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.DateTimeUtil;
import com.ellaza.jht.app.util.DownLoadManager;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.ellaza.jht.app.widget.xlistview.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	private Fragment mContent;

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;

	public static final String KEY_ACTION = "KEY_ACTION";
	public static final int ACTION_DETAIL = 1;

	/**
	 * preBtnIndex is the highlighted button and mPrevious the slot of the fragment being shown;
	 * the click listener moves both to the tapped index.
	 */
	private int preBtnIndex = 0;
	private View[] btns;
	/**
	 * Parallel to btns and AppConfig.MAIN_TAB_FRAGMENTS; a slot stays null until its tab is first
	 * opened.
	 */
	private Fragment[] mFragments = new Fragment[5];
	private int mPrevious = 0;

	public static final String KEY_NEED_UPDATE = "KEY_NEED_UPDATE";

	private View indicatorView;

	public static final String MAIN_IMAGEURL = "MAIN_IMAGEURL";
	public static final String MAIN_LINKURL = "MAIN_LINKURL";
	public static final String MAIN_PRODUCTID = "MAIN_PRODUCTID";
	public static final String MAIN_SELLERD = "MAIN_SELLERD";

	private int main_productId;
	private int main_sellerId = 0;

	public static final String CLICK_ADURLl = "CLICK_ADURLl";
	public static final String CLICK_LINKURL = "CLICK_LINKURL";
	public static final String CLICK_PRODUCTID = "CLICK_PRODUCTID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initDatas();

		// Must be allocated before initViews fills it and before the restore branch below selects
		// a button.
		btns = new View[5];

		initViews();

		// The fragment manager restores fragments itself; this only looks up the one saved under
		// "mContent" in onSaveInstanceState.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		}

		if (mContent == null) {
			mContent = mFragments[0] = new HomeFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.contanierMain, mContent).commit();
		} else {
			// the restored tab's fragment is attached again by the fragment manager
			mPrevious = Arrays.asList(AppConfig.MAIN_TAB_FRAGMENTS).indexOf(mContent.getClass());
			mFragments[mPrevious] = mContent;
			btns[preBtnIndex].setSelected(false);
			btns[mPrevious].setSelected(true);
			startIndicatorAnim(preBtnIndex, mPrevious);
			preBtnIndex = mPrevious;
		}
		// Any non-zero action reuses this same intent, with all its extras, retargeted at
		// ProDetailActivity.
		int action = getIntent().getIntExtra(KEY_ACTION, 0);
		if (action != 0) {
			Intent intent = getIntent();
			intent.setClass(this, ProDetailActivity.class);
			startActivity(intent);
		}
	}

	private void initDatas() {
		// The image URL alone decides whether the ad screen opens; the other extras are forwarded
		// even if absent, as null or 0.
		String main_iamgeUrl = getIntent().getStringExtra(MAIN_IMAGEURL);
		String main_linkUrl = getIntent().getStringExtra(MAIN_LINKURL);
		main_productId = getIntent().getIntExtra(MAIN_PRODUCTID, 0);
		main_sellerId = getIntent().getIntExtra(MAIN_SELLERD, 0);
		if (main_iamgeUrl != null) {
			Intent intent = new Intent(MainActivity.this,
					AddAdvertisingActivity.class);
			intent.putExtra(MAIN_IMAGEURL, main_iamgeUrl);
			intent.putExtra(MAIN_LINKURL, main_linkUrl);
			intent.putExtra(MAIN_PRODUCTID, main_productId);
			intent.putExtra(MAIN_SELLERD, main_sellerId);

			startActivity(intent);
		}

		boolean isUpdate = getIntent().getBooleanExtra(KEY_NEED_UPDATE, false);
		if (isUpdate) {
			// Stays 0 if reading the version code throws, so any server version above 0 will
			// prompt an update.
			float version = 0;
			try {
				version = MyApp.instance.getVersionCode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			checkVersion(version);
		}
	}

	private void initViews() {
		btns[0] = findViewById(R.id.Btn_tab_question);
		btns[1] = findViewById(R.id.Btn_tab_message);
		btns[2] = findViewById(R.id.Btn_tab_merchant);
		btns[3] = findViewById(R.id.Btn_tab_found);
		btns[4] = findViewById(R.id.Btn_tab_user);
		btns[preBtnIndex].setSelected(true);

		for (int i = 0; i < btns.length; i++) {
			final int index = i;
			btns[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the tab that is already selected does nothing.
					if (index != preBtnIndex) {
						btns[preBtnIndex].setSelected(false);
						btns[index].setSelected(true);
						try {
							// Built reflectively on the first visit and kept for later switches;
							// instantiation failures are only printed.
							if (mFragments[index] == null) {
								mFragments[index] = AppConfig.MAIN_TAB_FRAGMENTS[index]
										.newInstance();
							}
							switchContent(mFragments[mPrevious],
									mFragments[index]);
							mPrevious = index;
							startIndicatorAnim(preBtnIndex, index);
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						preBtnIndex = index;
					}
				}
			});
		}

		initIndicatorView();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * Replaces the container's contents outright, unlike the two-argument overload, which keeps
	 * earlier fragments alive by hiding them.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		FragmentTransaction fgt = getSupportFragmentManager()
				.beginTransaction();
		fgt.replace(R.id.contanierMain, fragment);
		fgt.commit();
	}

	/**
	 * 不用每次都初始化fragment
	 * @param from
	 * @param to
	 */
	public void switchContent(Fragment from, Fragment to) {
		// The first visit adds the fragment and later visits show it. The outgoing fragment is
		// hidden in both cases, so every opened tab keeps its state.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction fgt = getSupportFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) {
				fgt.hide(from).add(R.id.contanierMain, to).commit();
			} else {
				fgt.hide(from).show(to).commit();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: a press at 10000 ms with exitTime 0 shows the toast and stores 10000; a
			// press at 11500 ms is 1500 ms later, which is within 2000, so the activity finishes
			// and the process exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, R.string.app_exit,
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Consumes the back key in both branches, so the default back handling never runs
			// here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * type 1 ends a pull refresh, type 0 calls updateBack, and any other value ends a load-more;
	 * only the first two update the refresh time.
	 */
	public void onComplete(XListView listview, int type) {
		if (type == 1) {
			listview.stopRefresh();
			listview.setRefreshTime(DateTimeUtil.getCurrentTime());
		} else if (type == 0) {
			listview.updateBack();
			listview.setRefreshTime(DateTimeUtil.getCurrentTime());
		} else {
			listview.stopLoadMore();
		}
	}

	private void initIndicatorView() {
		// One fifth of the screen width, so the bar spans exactly one of the five tabs.
		int w = ScreenUtil.getScreenWidth(this) / 5;
		indicatorView = findViewById(R.id.indicator);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
		lp.width = w;
		indicatorView.setLayoutParams(lp);
	}

	private void startIndicatorAnim(int from, int to) {
		int w = ScreenUtil.getScreenWidth(this) / 5;
		// 100 ms per tab moved. For example, going from tab 0 to 3 on a 1080 px screen gives w =
		// 216 and a slide from 0 to 648 px over 300 ms. The offsets are measured from the view's
		// layout position, and setFillAfter keeps the bar at the end offset.
		long duration = Math.abs(from - to) * 100;
		TranslateAnimation anim = new TranslateAnimation(from * w, to * w, 0,
				0f);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		indicatorView.startAnimation(anim);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(MainActivity.this, "抱歉，下载新版本失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void checkVersion(final float version) {
		// Read from preferences written at login, so it is null if the user has never signed in.
		String uid = SharedPreferencesUtil.read(MainActivity.this, "UID");
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", uid);
		params.put("type", String.valueOf(2));
		params.put("ver", String.valueOf(version));

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.example/app/reqData?action=version", params,
				new DefaultAsyncCallback(this) {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						doRes(s, version);
					}
				});
	}

	/**
	 * Prompts only when code is 100 and "ver" is greater than the local version. If "ver" is
	 * absent, newVer equals version and nothing is shown. If "lnk" is absent, the link stays null.
	 */
	private void doRes(String s, float version) {
		try {
			JSONObject json = new JSONObject(s);
			int code = json.getInt("code");
			if (code == 100) {
				double newVer = version;
				if (json.has("ver")) {
					newVer = json.getDouble("ver");
				}
				String link = null;
				if (json.has("lnk")) {
					link = json.getString("lnk");
				}
				if (newVer > version) {
					popUpdateAppWindow(link);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void popUpdateAppWindow(final String lnk) {
		new AlertDialog.Builder(this).setTitle("提醒").setMessage("检查到新版本，是否要更新?")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						downloadApk(lnk);
					}
				}).setNegativeButton("放弃", null).show();
	}

	private void downloadApk(final String lnk) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 横向
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(lnk, pd);
					sleep(3000);
					// The installer starts only when the downloaded file passes the signature
					// check; a mismatch throws into the catch block, which posts the failure
					// message.
					if (!MoreFragment.hasSameSignature(getPackageManager(), getPackageName(), file)) {
						throw new IllegalStateException("Package signature mismatch");
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
					// IS_UPDATE_APP is cleared only after the installer has been launched without
					// error.
					SharedPreferencesUtil.writeBoolean(MainActivity.this,
							"IS_UPDATE_APP", false);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
					pd.dismiss(); // 结束掉进度条对话框
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Hands the downloaded file to the system package installer through a file Uri with the APK
	 * MIME type.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
