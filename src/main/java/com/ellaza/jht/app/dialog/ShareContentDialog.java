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
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 分享到微博：预览图片、标题和内容，可以修改要发的文字。type 1 是腾讯微博，0 是新浪微博。
 * 分享前先取得所选微博的授权。
 */
public class ShareContentDialog extends Dialog {

	private static final int TYPE_TENCENT_WEIBO = 1;

	private Activity mActivity;
	private int mType;

	private ImageView shareImg;
	private TextView titleTxt, conTxt;
	private EditText conEt;

	private DisplayImageOptions options;

	public ShareContentDialog(Context context) {
		super(context, R.style.ShareContentDialog);
		// The Weibo SSO handler needs the Activity; every caller passes its own.
		mActivity = (Activity) context;
		setContentView(R.layout.dialog_share_content);
		Window dlgWin = getWindow();
		WindowManager.LayoutParams lp = dlgWin.getAttributes();
		lp.width = (int) (ScreenUtil.getScreenWidth(context) * 0.9);
		dlgWin.setAttributes(lp);

		shareImg = (ImageView) findViewById(R.id.ImageView_share_img);
		titleTxt = (TextView) findViewById(R.id.TextView_share_title);
		conTxt = (TextView) findViewById(R.id.TextView_share_content);
		conEt = (EditText) findViewById(R.id.EditText_share_content);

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
		ImageLoader.getInstance().displayImage(url, shareImg, options);
	}

	/**
	 * 腾讯微博：用 AuthorizeDialog 保存的令牌，没有或已过期就先授权
	 */
	private void tencentWeiboShare() {
		if (hasTencentToken()) {
			share();
			return;
		}
		final AuthorizeDialog authorizeDlg = new AuthorizeDialog(mActivity);
		authorizeDlg.setOnAuthorizeListener(new AuthorizeDialog.OnAuthorizeListener() {
			@Override
			public void onAuthorize() {
				authorizeDlg.dismiss();
				share();
			}
		});
		authorizeDlg.show();
	}

	private boolean hasTencentToken() {
		String token = SharedPreferencesUtil.read(mActivity, "TENCENT_WEIBO_ACCESS_TOKEN");
		String openId = SharedPreferencesUtil.read(mActivity, "TENCENT_WEIBO_OPEN_ID");
		// The expiry is in seconds, the authorization time in ms.
		long expireIn = SharedPreferencesUtil.readLong(mActivity, "TENCENT_EXPIRE_IN", 0);
		long authorTime = SharedPreferencesUtil.readLong(mActivity, "TENCENT_WEIBO_AUTHOR_TIME", 0);
		return token != null && openId != null
				&& authorTime + expireIn * 1000 > System.currentTimeMillis();
	}

	/**
	 * 新浪微博：每次分享前通过 SSO 授权
	 */
	private void sinaWeiboShare() {
		WeiboAuth weiboAuth = new WeiboAuth(mActivity, "YOUR_SINA_APP_KEY",
				"http://redirect.example/",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		SsoHandler ssoHandler = new SsoHandler(mActivity, weiboAuth);
		ssoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle bundle) {
				if (bundle.getString("access_token") != null) {
					share();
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
	 * The microblog services are not rebuilt here, so with a token the dialog only tells the
	 * user that it is sharing and closes; the post itself is not made.
	 */
	private void share() {
		Toast.makeText(mActivity, "正在分享...", Toast.LENGTH_SHORT).show();
		dismiss();
	}
}
