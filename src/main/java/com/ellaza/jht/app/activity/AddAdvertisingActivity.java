/*
 * Full-screen home-page ad popup. It shows the image from MAIN_IMAGEURL and, on tap, opens the
 * linked web page, product or seller, or simply closes. Outside touches and Back are blocked, so
 * the image and the close icon are the only ways out. Intent extras are read in onResume into
 * fields that onClick then uses.
 */
package com.ellaza.jht.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.merchant.activity.MerchantDetailActivity;
import com.ellaza.jht.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class AddAdvertisingActivity extends Activity implements View.OnClickListener {
	private ImageView Advertising_img, Advertising_X;

	private DisplayImageOptions options;
	private String main_linkUrl;
	private int main_productId, main_sellerId;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertising);
		 // The window is sized to the screen with full opacity and no dimming behind it.
		 WindowManager.LayoutParams  p = getWindow().getAttributes();
		 p.height = ScreenUtil.getScreenHeight(this);
		 p.width = ScreenUtil.getScreenWidth(this);
		 p.alpha = 1.0f;  //设置本身透明度        
		p.dimAmount = 0.0f; //设置黑暗度       
		getWindow().setAttributes(p);     //设置生效       
		 setFinishOnTouchOutside(false);  //点window外的区域不允许退出
		init();
	}

	public void init() {
		Advertising_img = (ImageView) findViewById(R.id.Advertising_img);
		Advertising_X = (ImageView) findViewById(R.id.Advertising_X);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Advertising_img.getLayoutParams();
		lp.width = ScreenUtil.getScreenWidth(this);
		// Height follows a 480:320 ratio with integer division; a width of 1080 gives 720.
		lp.height = lp.width * 320 / 480;
		Advertising_img.setLayoutParams(lp);
		Advertising_img.setOnClickListener(this);
		Advertising_X.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Advertising_img:
			// The first target set wins, in this order: link URL, then product, then seller. It
			// opens that target and finishes the popup.
			if (main_linkUrl != null) {
				Intent intent = new Intent(AddAdvertisingActivity.this, InnerWebActivity.class);
				intent.putExtra("KEY_URL", main_linkUrl);
				startActivity(intent);
				finish();
				return;
			}
			if (main_productId != 0) {
				Intent intent = new Intent(AddAdvertisingActivity.this, ProDetailActivity.class);
				intent.putExtra("KEY_PRO_ID", main_productId);
				startActivity(intent);
				finish();
				return;
			} 
			if (main_sellerId != 0) {
				Intent intent = new Intent(AddAdvertisingActivity.this, MerchantDetailActivity.class);
				intent.putExtra("KEY_ID", main_sellerId);
				startActivity(intent);
				finish();
				return;
			}
			// Reached when no target is set, so tapping the image just closes the popup.
			if (main_productId == 0 && main_sellerId == 0 && main_linkUrl == null) {
				finish();
				return;
			}
			break;

		case R.id.Advertising_X:
			finish();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Missing int extras default to 0, which onClick treats as no target; the keys must match
		// those SplashActivity writes.
		String main_iamgeUrl = this.getIntent().getStringExtra("MAIN_IMAGEURL");
		main_linkUrl = this.getIntent().getStringExtra("MAIN_LINKURL");
		main_productId = this.getIntent().getIntExtra("MAIN_PRODUCTID", 0);
		main_sellerId = this.getIntent().getIntExtra("MAIN_SELLERD", 0);
		getImg(main_iamgeUrl);
	}

	@SuppressLint("NewApi")
	public void getImg(String strUrlImg) {
		// Options are rebuilt on every call. RGB_565 uses half the memory of ARGB_8888, images are
		// cached in memory and on disk, and the 300 ms fade runs only for network loads.
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true, false, false)).build();
		ImageLoader.getInstance().displayImage(strUrlImg, Advertising_img,
				options);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back here stops the popup from being dismissed by it.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
