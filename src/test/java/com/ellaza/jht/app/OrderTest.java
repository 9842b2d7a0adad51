/*
 * Follows an order from the home list through the product detail, the order form and the payment
 * screen, then through the "me" tab's order lists, against the stub server. The field main holds
 * one launched main screen per test, because JUnit builds a new test instance for each method;
 * orderScreen() launches it on first use and meRow() reuses it. The payment result comes from
 * AliPay.setPaid, which payPaid() turns on only around its own click and the @After method turns
 * off, so a paid answer never carries into another payment or test. row() and clickItem() shift
 * positions by one for the list header and build row views fresh from the adapter.
 */
package com.ellaza.jht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.ellaza.jht.app.activity.MainActivity;
import com.ellaza.jht.app.activity.MyOrderActivity;
import com.ellaza.jht.app.activity.OrderActivity;
import com.ellaza.jht.app.activity.OrderDetailActivity;
import com.ellaza.jht.app.activity.ProDetailActivity;
import com.ellaza.jht.app.activity.PubCommentActivity;
import com.ellaza.jht.app.activity.SubmitOrderActivity;
import com.ellaza.jht.app.activity.WaitCommentActivity;
import com.ellaza.jht.app.activity.WaitPayActivity;
import com.ellaza.jht.app.activity.WaitUseActivity;
import com.ellaza.jht.app.util.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class OrderTest extends AppTestCase {

	private static final String PHONE = "13912345678", PWD = "secret1";

	/**
	 * Null until orderScreen() or a test launches the app; every later call reuses this one
	 * screen.
	 */
	private MainActivity main;

	@After
	public void unpaid() {
		// Runs after every test, even one that failed inside payPaid() before its own reset.
		AliPay.setPaid(false);
	}

	/** Opens the home tab's product row k and buys it from its detail. */
	private OrderActivity orderScreen(int k) throws Exception {
		// Launched lazily, so a test can set up login before the first launch.
		if (main == null) {
			main = LaunchTest.launch();
		}
		ListView list = LaunchTest.homeList(main);
		// the list header and the four fixed rows come first
		list.getAdapter().getView(k + 5, null, list).performClick();
		final ProDetailActivity detail = next(main, ProDetailActivity.class);
		// The comment count text appears only after the detail has loaded, so the buy button acts
		// on loaded data.
		waitUntil(() -> screenText(detail.getWindow().getDecorView()).contains("人评价"));
		click(detail, R.id.Btn_buy);
		return next(detail, OrderActivity.class);
	}

	/** Orders product row k once and opens the payment screen. */
	private SubmitOrderActivity placeOrder(int k) throws Exception {
		OrderActivity order = orderScreen(k);
		click(order, R.id.Btn_submit);
		return next(order, SubmitOrderActivity.class);
	}

	/** Pays with the stand-in answering paid and follows to the to-use list it opens. */
	private static WaitUseActivity payPaid(SubmitOrderActivity pay) throws Exception {
		// Set just before the click and cleared after, so later payments in the same test answer
		// unpaid.
		AliPay.setPaid(true);
		click(pay, R.id.Btn_submit);
		WaitUseActivity use = next(pay, WaitUseActivity.class);
		AliPay.setPaid(false);
		return use;
	}

	/** Opens a row of the "me" tab and waits for its list's first load. */
	private <T extends Activity> T meRow(int id, Class<T> cls) throws Exception {
		click(main, R.id.Btn_tab_user);
		// Idling lets the tab switch lay out the row that is clicked next.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(id).performClick();
		T a = next(main, cls);
		// the list's first load has ended when its header shows the time
		TextView time = (TextView) row(a, -1).findViewById(R.id.xlistview_header_time);
		waitUntil(() -> time.getText().length() > 0);
		return a;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String list(Activity a) {
		return screenText(a.findViewById(R.id.xlistview));
	}

	/** The view of data row i of an activity's list (after the list header). */
	private static android.view.View row(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		// i + 1 skips the list header; the view is built fresh, so rows off screen are reachable.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static void clickItem(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		// The same position i + 1 is used for both the view and the item id.
		list.performItemClick(row(a, i), i + 1, list.getAdapter().getItemId(i + 1));
	}

	@Test
	public void placeOrderWhenLoggedIn() throws Exception {
		registerAndLogIn(PHONE, PWD);
		OrderActivity order = orderScreen(6);
		assertEquals("芒果班戟两份", text(order, R.id.TextView_name));
		assertEquals("￥19.9", text(order, R.id.TextView_dpri));
		assertEquals(PHONE, text(order, R.id.TextView_phone));
		// The quantity starts at 1 and does not go below it.
		click(order, R.id.Btn_reduce);
		assertEquals("1", text(order, R.id.EditText_count));
		// One hundred clicks from 1 would reach 101, but the count stops at 99.
		for (int i = 0; i < 100; i++) {
			click(order, R.id.Btn_add);
		}
		assertEquals("99", text(order, R.id.EditText_count));
		// 99 × 19.9 = 1970.1.
		assertEquals("￥1970.1", text(order, R.id.TextView_tpri));
		// 99 − 96 = 3, and 3 × 19.9 = 59.7.
		for (int i = 0; i < 96; i++) {
			click(order, R.id.Btn_reduce);
		}
		assertEquals("￥59.7", text(order, R.id.TextView_tpri));
		click(order, R.id.Btn_submit);
		SubmitOrderActivity pay = next(order, SubmitOrderActivity.class);
		// The first order placed in the test gets id 1.
		assertEquals(1, pay.getIntent().getIntExtra(SubmitOrderActivity.KEY_ORDER_ID, 0));
		assertEquals("x3", text(pay, R.id.TextView_num));
		assertEquals("￥59.7", text(pay, R.id.TextView_tpri));
	}

	/** Logged out: the phone's code logs in and orders; ill-formed and wrong codes are refused. */
	@Test
	public void buyWithoutLoggingIn() throws Exception {
		final String phone = "13700001111";
		OrderActivity order = orderScreen(0);
		assertEquals("免登录直接购买", text(order, R.id.TextView_tip));
		// Seven digits are refused locally: the toast is checked right after the click, with no
		// wait for a server answer.
		type(order, R.id.EditText_phone, "1370000");
		click(order, R.id.Btn_acode);
		assertEquals("抱歉，手机号格式不正确！", ShadowToast.getTextOfLatestToast());
		type(order, R.id.EditText_phone, phone);
		click(order, R.id.Btn_acode);
		waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The code the stub server issued for this phone.
		String code = StubServer.smsCode(phone);
		// Five digits are refused locally before the submit reaches the server.
		type(order, R.id.EditText_acode, "12345");
		click(order, R.id.Btn_submit);
		assertEquals("抱歉，验证码格式不正确！", ShadowToast.getTextOfLatestToast());
		// the server checks the code; the app never sees it nor a password
		type(order, R.id.EditText_acode, code.equals("000000") ? "111111" : "000000");
		click(order, R.id.Btn_submit);
		waitUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code neither logs the user in nor opens the payment screen.
		assertTrue(MyApp.uid == null && shadowOf(order).peekNextStartedActivity() == null);
		type(order, R.id.EditText_acode, code);
		click(order, R.id.Btn_submit);
		SubmitOrderActivity pay = next(order, SubmitOrderActivity.class);
		assertEquals("江畔火锅双人套餐", text(pay, R.id.TextView_name));
		assertTrue(MyApp.uid != null);
		// The recorded login query carries no password parameter.
		assertFalse(StubServer.query("login").contains("pwd="));
	}

	/** "Bind a new phone" checks the new phone's code, binds it (bindTele), then orders. */
	@Test
	public void bindPhoneThenOrder() throws Exception {
		final String phone = "13600002222";
		registerAndLogIn(PHONE, PWD);
		OrderActivity order = orderScreen(1);
		// Switches the form to binding a new phone, which changes its tip.
		click(order, R.id.btn_bindle_phone);
		assertEquals("绑定您的手机号", text(order, R.id.TextView_tip));
		type(order, R.id.EditText_phone, phone);
		click(order, R.id.Btn_acode);
		waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(order, R.id.EditText_acode, StubServer.smsCode(phone));
		click(order, R.id.Btn_submit);
		next(order, SubmitOrderActivity.class);
		// A new order form shows the bound phone in place of the registered one.
		assertEquals(phone, text(orderScreen(1), R.id.TextView_phone));
	}

	/** Paid: the order moves to "to use", whose back returns home; its row opens the detail. */
	@Test
	public void payPaidMovesOrderToUse() throws Exception {
		registerAndLogIn(PHONE, PWD);
		SubmitOrderActivity pay = placeOrder(2);
		assertEquals("￥59.8", text(pay, R.id.TextView_dpri));
		WaitUseActivity use = payPaid(pay);
		// A paid answer finishes the payment screen.
		assertTrue(pay.isFinishing());
		waitUntil(() -> list(use).contains("蜀香单人午市套餐"));
		clickItem(use, 0);
		// Order 1 is the one just paid.
		assertEquals(1, shadowOf(use).getNextStartedActivity().getIntExtra(OrderDetailActivity.KEY_ORDER_ID, 0));
		// The back button starts MainActivity explicitly and finishes this list.
		click(use, R.id.Nav_left);
		Intent home = shadowOf(use).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(use.isFinishing());
	}

	/** Unpaid stays unpaid; the unpaid list pays one and cancels another (calOrd). */
	@Test
	public void unpaidOrdersPayAndCancel() throws Exception {
		registerAndLogIn(PHONE, PWD);
		SubmitOrderActivity pay = placeOrder(2);
		// The unpaid answer shows the cancel toast, and the payment screen stays open.
		click(pay, R.id.Btn_submit);
		waitUntil(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		OrderActivity three = orderScreen(6);
		// Two clicks take the quantity from 1 to 3.
		click(three, R.id.Btn_add);
		click(three, R.id.Btn_add);
		click(three, R.id.Btn_submit);
		next(three, SubmitOrderActivity.class);
		WaitPayActivity wait = meRow(R.id.Btn_waitPay, WaitPayActivity.class);
		// The unpaid badge counts both orders.
		assertEquals("2", text(main, R.id.TextView_dfk));
		String rows = list(wait);
		// The newest order is listed first.
		assertTrue(rows, rows.indexOf("芒果班戟两份") < rows.indexOf("蜀香单人午市套餐"));
		// Totals: 59.8 × 1 = 59.8, and 19.9 × 3 = 59.7.
		assertTrue(rows, rows.contains("总价:59.8     数量:1") && rows.contains("总价:59.7     数量:3"));
		// Row 1 is the older order, id 1, which is paid again from the list.
		row(wait, 1).findViewById(R.id.Btn_item_pay).performClick();
		SubmitOrderActivity again = next(wait, SubmitOrderActivity.class);
		assertEquals(1, again.getIntent().getIntExtra(SubmitOrderActivity.KEY_ORDER_ID, 0));
		assertEquals("蜀香单人午市套餐", text(again, R.id.TextView_name));
		assertEquals("￥59.8", text(again, R.id.TextView_tpri));
		// Row 0, the newer order, is cancelled after confirmation.
		row(wait, 0).findViewById(R.id.Btn_item_del).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消本次账单？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list(wait).contains("芒果班戟两份"));
		// A new list from the server confirms that the cancel was kept.
		rows = list(meRow(R.id.Btn_waitPay, WaitPayActivity.class));
		assertTrue(rows, rows.contains("蜀香单人午市套餐") && !rows.contains("芒果班戟两份"));
	}

	/** All orders: the empty view, then ten a page; a row opens its detail. */
	@Test
	public void allOrdersPaged() throws Exception {
		registerAndLogIn(PHONE, PWD);
		// Launched here so the empty list can be checked before any order exists; orderScreen()
		// then reuses this screen.
		main = LaunchTest.launch();
		assertTrue(list(meRow(R.id.View_allOrder, MyOrderActivity.class)).contains("暂无数据"));
		OrderActivity order = orderScreen(7);
		for (int i = 0; i < 11; i++) {
			// Each submit from the same form places another order, so the loop leaves 11.
			click(order, R.id.Btn_submit);
			next(order, SubmitOrderActivity.class);
		}
		final MyOrderActivity all = meRow(R.id.View_allOrder, MyOrderActivity.class);
		final ListView lv = (ListView) all.findViewById(R.id.xlistview);
		// header, ten rows, footer
		assertEquals(12, lv.getAdapter().getCount());
		// Position 11 is the footer, after the header and ten rows.
		lv.getAdapter().getView(11, null, lv).performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 13);
		assertTrue(list(all).contains("奶茶买一送一\n总价:12.0     数量:1"));
		// Data row 10 is the oldest order, order 1, because the list puts the newest first.
		clickItem(all, 10);
		Intent detail = shadowOf(all).getNextStartedActivity();
		assertEquals(1, detail.getIntExtra(OrderDetailActivity.KEY_ORDER_ID, 0));
		assertEquals(8, detail.getIntExtra(OrderDetailActivity.KEY_PRO_ID, 0));
	}

	/** Order detail: product, order and coupons, comments; favourite, share, buy again. */
	@Test
	public void orderDetail() throws Exception {
		registerAndLogIn(PHONE, PWD);
		payPaid(placeOrder(0));
		MyOrderActivity all = meRow(R.id.View_allOrder, MyOrderActivity.class);
		clickItem(all, 0);
		final OrderDetailActivity detail = next(all, OrderDetailActivity.class);
		// Both the comment section and the order state must have loaded before reading the text.
		waitUntil(() -> list(detail).contains("查看全部11条评价") && list(detail).contains("未消费"));
		String s = list(detail);
		// The phone is masked in the middle: first three digits, stars, last three.
		assertTrue(s, s.contains("江畔火锅双人套餐") && s.contains("139****678") && s.contains("￥98"));
		assertTrue(s, s.contains("晴天\n毛肚很新鲜") && s.contains("4.0分") && s.contains("11人评价"));
		click(detail, R.id.Nav_fav);
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		click(detail, R.id.Nav_share);
		GridView share = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.GridView_data);
		// Item 0 is clicked with a null view, and it answers with the cancel toast.
		share.performItemClick(null, 0, 0);
		assertEquals("取消分享！", ShadowToast.getTextOfLatestToast());
		row(detail, 0).findViewById(R.id.Btn_buy).performClick();
		OrderActivity again = next(detail, OrderActivity.class);
		assertEquals("江畔火锅双人套餐", text(again, R.id.TextView_name));
		// The order form shows the price with one decimal place.
		assertEquals("￥98.0", text(again, R.id.TextView_dpri));
		// a login name shorter than a phone number is masked too
		SharedPreferencesUtil.write(all, "UN", "wb123");
		clickItem(all, 0);
		final OrderDetailActivity other = next(all, OrderDetailActivity.class);
		// The five-character name keeps its first three characters, followed by stars.
		waitUntil(() -> list(other).contains("wb1****"));
	}

	/** To comment: score and text required; photos uploaded, shown, removed; then the comment shows. */
	@Test
	public void commentWithPhoto() throws Exception {
		registerAndLogIn(PHONE, PWD);
		payPaid(placeOrder(6));
		WaitCommentActivity wait = meRow(R.id.Btn_waitComment, WaitCommentActivity.class);
		assertTrue(list(wait).contains("芒果班戟两份"));
		row(wait, 0).findViewById(R.id.Btn_comment).performClick();
		final PubCommentActivity pub = next(wait, PubCommentActivity.class);
		assertEquals("芒果班戟两份", text(pub, R.id.TextView_item_title));
		click(pub, R.id.Btn_comment);
		assertEquals("抱歉，请给出评价分数！", ShadowToast.getTextOfLatestToast());
		android.view.View stars = pub.findViewById(R.id.TouchGradeView);
		// An ACTION_UP at x 10000, far beyond the view's width, gives the top score, and the
		// detail later shows 5.0.
		stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 5, 0));
		click(pub, R.id.Btn_comment);
		assertEquals("抱歉，请填写宝贵意见！", ShadowToast.getTextOfLatestToast());
		final GridView photos = (GridView) pub.findViewById(R.id.gridview);
		// one photo from the album (its content uri answered by the resolver), one from the camera
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// Real JPEG bytes, so the picked uri can be decoded as an image.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		shadowOf(pub.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpg.toByteArray()));
		Intent[] results = { new Intent().setData(picked),
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)) };
		// Dialog item 0 picks from the album and item 1 takes a camera picture; both answer
		// RESULT_OK with the matching intent.
		for (int i = 0; i < 2; i++) {
			click(pub, R.id.Btn_pic);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			Intent picker = shadowOf(pub).getNextStartedActivityForResult().intent;
			shadowOf(pub).receiveResult(picker, Activity.RESULT_OK, results[i]);
			// A final copy of i, because the lambda cannot capture the loop variable.
			final int n = i + 1;
			waitUntil(() -> photos.getAdapter().getCount() == n);
		}
		// Removing the first photo leaves the camera one, whose server path is upload/u2.jpg.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.Btn_item_del).performClick();
		assertEquals("upload/u2.jpg", photos.getAdapter().getItem(photos.getAdapter().getCount() - 1));
		type(pub, R.id.EditText_item_con, "芒果很新鲜");
		click(pub, R.id.Btn_comment);
		waitUntil(() -> pub.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// A commented order leaves the to-comment list.
		assertFalse(list(meRow(R.id.Btn_waitComment, WaitCommentActivity.class)).contains("芒果班戟两份"));
		MyOrderActivity all = meRow(R.id.View_allOrder, MyOrderActivity.class);
		clickItem(all, 0);
		final OrderDetailActivity detail = next(all, OrderDetailActivity.class);
		waitUntil(() -> list(detail).contains("芒果很新鲜"));
		// One comment of 5.0 gives both the 5.0 score and the count of one.
		assertTrue(list(detail).contains("5.0分") && list(detail).contains("1人评价"));
	}
}
