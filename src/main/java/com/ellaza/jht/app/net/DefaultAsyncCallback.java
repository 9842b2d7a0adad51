/*
 * Shows an optional loading dialog from onStart to onFinish and sends every failure through one
 * overridable hook. onFailure reduces the library's error to an HTTP status code and a message,
 * then calls onFail, whose default only shows a toast. Subclasses override onSuccess to handle the
 * body.
 */
package com.ellaza.jht.app.net;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.Toast;

import com.ellaza.jht.app.dialog.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.client.HttpResponseException;

/**
 * 默认的网络请求回调：请求期间显示加载框，失败时提示网络错误。
 * ctx may be an Activity, getBaseContext() or null (a detached fragment's getActivity()), so it
 * is only used for a Toast.
 */
public class DefaultAsyncCallback extends AsyncHttpResponseHandler {

	private Context mContext;
	private LoadingDialog mDialog;

	public DefaultAsyncCallback(Context ctx) {
		this(ctx, null);
	}

	public DefaultAsyncCallback(Context ctx, LoadingDialog dlg) {
		mContext = ctx;
		mDialog = dlg;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// The dismiss is skipped when the dialog's Activity is already finishing.
		if (mDialog != null && mDialog.isShowing() && !isFinishing(mDialog.getContext())) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onSuccess(String content) {
		// 由调用者解析返回的数据并提示
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// The code stays -1 whenever the error is not an HTTP status error, including when the
		// error is null.
		int code = -1;
		if (error instanceof HttpResponseException) {
			code = ((HttpResponseException) error).getStatusCode();
		}
		String msg = content;
		if (msg == null && error != null) {
			msg = error.getMessage();
		}
		onFail(code, msg);
	}

	/**
	 * 请求失败，code为HTTP状态码，没有时为-1
	 */
	public void onFail(int code, String msg) {
		if (mContext != null) {
			Toast.makeText(mContext, "网络连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
	}

	// The dialog's context is the Activity wrapped in the theme's ContextThemeWrapper.
	private static boolean isFinishing(Context ctx) {
		// Unwraps the wrapper chain until an Activity is reached; when no Activity lies beneath,
		// the result is false, so the dialog is still dismissed.
		while (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) {
			ctx = ((ContextWrapper) ctx).getBaseContext();
		}
		return ctx instanceof Activity && ((Activity) ctx).isFinishing();
	}
}
