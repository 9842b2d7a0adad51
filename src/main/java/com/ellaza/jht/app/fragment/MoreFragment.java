/*
 * Drives the "more" tab, with rows for leaving a message, opening contact details and checking for
 * an app update. The update path runs in order: read the local version code, send it to the
 * server, compare it with the server's "ver", ask the user, then download the APK on a worker
 * thread. Before installing, the downloaded archive must carry the same package name and signature
 * array as the installed app. Worker failures are posted to a Handler, which shows the error
 * toast.
 */
package com.ellaza.jht.app.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.dialog.LoadingDialog;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.DownLoadManager;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.ellaza.jht.app.widget.KeyValueRow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

	private LoadingDialog mLoadingDlg;

	private KeyValueRow msgRow;
	private KeyValueRow contactRow;
	private KeyValueRow versionRow;

	/**
	 * Stays 1 if reading the version code throws; otherwise it holds that code as a float.
	 */
	private float version = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_more, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initNav("更多");

		initViews();
		initDatas();
	}

	/**
	 * @Description: 初始化视图
	 * 
	 */
	private void initViews() {

		mLoadingDlg = new LoadingDialog(getActivity());

		msgRow = (KeyValueRow) getView().findViewById(R.id.View_msg);
		msgRow.setImg(R.drawable.feedback);
		msgRow.setKey("我要留言");

		contactRow = (KeyValueRow) getView().findViewById(R.id.View_contact);
		contactRow.setImg(R.drawable.contact);
		contactRow.setKey("联系我们");

		versionRow = (KeyValueRow) getView().findViewById(R.id.View_version);
		versionRow.setImg(R.drawable.update);
		versionRow.setKey("版本更新");
		versionRow.setArrow(false);

		msgRow.setOnClickListener(this);
		contactRow.setOnClickListener(this);
		versionRow.setOnClickListener(this);
	}

	private void initDatas() {
		try {
			// Any exception here keeps the default of 1 and only prints the stack trace.
			version = MyApp.instance.getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Float concatenation prints a decimal, so a version code of 3 shows as "v3.0".
		versionRow.setValue("当前版本 v" + version);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.View_msg:
			// Leaving a message needs a logged-in user; without MyApp.uid the login screen opens
			// instead.
			if (MyApp.uid == null) {
				startActivity(AppIntent.getLoginActivity(getActivity()));
			} else {
				startActivity(AppIntent.getMsgActivity(getActivity()));
			}
			break;
		case R.id.View_contact:
			startActivity(AppIntent.getContactActivity(getActivity()));
			break;
		case R.id.View_version:
			mLoadingDlg.setMessage("检查更新...");
			mLoadingDlg.show();
			// The loading dialog shown here is also passed to the request callback in
			// checkVersion.
			checkVersion(version);
			break;
		}
	}

	private void checkVersion(final float version) {
		String uid = SharedPreferencesUtil.read(getActivity(),
				"UID");

		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", uid);
		params.put("type", String.valueOf(2));
		// The version goes out as the float's string form, for example "3.0".
		params.put("ver", String.valueOf(version));

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(getActivity(), "http://api.example/app/reqData?action=version", params,

		new DefaultAsyncCallback(getActivity(), mLoadingDlg) {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				doRes(content, version);
			}
		});
	}

	private void doRes(String content, float version) {
		try {
			JSONObject json = new JSONObject(content);
			if (json.getInt("code") == 100) {
				// Defaults to the local version, so a reply without "ver" never triggers the
				// update prompt.
				double ver = version;
				String lnk = null;

				if (json.has("ver")) {
					ver = json.getDouble("ver");
				}

				if (json.has("lnk")) {
					lnk = json.getString("lnk");
				}

				// Only a strictly greater server version prompts: 3.1 against a local 3.0 does,
				// and 3.0 against 3.0 does not.
				if (ver > version) {
					popUpdateAppWindow(lnk);
				}
			}
			// The server message is shown for any code, even when the update dialog also opens; a
			// reply without "msg" throws and shows no toast.
			Toast.makeText(getActivity(), json.getString("msg"),
					Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void popUpdateAppWindow(final String lnk) {
		new AlertDialog.Builder(getActivity()).setTitle("提醒")
				.setMessage("检查到新版本，是否要更新?")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk(lnk);
					}
				}).setNegativeButton("放弃", null).show();
	}

	private void downloadApk(final String lnk) {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// The package manager and package name are read here on the calling thread before the
		// worker starts, and the thread uses these captured values.
		final PackageManager pm = getActivity().getPackageManager();
		final String packageName = getActivity().getPackageName();
		new Thread() {
			@Override
			public void run() {
				try {
					// The progress dialog is handed to the download so it can report progress into
					// it.
					File file = DownLoadManager.getFileFromServer(lnk, pd);
					sleep(3000);
					// A null file or a mismatching archive ends here; the exception sends the flow
					// into the catch below, so nothing is installed.
					if (!hasSameSignature(pm, packageName, file)) {
						throw new IllegalStateException("Package signature mismatch");
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					// The failure goes to the Handler rather than making a toast directly from
					// this worker thread.
					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
					pd.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static boolean hasSameSignature(PackageManager pm,
			String packageName, File file) {
		// Each failed check returns false: no file, an archive that cannot be parsed, no
		// signatures, or a different package name.
		if (file == null) {
			return false;
		}
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// The whole signature arrays must match element by element and in the same order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Created together with the fragment; it reacts only to what == -1, the download failure code
	 * posted by downloadApk.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(getActivity(), "抱歉，下载新版本失败", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};
}
