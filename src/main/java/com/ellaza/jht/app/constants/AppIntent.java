/*
 * Builds explicit Intents, one factory per Activity, each naming its target class so Android
 * resolves it without intent filters. The Context only supplies the package. No factory adds
 * extras, flags or an action, so callers add whatever the target screen reads before calling
 * startActivity or startActivityForResult. Every call returns a new Intent, so changing one never
 * affects another. A class missing from the manifest still builds here but fails at start with
 * ActivityNotFoundException.
 */
package com.ellaza.jht.app.constants;

import android.content.Context;
import android.content.Intent;

import com.ellaza.jht.app.activity.AccountActivity;
import com.ellaza.jht.app.activity.CommentActivity;
import com.ellaza.jht.app.activity.ContactActivity;
import com.ellaza.jht.app.activity.FindPwd1Activity;
import com.ellaza.jht.app.activity.FindPwd2Activity;
import com.ellaza.jht.app.activity.InnerWebActivity;
import com.ellaza.jht.app.activity.LoginActivity;
import com.ellaza.jht.app.activity.MainActivity;
import com.ellaza.jht.app.activity.MoreActivity;
import com.ellaza.jht.app.activity.MsgActivity;
import com.ellaza.jht.app.activity.MyOrderActivity;
import com.ellaza.jht.app.activity.OrderActivity;
import com.ellaza.jht.app.activity.OrderDetailActivity;
import com.ellaza.jht.app.activity.ProDetailActivity;
import com.ellaza.jht.app.activity.ProDetailActivity2;
import com.ellaza.jht.app.activity.ProListActivity;
import com.ellaza.jht.app.activity.PubCommentActivity;
import com.ellaza.jht.app.activity.RegActivity;
import com.ellaza.jht.app.activity.SearchActivity;
import com.ellaza.jht.app.activity.SearchResultActivity;
import com.ellaza.jht.app.activity.SubmitOrderActivity;
import com.ellaza.jht.app.activity.UpdateAccountActivity;
import com.ellaza.jht.app.activity.UpdatePwdActivity;
import com.ellaza.jht.app.activity.WaitCommentActivity;
import com.ellaza.jht.app.activity.WaitPayActivity;
import com.ellaza.jht.app.activity.WaitUseActivity;
import com.ellaza.jht.app.merchant.activity.MImgShowActivity;
import com.ellaza.jht.app.merchant.activity.MSearchActivity;
import com.ellaza.jht.app.merchant.activity.MSearchResultActivity;
import com.ellaza.jht.app.merchant.activity.MerchantDetailActivity;
import com.ellaza.jht.app.merchant.activity.MerchantListActivity;
import com.ellaza.jht.app.merchant.activity.MerchantProductDetailActivity;
import com.ellaza.jht.app.merchant.activity.MyFavoriteActivity;

/**
 * One Intent factory per screen that the app opens.
 */
public class AppIntent {

	/**
	 * No flags are set by any factory here. Starting one of these screens from a non-Activity
	 * Context, such as MyApp.instance, therefore needs the caller to add FLAG_ACTIVITY_NEW_TASK
	 * first.
	 */
	public static Intent getAccountActivity(Context ctx) {
		return new Intent(ctx, AccountActivity.class);
	}

	public static Intent getCommentActivity(Context ctx) {
		return new Intent(ctx, CommentActivity.class);
	}

	public static Intent getContactActivity(Context ctx) {
		return new Intent(ctx, ContactActivity.class);
	}

	public static Intent getFindPwd1Activity(Context ctx) {
		return new Intent(ctx, FindPwd1Activity.class);
	}

	public static Intent getFindPwd2Activity(Context ctx) {
		return new Intent(ctx, FindPwd2Activity.class);
	}

	public static Intent getInnerWebActivity(Context ctx) {
		return new Intent(ctx, InnerWebActivity.class);
	}

	public static Intent getLoginActivity(Context ctx) {
		return new Intent(ctx, LoginActivity.class);
	}

	public static Intent getMImgShowActivity(Context ctx) {
		return new Intent(ctx, MImgShowActivity.class);
	}

	public static Intent getMSearchActivity(Context ctx) {
		return new Intent(ctx, MSearchActivity.class);
	}

	public static Intent getMSearchResultActivity(Context ctx) {
		return new Intent(ctx, MSearchResultActivity.class);
	}

	/**
	 * Without flags, starting this screen while an instance already exists stacks another one on
	 * top, unless the manifest's launch mode says otherwise.
	 */
	public static Intent getMainActivity(Context ctx) {
		return new Intent(ctx, MainActivity.class);
	}

	public static Intent getMerchantDetailActivity(Context ctx) {
		return new Intent(ctx, MerchantDetailActivity.class);
	}

	public static Intent getMerchantListActivity(Context ctx) {
		return new Intent(ctx, MerchantListActivity.class);
	}

	public static Intent getMerchantProductDetailActivity(Context ctx) {
		return new Intent(ctx, MerchantProductDetailActivity.class);
	}

	public static Intent getMoreActivity(Context ctx) {
		return new Intent(ctx, MoreActivity.class);
	}

	public static Intent getMsgActivity(Context ctx) {
		return new Intent(ctx, MsgActivity.class);
	}

	public static Intent getMyFavoriteActivity(Context ctx) {
		return new Intent(ctx, MyFavoriteActivity.class);
	}

	public static Intent getMyOrderActivity(Context ctx) {
		return new Intent(ctx, MyOrderActivity.class);
	}

	public static Intent getOrderActivity(Context ctx) {
		return new Intent(ctx, OrderActivity.class);
	}

	/**
	 * OrderBean and its MyjBean list are Serializable, so a caller can attach an order with
	 * putExtra before starting this screen. The bean is marshalled into the Intent's bundle, and
	 * the receiving screen gets its own copy.
	 */
	public static Intent getOrderDetailActivity(Context ctx) {
		return new Intent(ctx, OrderDetailActivity.class);
	}

	public static Intent getProDetailActivity(Context ctx) {
		return new Intent(ctx, ProDetailActivity.class);
	}

	public static Intent getProDetailActivity2(Context ctx) {
		return new Intent(ctx, ProDetailActivity2.class);
	}

	public static Intent getProListActivity(Context ctx) {
		return new Intent(ctx, ProListActivity.class);
	}

	public static Intent getPubCommentActivity(Context ctx) {
		return new Intent(ctx, PubCommentActivity.class);
	}

	public static Intent getRegActivity(Context ctx) {
		return new Intent(ctx, RegActivity.class);
	}

	public static Intent getSearchActivity(Context ctx) {
		return new Intent(ctx, SearchActivity.class);
	}

	public static Intent getSearchResultActivity(Context ctx) {
		return new Intent(ctx, SearchResultActivity.class);
	}

	public static Intent getSubmitOrderActivity(Context ctx) {
		return new Intent(ctx, SubmitOrderActivity.class);
	}

	public static Intent getUpdateAccountActivity(Context ctx) {
		return new Intent(ctx, UpdateAccountActivity.class);
	}

	public static Intent getUpdatePwdActivity(Context ctx) {
		return new Intent(ctx, UpdatePwdActivity.class);
	}

	public static Intent getWaitCommentActivity(Context ctx) {
		return new Intent(ctx, WaitCommentActivity.class);
	}

	public static Intent getWaitPayActivity(Context ctx) {
		return new Intent(ctx, WaitPayActivity.class);
	}

	public static Intent getWaitUseActivity(Context ctx) {
		return new Intent(ctx, WaitUseActivity.class);
	}
}
