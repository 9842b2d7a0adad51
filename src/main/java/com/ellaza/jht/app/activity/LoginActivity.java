/*
 * Signs the user in either with a phone number and password against the app server, or through QQ
 * or Weibo authorization. For QQ and Weibo, the token is used to fetch the nickname and avatar,
 * which thirdLogin then sends to the server. Every path ends in doLoginRes, which stores the
 * returned identity in MyApp and shared preferences. The loginType field ties a flow together: it
 * is set when a button is tapped and read later when the request is built and the result is saved.
 * One LoadingDialog is shared by all flows.
 */
package com.ellaza.jht.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.dialog.LoadingDialog;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
	/**
	 * Default action when the intent carries no KEY_ACTION; doLoginRes finishes the activity only
	 * for this value.
	 */
	public static final int ACTION_BACK = 1;
	public static final String KEY_ACTION = "KEY_ACTION";
	private int action;
	private EditText phoneEt;
	private EditText pwdEt;

	/**
	 * 0 for password, 1 for QQ, 2 for Weibo. A click handler must set it before its flow starts,
	 * because thirdLogin sends it and doLoginRes saves it when the asynchronous reply arrives.
	 */
	private int loginType;
	private LoadingDialog mLoadingDlg;
	private Tencent mTencent;
	/**
	 * Kept as a field so onActivityResult can hand the SSO result back to the same handler.
	 */
	private SsoHandler mSsoHandler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", this);
		// Without the extra the value is ACTION_BACK, so a successful login closes this screen.
		action = getIntent().getIntExtra(KEY_ACTION, ACTION_BACK);
		initNav("我的", 0);
		initViews();
	}

	private void initViews() {
		mLoadingDlg = new LoadingDialog(this);
		phoneEt = (EditText) findViewById(R.id.EditText_phone);
		pwdEt = (EditText) findViewById(R.id.EditText_pwd);
		findViewById(R.id.Btn_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEt.getText().toString();
				String pwd = pwdEt.getText().toString();

				// Empty fields are rejected with a toast before any request; nothing is trimmed,
				// so input made only of spaces passes.
				if (phone.length() < 1) {
					Toast.makeText(LoginActivity.this, "抱歉，账号不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (pwd.length() <= 0) {
					Toast.makeText(LoginActivity.this, "抱歉，密码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else {
					mLoadingDlg.setMessage("登录中...");
					mLoadingDlg.show();
					// Set before the request so doLoginRes records the login as a password login.
					loginType = 0;
					login(phone, pwd);
				}
			}
		});

		findViewById(R.id.Btn_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reg();
			}
		});

		findViewById(R.id.Btn_forget_pwd).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = AppIntent
								.getFindPwd1Activity(LoginActivity.this);
						startActivity(intent);
					}
				});

		findViewById(R.id.Btn_sina_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loginType = 2;
						sinaLogin();
					}
				});

		findViewById(R.id.Btn_qq_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loginType = 1;
						tencentLogin();
					}
				});
	}

	private void tencentLogin() {
		// On success the response's string form is parsed as JSON for access_token and openid. If
		// either key is missing, the JSONException is only printed and no profile fetch starts.
		mTencent.login(this, "all", new IUiListener() {
			@Override
			public void onError(UiError arg0) {
			}

			@Override
			public void onComplete(Object user) {
				try {
					JSONObject json = new JSONObject(user.toString());
					String accessToken = json.getString("access_token");
					String openId = json.getString("openid");
					getTencentUserInfo(accessToken, openId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {
				Toast.makeText(LoginActivity.this, "取消授权！", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private void sinaLogin() {
		WeiboAuth mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY",
				"http://redirect.example/",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(LoginActivity.this, "授权失败！", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onComplete(Bundle bundle) {
				Toast.makeText(LoginActivity.this, "授权成功！", Toast.LENGTH_SHORT)
						.show();
				// Both values come from the SSO result bundle; a missing key gives null, which is
				// passed on to the profile request as is.
				String accessToken = bundle.getString("access_token");

				String uid = bundle.getString("uid");
				getSinaUserInfo(accessToken, uid);
			}

			@Override
			public void onCancel() {
				Toast.makeText(LoginActivity.this, "取消授权！", Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

	/**
	 * Weibo SSO returns through this activity's result. Without forwarding it to mSsoHandler, the
	 * authorize listener's callbacks would not run. The handler is null until sinaLogin has run
	 * once.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Requests the QQ simple profile with the token, app key and openid, then calls thirdLogin
	 * with openid as the uid. The dialog is dismissed in finally on success and in onFail, so it
	 * never stays up after this request ends.
	 */
	private void getTencentUserInfo(final String accessToken,
			final String openId) {
		mLoadingDlg.setMessage("加载中...");
		mLoadingDlg.show();
		RequestParams params = new RequestParams();
		params.put("access_token", accessToken);
		params.put("oauth_consumer_key", "YOUR_TENCENT_APP_ID");
		params.put("openid", openId);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("https://graph.qq.com/user/get_simple_userinfo", params,
				new DefaultAsyncCallback(LoginActivity.this) {
					@Override
					public void onSuccess(String s) {
						System.out.println(s);
						super.onSuccess(s);
						try {
							JSONObject json = new JSONObject(s);
							System.out.println(json);
							String imgUrl = json.getString("figureurl");
							String nickname = json.getString("nickname");
							thirdLogin(accessToken, openId, nickname, imgUrl);
						} catch (JSONException e) {
							Toast.makeText(LoginActivity.this, e.getMessage(),
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} finally {
							// This also runs right after thirdLogin has started its request, so
							// the dialog is hidden while that request is in flight.
							mLoadingDlg.dismiss();
						}
					}

					@Override
					public void onFail(int code, String s) {
						super.onFail(code, s);
						mLoadingDlg.dismiss();
					}

				});
	}

	/**
	 * Weibo counterpart of getTencentUserInfo: it reads profile_image_url and name and passes the
	 * Weibo uid on as the uid.
	 */
	private void getSinaUserInfo(final String accessToken, final String uid) {
		mLoadingDlg.setMessage("加载中...");
		mLoadingDlg.show();
		RequestParams params = new RequestParams();
		params.put("access_token", accessToken);
		params.put("uid", uid);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("https://api.weibo.com/2/users/show.json", params,
				new DefaultAsyncCallback(LoginActivity.this) {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						try {
							JSONObject json = new JSONObject(s);
							String imgUrl = json.getString("profile_image_url");
							String nickname = json.getString("name");
							thirdLogin(accessToken, uid, nickname, imgUrl);
						} catch (JSONException e) {
							Toast.makeText(LoginActivity.this, e.getMessage(),
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} finally {
							mLoadingDlg.dismiss();
						}
					}

					@Override
					public void onFail(int code, String s) {
						super.onFail(code, s);
						mLoadingDlg.dismiss();
					}

				});
	}

	/**
	 * Sends nickname, platform uid, avatar URL and the current loginType to the server's
	 * third-party login endpoint; the reply goes to doLoginRes.
	 */
	private void thirdLogin(String accessToken, String uid, String nickname,
			String imgUrl) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("nickname", nickname);
		params.put("uid", uid);
		params.put("profileImage", imgUrl);
		params.put("loginType", String.valueOf(loginType));

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.example/app/loginThreeApp?action=login", params,
				new DefaultAsyncCallback(this, mLoadingDlg) {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						doLoginRes(s);
					}
				});
	}

	/**
	 * Posts the phone number as "un" together with the password; the reply is handled by
	 * doLoginRes like the third-party login.
	 */
	private void login(String phone, String pwd) {
		mLoadingDlg.show();
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("un", phone);
		params.put("pwd", pwd);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.example/app/loginApp?action=login", params,
				new DefaultAsyncCallback(this, mLoadingDlg) {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						doLoginRes(s);
					}
				});
	}

	/**
	 * A code of 100 is success. For example, {"code":100,"data":{"uid":"7","un":"a","pwd":"b"}}
	 * sets MyApp.uid to "7", writes UID, UN, PWD and LOGIN_TYPE, and finishes the screen when the
	 * action is ACTION_BACK. Any other code shows the server's msg. All three data keys are read
	 * before the first write, so a missing key writes nothing.
	 */
	private void doLoginRes(String s) {
		try {
			JSONObject json = new JSONObject(s);
			int code = json.getInt("code");
			if (code == 100) {
				JSONObject data = json.getJSONObject("data");
				String uid = data.getString("uid");
				String un = data.getString("un");
				String pwd = data.getString("pwd");
				MyApp.uid = uid;
				SharedPreferencesUtil.write(this, "UID", uid);
				SharedPreferencesUtil.write(this, "UN", un);
				SharedPreferencesUtil.write(this, "PWD", pwd);
				// The telephone field is optional; TEL is written only when the server includes
				// it.
				if (data.has("telephone")) {
					String tel = data.getString("telephone");
					SharedPreferencesUtil.write(this, "TEL", tel);
				}
				SharedPreferencesUtil.writeInt(this, "LOGIN_TYPE", loginType);
				// For any other action the activity stays open after a successful login.
				if (action == ACTION_BACK) {
					finish();
				}
			} else {
				String msg = json.getString("msg");
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void reg() {
		Intent intent = AppIntent.getRegActivity(this);
		startActivity(intent);
	}
}
