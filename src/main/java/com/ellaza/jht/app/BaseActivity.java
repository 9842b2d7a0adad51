/*
 * Base screen for the app's activities. It wires the shared navigation bar: the title, an optional
 * right icon and a left back button. It also offers a login prompt dialog, stops XListView refresh
 * and load-more indicators, and hides the soft keyboard. Subclasses must call initNav after
 * setContentView, because it looks up the bar's views in the current layout. They override
 * rightNavBack or leftNavBack to change what the icons do.
 */
package com.ellaza.jht.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.util.DateTimeUtil;
import com.ellaza.jht.app.widget.xlistview.XListView;

public class BaseActivity extends Activity {

	protected Context mContext;

	/**
	 * Counts taps on the title for the activity's lifetime; the shown code only ever increments
	 * it.
	 */
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getBaseContext();
	}

	// rImg没有资源的话，可以传0过来
	protected void initNav(String title, int resId) {
		final TextView titleTxt = (TextView) findViewById(R.id.Nav_title);
		titleTxt.setText(title);
		titleTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				count++;
				// From the 21st tap on, every further tap shows the same fixed toast.
				if (count > 20) {
					Toast.makeText(getBaseContext(), "#3&1*1^2!2*1#2(1^3%2::::::)!$@)!$)*@!", Toast.LENGTH_LONG).show();
				}
			}
		});
		ImageView rImg = (ImageView) findViewById(R.id.Nav_right);
		// A resId of 0 makes the right icon INVISIBLE rather than GONE, so it still takes up its
		// space in the bar and has no click listener.
		if (resId != 0) {
			rImg.setVisibility(View.VISIBLE);
			rImg.setImageResource(resId);
			rImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rightNavBack();
				}
			});
		} else {
			rImg.setVisibility(View.INVISIBLE);
		}

		findViewById(R.id.Nav_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftNavBack();
			}
		});
	}

	protected void setNavTitle(String title) {
		TextView titleTxt = (TextView) findViewById(R.id.Nav_title);
		titleTxt.setText(title);
	}

	/**
	 * Empty by default; it is reached only through the right icon, which initNav wires only when
	 * resId is non-zero.
	 */
	protected void rightNavBack() {

	}

	protected void leftNavBack() {
		finish();
	}

	protected void reLogin(final Context context) {
		new AlertDialog.Builder(context).setTitle("提醒").setMessage("抱歉，您还没有登录！").setPositiveButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The intent is built from the passed context, but it is started from this
				// activity.
				Intent intent = AppIntent.getLoginActivity(context);
				startActivity(intent);
			}
		}).setNegativeButton("取消", null).show();
	}

	// 数据刷新返回
	public void onComplete(XListView listview, int state) {
		// state 1 is a pull-down refresh and 0 is the first load; any other value (callers use 2)
		// is load-more. Only the two refresh paths stamp a new refresh time.
		if (state == 1) { // 下拉数据刷新
			listview.stopRefresh();
			listview.setRefreshTime(DateTimeUtil.getCurrentTime());
		} else if (state == 0) { // 第一次加载数据刷新
			listview.updateBack();
			listview.setRefreshTime(DateTimeUtil.getCurrentTime());
		} else {// 上拉加载
			listview.stopLoadMore();
		}
	}

	// 收缩输入法
	protected void collapseSoftInputMethod(EditText inputText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0); // 隐藏键盘
	}
}
