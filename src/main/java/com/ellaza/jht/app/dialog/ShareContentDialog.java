/*
 * Lets the user edit and post a microblog message with a preview of the image, title and text.
 * Callers fill it with setInfo and setImg before showing it. The Share button branches on mType:
 * the Tencent path reuses a saved token or runs AuthorizeDialog first, while the Sina path runs
 * SSO authorisation every time. Both paths end in share(), which posts asynchronously and closes
 * the dialog only on success. mType defaults to 0, so a dialog shown without setInfo takes the
 * Sina path.
 */
package com.ellaza.jht.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到微博：预览图片、标题和内容，可以修改要发的文字。type 1 是腾讯微博，0 是新浪微博。
 * 分享前先取得所选微博的授权。
 */
public class ShareContentDialog extends Dialog {

	/**
	 * Only this value is tested, so every other type takes the Sina path.
	 */
	private static final int TYPE_TENCENT_WEIBO = 1;

	private Activity mActivity;
	private int mType;

	private ImageView shareImg;
	private TextView titleTxt, conTxt;
	private EditText conEt;
	private String imgUrl;

	private DisplayImageOptions options;

	public ShareContentDialog(Context context) {
		super(context, R.style.ShareContentDialog);
		// The Weibo SSO handler needs the Activity; every caller passes its own.
		mActivity = (Activity) context;
		setContentView(R.layout.dialog_share_content);
		Window dlgWin = getWindow();
		WindowManager.LayoutParams lp = dlgWin.getAttributes();
		// The dialog takes 90% of the screen width, and the cast truncates: 1080 px gives 972, and
		// 1079 px gives 971.
		lp.width = (int) (ScreenUtil.getScreenWidth(context) * 0.9);
		dlgWin.setAttributes(lp);

		shareImg = (ImageView) findViewById(R.id.ImageView_share_img);
		titleTxt = (TextView) findViewById(R.id.TextView_share_title);
		conTxt = (TextView) findViewById(R.id.TextView_share_content);
		conEt = (EditText) findViewById(R.id.EditText_share_content);

		// The same placeholder is used for an empty URI, for loading and for failure, so a null
		// image path just shows the placeholder.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_loading)
				.showImageOnLoading(R.drawable.image_loading)
				.showImageOnFail(R.drawable.image_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();

		findViewById(R.id.Btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mType == TYPE_TENCENT_WEIBO) {
					tencentWeiboShare();
				} else {
					sinaWeiboShare();
				}
			}
		});
		findViewById(R.id.Btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The edit box is prefilled with the content plus the link, and the posts read that edited
	 * text rather than conTxt. For content "Deal" and link "L" it holds "Deal 链接：L".
	 */
	public void setInfo(int type, String link, String title, String content) {
		mType = type;
		titleTxt.setText(title);
		conTxt.setText(content);
		conEt.setText(content + " 链接：" + link);
	}

	/**
	 * 团购商品的图片是相对路径，补上图片服务器地址；商家商品的是完整地址，直接用
	 */
	public void setImg(String imgPath) {
		String url = imgPath;
		if (url != null && !url.contains("http://")) {
			url = "http://shop.example/mall" + url;
		}
		// Both posting paths read imgUrl when they send, so it holds whatever setImg last set, or
		// null if setImg was never called.
		imgUrl = url;
		ImageLoader.getInstance().displayImage(url, shareImg, options);
	}

	/**
	 * 腾讯微博：用 AuthorizeDialog 保存的令牌，没有或已过期就先授权
	 */
	private void tencentWeiboShare() {
		// When a valid token is stored the post goes out at once. Otherwise the post runs from the
		// authorisation callback, after that dialog is dismissed.
		if (hasTencentToken()) {
			tencentWeiboPost();
			return;
		}
		final AuthorizeDialog authorizeDlg = new AuthorizeDialog(mActivity);
		authorizeDlg.setOnAuthorizeListener(new AuthorizeDialog.OnAuthorizeListener() {
			@Override
			public void onAuthorize() {
				authorizeDlg.dismiss();
				tencentWeiboPost();
			}
		});
		authorizeDlg.show();
	}

	/**
	 * 腾讯微博：发一条带图片地址的微博，app key 同 AuthorizeDialog 的授权地址
	 */
	private void tencentWeiboPost() {
		RequestParams params = new RequestParams();
		params.put("oauth_consumer_key", "YOUR_APP_KEY");
		// The token and open id are read from preferences when the post is made rather than
		// cached, so values saved during a just-finished authorisation are used.
		params.put("access_token", SharedPreferencesUtil.read(mActivity, "TENCENT_WEIBO_ACCESS_TOKEN"));
		params.put("openid", SharedPreferencesUtil.read(mActivity, "TENCENT_WEIBO_OPEN_ID"));
		params.put("oauth_version", "2.a");
		params.put("format", "json");
		params.put("content", conEt.getText().toString());
		params.put("pic_url", imgUrl);
		share("https://open.t.qq.com/api/t/add_pic_url", params);
	}

	private boolean hasTencentToken() {
		String token = SharedPreferencesUtil.read(mActivity, "TENCENT_WEIBO_ACCESS_TOKEN");
		String openId = SharedPreferencesUtil.read(mActivity, "TENCENT_WEIBO_OPEN_ID");
		// The expiry is in seconds, the authorization time in ms.
		long expireIn = SharedPreferencesUtil.readLong(mActivity, "TENCENT_EXPIRE_IN", 0);
		long authorTime = SharedPreferencesUtil.readLong(mActivity, "TENCENT_WEIBO_AUTHOR_TIME", 0);
		// Both ids must be present and the expiry must lie in the future. With authorTime
		// 1,000,000 ms and expireIn 3600 s, the token is valid until 1,000,000 + 3,600,000 =
		// 4,600,000 ms. Missing numbers default to 0, so with nothing stored the sum is 0 and the
		// check fails. The multiplication is done in long, so a large expiry does not overflow.
		return token != null && openId != null
				&& authorTime + expireIn * 1000 > System.currentTimeMillis();
	}

	/**
	 * 新浪微博：每次分享前通过 SSO 授权
	 */
	private void sinaWeiboShare() {
		// A new WeiboAuth and SsoHandler are built on every share, so no Sina token is kept
		// between shares.
		WeiboAuth weiboAuth = new WeiboAuth(mActivity, "YOUR_SINA_APP_KEY",
				"http://redirect.example/",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		SsoHandler ssoHandler = new SsoHandler(mActivity, weiboAuth);
		ssoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle bundle) {
				String accessToken = bundle.getString("access_token");
				// If the returned bundle has no access_token, nothing is posted and no message is
				// shown.
				if (accessToken != null) {
					RequestParams params = new RequestParams();
					params.put("access_token", accessToken);
					params.put("status", conEt.getText().toString());
					params.put("url", imgUrl);
					share("https://api.weibo.com/2/statuses/upload_url_text.json", params);
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(mActivity, "授权失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(mActivity, "取消授权！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 发微博：成功后关闭；服务返回错误时提示失败，对话框留着可以再试。
	 * Tencent reports an error with a non-zero ret, Sina with an error field.
	 */
	private void share(String url, RequestParams params) {
		// A new client is made for each post, and the dialog stays open until the reply arrives.
		new AsyncHttpClient().post(url, params, new DefaultAsyncCallback(mActivity) {
			@Override
			public void onSuccess(String s) {
				boolean ok = false;
				try {
					JSONObject json = new JSONObject(s);
					// optInt gives 0 when "ret" is absent, so a Sina reply passes the first test
					// and is judged by "error" alone. A Tencent reply of {"ret":0} succeeds and
					// {"ret":3} fails. A body that is not JSON throws here, which leaves ok false
					// and shows the failure message.
					ok = json.optInt("ret") == 0 && !json.has("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (ok) {
					Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
					dismiss();
				} else {
					Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
