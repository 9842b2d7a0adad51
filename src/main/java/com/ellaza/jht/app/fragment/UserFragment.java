/*
 * Builds the user tab, which switches between a login button and a user panel based on MyApp.uid.
 * initViews runs once when the activity is created. initDatas runs on every resume, so it can rely
 * on the views already being bound, and it refreshes the name and order counts each time the tab
 * comes back. When logged in, two requests run: one stores the profile in shared preferences and
 * updates the name, and the other fills the three order-count badges. Every click goes to the
 * login screen while logged out.
 */
package com.ellaza.jht.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.ellaza.jht.app.widget.KeyValueRow2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends BaseFragment implements View.OnClickListener {

	private TextView nameTxt;
	private View loginOrRegBtn;
	private View userContanier;

	private TextView dfkTxt;
	private TextView dsyTxt;
	private TextView dpjTxt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user, null);
	}

	/**
	 * Runs on each return to the tab, so logging in elsewhere and coming back swaps the login
	 * button for the user panel.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initDatas();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initNav("我的");

		initViews();
	}

	/**
	 * @Description: 初始化视图
	 * 
	 */
	private void initViews() {

		nameTxt = (TextView) getView().findViewById(R.id.TextView_name);
		getView().findViewById(R.id.contanier_user).setOnClickListener(this);
		loginOrRegBtn = getView().findViewById(R.id.Btn_loginOrReg);

		loginOrRegBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(AppIntent.getLoginActivity(getActivity()));
			}
		});

		View waitPayImg = getView().findViewById(R.id.ImageView_waitPay);
		RelativeLayout.LayoutParams waitPayLp = (RelativeLayout.LayoutParams) waitPayImg.getLayoutParams();
		// Each icon becomes a square one ninth of the screen width, for example 1080 / 9 = 120 px
		// on both sides; the same step is repeated for the other two icons.
		waitPayLp.width = ScreenUtil.getScreenWidth(getActivity()) / 9;
		waitPayLp.height = waitPayLp.width;
		waitPayImg.setLayoutParams(waitPayLp);
		getView().findViewById(R.id.Btn_waitPay).setOnClickListener(this);

		View waitUseImg = getView().findViewById(R.id.ImageView_waitUse);
		RelativeLayout.LayoutParams waitUseLp = (RelativeLayout.LayoutParams) waitUseImg.getLayoutParams();
		waitUseLp.width = ScreenUtil.getScreenWidth(getActivity()) / 9;
		waitUseLp.height = waitUseLp.width;
		waitUseImg.setLayoutParams(waitUseLp);
		getView().findViewById(R.id.Btn_waitUse).setOnClickListener(this);

		View waitCommentImg = getView().findViewById(R.id.ImageView_waitComment);
		RelativeLayout.LayoutParams waitCommentLp = (RelativeLayout.LayoutParams) waitCommentImg.getLayoutParams();
		waitCommentLp.width = ScreenUtil.getScreenWidth(getActivity()) / 9;
		waitCommentLp.height = waitCommentLp.width;
		waitCommentImg.setLayoutParams(waitCommentLp);
		getView().findViewById(R.id.Btn_waitComment).setOnClickListener(this);

		KeyValueRow2 orderView = (KeyValueRow2) getView().findViewById(
				R.id.View_allOrder);
		orderView.setImg(R.drawable.order);
		orderView.setKey("全部订单");
		orderView.setOnClickListener(this);

		KeyValueRow2 favView = (KeyValueRow2) getView().findViewById(
				R.id.View_favorite);
		favView.setImg(R.drawable.favorite);
		favView.setKey("收藏");
		favView.setOnClickListener(this);

		dfkTxt = (TextView) getView().findViewById(R.id.TextView_dfk);
		dsyTxt = (TextView) getView().findViewById(R.id.TextView_dsy);
		dpjTxt = (TextView) getView().findViewById(R.id.TextView_dpj);
		// This is the same view that got this fragment's click listener near the start of
		// initViews.
		userContanier = getView().findViewById(R.id.contanier_user);

	}

	private void initDatas() {
		// All badges are hidden first, so a badge whose count is now 0 does not keep a stale
		// number from an earlier resume.
		dfkTxt.setVisibility(View.GONE);
		dsyTxt.setVisibility(View.GONE);
		dpjTxt.setVisibility(View.GONE);

		if (MyApp.uid != null) {
			// Both requests start before the cached name below is shown, and their replies can
			// overwrite the name and badges later.
			loadOrdInfo();
			loadProfile();

			loginOrRegBtn.setVisibility(View.GONE);
			userContanier.setVisibility(View.VISIBLE);
			String un = SharedPreferencesUtil.read(getActivity(),
					"UN");
			String unm = SharedPreferencesUtil.read(getActivity(),
					"UNM");
			// Stored preferences fall back to the account name only when no display name was
			// saved; an empty string is shown as it is.
			if (unm == null) {
				unm = un;
			}
			nameTxt.setText(unm);
		} else {
			loginOrRegBtn.setVisibility(View.VISIBLE);
			userContanier.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// The login check comes before the switch, so while logged out every registered view,
		// including the order and favorite rows, opens the login screen.
		if (MyApp.uid == null) {
			startActivity(AppIntent.getLoginActivity(getActivity()));
		} else {
			switch (v.getId()) {
			case R.id.contanier_user:
				startActivity(AppIntent.getAccountActivity(getActivity()));
				break;
			case R.id.Btn_waitPay:
				startActivity(AppIntent.getWaitPayActivity(getActivity()));
				break;
			case R.id.Btn_waitUse:
				startActivity(AppIntent.getWaitUseActivity(getActivity()));
				break;
			case R.id.Btn_waitComment:
				startActivity(AppIntent.getWaitCommentActivity(getActivity()));
				break;
			case R.id.View_allOrder:
				startActivity(AppIntent.getMyOrderActivity(getActivity()));
				break;
			case R.id.View_favorite:
				startActivity(AppIntent.getMyFavoriteActivity(getActivity()));
				break;
			}
		}
	}

	private void loadProfile() {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		// Both this request and loadOrdInfo send the same acode and the in-memory MyApp.uid, not
		// the UID kept in preferences.
		params.put("uid", MyApp.uid);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.example/app/reqData?action=profile", params,

		new DefaultAsyncCallback(getActivity()) {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				doDataRes(content);
			}
		});
	}

	private void doDataRes(String content) {
		try {
			JSONObject json = new JSONObject(content);
			if (json.getInt("code") == 100) {
				JSONObject jd = json.getJSONObject("data");

				String uid = jd.getString("uid");
				String un = jd.getString("un");
				String unm = jd.getString("unm");

				// The values are written before display, so the next initDatas reads the refreshed
				// UN and UNM from preferences.
				SharedPreferencesUtil.write(getActivity(), "UID",
						uid);
				SharedPreferencesUtil.write(getActivity(), "UN", un);
				SharedPreferencesUtil
						.write(getActivity(), "UNM", unm);

				// Unlike the cached path in initDatas, this check also treats an empty display
				// name as missing and shows the account name.
				if (unm == null || unm.equals("")) {
					unm = un;
				}
				nameTxt.setText(unm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadOrdInfo() {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		params.put("uid", MyApp.uid);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.example/app/reqData?action=conOrd", params,

		new DefaultAsyncCallback(getActivity()) {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				doOrdRes(content);
			}
		});

	}

	private void doOrdRes(String content) {
		try {
			JSONObject json = new JSONObject(content);
			if (json.getInt("code") == 100) {
				JSONObject jd = json.getJSONObject("data");

				// A reply missing any of the three counts throws here, and no badge is updated.
				int dfknum = jd.getInt("dfknum");
				int dsynum = jd.getInt("dsynum");
				int dpjnum = jd.getInt("dpjnum");

				// Only a positive count shows its badge; 0 or a negative value leaves it hidden as
				// set in initDatas.
				if (dfknum > 0) {
					dfkTxt.setText(String.valueOf(dfknum));
					dfkTxt.setVisibility(View.VISIBLE);
				}

				if (dsynum > 0) {
					dsyTxt.setText(String.valueOf(dsynum));
					dsyTxt.setVisibility(View.VISIBLE);
				}

				if (dpjnum > 0) {
					dpjTxt.setText(String.valueOf(dpjnum));
					dpjTxt.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
