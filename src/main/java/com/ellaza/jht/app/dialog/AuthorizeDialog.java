/*
 * Shows a near-full-screen dialog that runs an OAuth2 implicit-grant login in a WebView and saves
 * the resulting token. show() starts the flow: it picks a random state value, loads the authorize
 * page, and attaches clients whose page callbacks pass any URL containing access_token to
 * jumpResultParser. That method accepts only a redirect carrying the same state. It stores the
 * token, expiry, open id and authorization time through SharedPreferencesUtil, then notifies the
 * listener set with setOnAuthorizeListener.
 */
package com.ellaza.jht.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.util.SharedPreferencesUtil;

import java.security.SecureRandom;

public class AuthorizeDialog extends Dialog {

	private WebView dataWeb;
	private LoadingDialog mLoadingDlg;
	
	private static final String REDIRECT_URI = "http://app.example/";
	
	/**
	 * Set by the first accepted redirect, so the several WebView callbacks that see the same URL
	 * save the token and notify the listener only once.
	 */
	private boolean hasTencentSuccuess = false;
	private OnAuthorizeListener mListener;
	/**
	 * State sent with the current request; isAuthorizeRedirect matches the returned fragment
	 * against it.
	 */
	private int mState;
	
	public AuthorizeDialog(Context context) {
		super(context, R.style.AuthorizeDialog);
		initViews();
	}

	private void initViews() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_authorize, null);
		setContentView(contentView);
		setCancelable(true);
		Window dlgWin = getWindow();
		dlgWin.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dlgWin.getAttributes();
		// The dialog is sized to 90% of the screen in each direction, for example 972 by 1728
		// pixels on a 1080 by 1920 screen.
		lp.width = (int)(ScreenUtil.getScreenWidth(getContext()) * 0.9);
		lp.height= (int)(ScreenUtil.getScreenHeight(getContext()) * 0.9);
		dlgWin.setAttributes(lp);
		
		dataWeb = (WebView) findViewById(R.id.WebView);
		mLoadingDlg = new LoadingDialog(getContext());
		mLoadingDlg.setMessage("加载中...");
	}
	
	@Override
	public void show() {
		super.show();
		tencentWeiboAuthorize();
	}
	
	private void tencentWeiboAuthorize() {
		mLoadingDlg.show();
		// nextInt(1000) gives 0 to 999, so the state falls between 111 and 1110.
		final int state = new SecureRandom().nextInt(1000) + 111;
		mState = state;
		final String path = "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_APP_KEY&response_type=token&redirect_uri=" + REDIRECT_URI + "&state=" + state;
		WebSettings webSettings = dataWeb.getSettings();  
        dataWeb.setVerticalScrollBarEnabled(false);// 取消滚动条  
        webSettings.setJavaScriptEnabled(true); 
        webSettings.setUseWideViewPort(true);  
        webSettings.setLoadWithOverviewMode(false); //不自动缩放；  
        dataWeb.loadUrl(path);  
        
        dataWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The spinner is dismissed on the first progress report, not when loading
				// completes.
				mLoadingDlg.dismiss();
			} 	
		});
        dataWeb.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if(url.indexOf("access_token") != -1)
					jumpResultParser(url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.indexOf("access_token") != -1)
					jumpResultParser(url);
				// Returning false lets the WebView keep loading the URL itself, even after the
				// token was handled.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(url.indexOf("access_token") != -1)
					jumpResultParser(url);
			}
			
		});
	}
	 
	/** 解析授权结果并保存令牌 */  
    public void jumpResultParser(String result){  
        if(!hasTencentSuccuess && isAuthorizeRedirect(result)){
        	hasTencentSuccuess = true;
        	// Values are taken by position, not by name. For a fragment like
        	// access_token=abc&expires_in=3600&openid=xyz&state=523 this gives abc, 3600 and xyz,
        	// and the expiry must parse as a long.
        	String res = result.split("#")[1];
        	String[] params = res.split("&");
        	String accessToken = params[0].split("=")[1];
        	String expiresIn = params[1].split("=")[1];
        	String openid = params[2].split("=")[1];
        	if(accessToken != null && !"".equals(accessToken)){
        		SharedPreferencesUtil.write(getContext(), "TENCENT_WEIBO_ACCESS_TOKEN", accessToken);
        		SharedPreferencesUtil.write(getContext(), "TENCENT_WEIBO_OPEN_ID", openid);
        		SharedPreferencesUtil.writeLong(getContext(), "TENCENT_EXPIRE_IN", Long.valueOf(expiresIn));
        		SharedPreferencesUtil.writeLong(getContext(), "TENCENT_WEIBO_AUTHOR_TIME", System.currentTimeMillis());
        		Toast.makeText(getContext(), "授权成功", Toast.LENGTH_SHORT).show();
        		if(mListener != null){
        			mListener.onAuthorize();
        		}
        	}
        }
    }
    
    private boolean isAuthorizeRedirect(String url) {
        if (url == null || !url.startsWith(REDIRECT_URI)) {
            return false;
        }
        int hash = url.indexOf('#');
        if (hash == -1) {
            return false;
        }
        // Parameters must match exactly, so with mState 523 a fragment holding state=5230 is
        // rejected.
        for (String param : url.substring(hash + 1).split("&")) {
            if (param.equals("state=" + mState)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 授权监听器
     */
	public interface OnAuthorizeListener{
		public void onAuthorize();
	}
	
	/*
	 * 设置授权监听器
	 */
	public void setOnAuthorizeListener(OnAuthorizeListener listener){
		this.mListener = listener;
	}
}
