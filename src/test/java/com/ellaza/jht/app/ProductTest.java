/*
 * Robolectric tests that launch the app, open the seeded hot-pot product from the home list and
 * check its detail page, picture detail page, comment pages, favourites and share sheet.
 * openProduct is the common entry point: it waits until both the product rows and the comment
 * preview are in the list, so every test starts from a fully loaded detail screen. The row helper
 * renders each adapter position afresh, so rows that are off screen can still be found and tapped.
 * The favourite tests log in first, and the share tests read the latest dialog and toast, so their
 * steps must run in the order written.
 */
package com.ellaza.jht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.jht.app.activity.CommentActivity;
import com.ellaza.jht.app.activity.LoginActivity;
import com.ellaza.jht.app.activity.MainActivity;
import com.ellaza.jht.app.activity.OrderActivity;
import com.ellaza.jht.app.activity.ProDetailActivity;
import com.ellaza.jht.app.activity.ProDetailActivity2;
import com.ellaza.jht.app.adapter.ProDetailAdapter;
import com.ellaza.jht.app.bean.ProductBean;
import com.ellaza.jht.app.database.DBManager;
import com.ellaza.jht.app.database.ProHandler;
import com.ellaza.jht.app.dialog.AuthorizeDialog;
import com.ellaza.jht.app.dialog.ShareContentDialog;
import com.ellaza.jht.app.dialog.ShareDialog;
import com.ellaza.jht.app.util.SharedPreferencesUtil;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Product detail, picture detail, comments, favourites and sharing, reached from the home tab. */
public class ProductTest extends AppTestCase {

	/**
	 * The seeded product every test opens; assertOrderScreen expects its id to be 1 and its price
	 * to be 98.0.
	 */
	private static final String TITLE = "江畔火锅双人套餐";

	/** A phone's touch screen: the lists keep their top row, with no item selected. */
	@Before
	public void touchScreen() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** Launches the app and taps the home row of the product with the given title. */
	private static ProDetailActivity openProduct(String title) throws Exception {
		MainActivity main = LaunchTest.launch();
		row(LaunchTest.homeList(main), title).performClick();
		final ProDetailActivity detail = next(main, ProDetailActivity.class);
		// detail and comments both in: the header, three fixed rows, comments, the footer
		waitUntil(() -> list(detail).getAdapter().getCount() > 5 && screenText(list(detail)).contains("人评价"));
		return detail;
	}

	/**
	 * The detail screen and the comment screen both keep their list under this id, so the helper
	 * works for either activity.
	 */
	private static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.xlistview);
	}

	/** The list row (adapter position) whose text holds the given text. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row for the position, so rows
			// scrolled off screen are found too; header and footer rows count as positions.
			View row = list.getAdapter().getView(i, null, list);
			if (screenText(row).contains(text)) {
				return row;
			}
		}
		// fail throws, so the return below exists only to satisfy the compiler.
		fail("no row " + text);
		return null;
	}

	/** Another client's call to the shop server, as the seeded user 10001. */
	private static JSONObject call(String action, String params) throws Exception {
		// action, acode and uid are fixed here; params must already be URL-encoded, as the comment
		// text is where this is called.
		return server("http://api.example/app/reqData?action=" + action + "&acode=1&uid=10001&" + params);
	}

	/**
	 * The text must match exactly and carry exactly one StrikethroughSpan; the cast assumes the
	 * view holds a Spanned.
	 */
	private static void assertStruck(TextView price, String text) {
		assertEquals(text, price.getText().toString());
		assertEquals(1, ((Spanned) price.getText()).getSpans(0, text.length(), StrikethroughSpan.class).length);
	}

	/**
	 * Shared by both buy buttons: the order screen must receive product id 1 in its intent and
	 * show TITLE and the price 98.0.
	 */
	private static void assertOrderScreen(android.app.Activity from) throws Exception {
		OrderActivity order = next(from, OrderActivity.class);
		assertEquals(1, order.getIntent().getIntExtra(OrderActivity.KEY_ID, 0));
		String screen = screenText(order.getWindow().getDecorView());
		assertTrue(screen, screen.contains(TITLE) && screen.contains("98.0"));
	}

	/**
	 * The icon is identified by the drawable resource it was created from, so tests compare the
	 * ids uncollect and collect rather than drawables.
	 */
	private static int heart(ProDetailActivity detail) {
		return shadowOf(((ImageView) detail.findViewById(R.id.Nav_fav)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailShowsProductAndCommentsAndBuyOpensOrder() throws Exception {
		ProDetailActivity detail = openProduct(TITLE);
		ListView list = list(detail);
		String screen = screenText(list);
		// Seeded values: 520人 is the sold count and 11人评价 the review count, which the view-all row
		// repeats as 11.
		for (String s : new String[] { TITLE, "麻辣锅底+精选荤素拼盘", "￥98.0", "520人", "截至日期 2030-12-31", "11人评价",
				"老王", "套餐够两个人吃", "晴天", "查看全部11条评价" }) {
			assertTrue(s + " in " + screen, screen.contains(s));
		}
		// the preview holds the five newest comments only
		assertFalse(screen, screen.contains("大熊"));
		// The row is found by its current price; the old price 168.0 in the same row must be
		// struck through.
		assertStruck((TextView) row(list, "￥98.0").findViewById(R.id.TextView_item_pri), "168.0");
		// with five reviewers or fewer the view-all row goes and the comments stay
		((ProDetailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).setCommentPers(5);
		screen = screenText(list);
		assertTrue(screen, screen.contains("老王") && !screen.contains("查看全部"));

		// The buy bar starts GONE while the list is at its top and shows only after the list is
		// scrolled to position 5, so the click must come after the wait.
		View buyBar = detail.findViewById(R.id.Nav_buy);
		assertEquals(View.GONE, buyBar.getVisibility());
		list.setSelection(5);
		waitUntil(() -> buyBar.getVisibility() == View.VISIBLE);
		buyBar.findViewById(R.id.Btn_buy).performClick();
		assertOrderScreen(detail);
	}

	/** The stored products keep their prices' cents. */
	@Test
	public void storedProductsKeepTheirPrices() throws Exception {
		ProHandler store = DBManager.getInstance(RuntimeEnvironment.getApplication()).getProHandler();
		ProductBean p = new ProductBean();
		p.setFpri(19.9f);
		store.addPros(1, Arrays.asList(p));
		// A delta of 0 demands exactly the same float back, so any rounding on the way into or out
		// of the store fails the test.
		assertEquals(19.9f, store.getPros(1).get(0).getFpri(), 0);
	}

	@Test
	public void pullToRefreshReloadsDetailAndComments() throws Exception {
		final ProDetailActivity detail = openProduct(TITLE);
		// meanwhile another user buys the product and comments on it
		int oid = call("addOrd", "id=1&num=1").getInt("id");
		// stat=1 marks the order paid, which adds its one unit to the sold count (520 becomes 521)
		// and is the only state in which addComment accepts it.
		call("payOrdCallback", "id=" + oid + "&stat=1");
		call("addComment", "id=1&inid=" + oid + "&star=5.0&con=" + URLEncoder.encode("刚吃完，推荐", "UTF-8"));
		// The open screen keeps showing the old data until the list is pulled.
		assertFalse(screenText(list(detail)).contains("刚吃完，推荐"));

		pull(list(detail), 10);
		waitUntil(() -> screenText(list(detail)).contains("刚吃完，推荐"));
		waitUntil(() -> screenText(list(detail)).contains("521人"));
		String screen = screenText(list(detail));
		// The 11 seeded comments plus the new one give 12 in both places.
		assertTrue(screen, screen.contains("12人评价") && screen.contains("查看全部12条评价"));
	}

	@Test
	public void lookDetailOpensPictureDetail() throws Exception {
		ProDetailActivity detail = openProduct(TITLE);
		// The look-detail button sits in the row that shows the review count.
		row(list(detail), "人评价").findViewById(R.id.Btn_lookDetail).performClick();
		ProDetailActivity2 pics = next(detail, ProDetailActivity2.class);
		assertEquals("￥98.0", ((TextView) pics.findViewById(R.id.TextView_item_fpri)).getText().toString());
		assertStruck((TextView) pics.findViewById(R.id.TextView_item_pri), "168.0");
		// The picture page loads the detail URL that the server builds from product id 1.
		assertEquals("http://www.example/pro/1/detail.html",
				shadowOf((WebView) pics.findViewById(R.id.webview)).getLastLoadedUrl());
		pics.findViewById(R.id.Btn_buy).performClick();
		assertOrderScreen(pics);
	}

	@Test
	public void commentsLoadMorePagesOnAndRefreshStartsOver() throws Exception {
		ProDetailActivity detail = openProduct(TITLE);
		row(list(detail), "查看全部11条评价").performClick();
		final CommentActivity comments = next(detail, CommentActivity.class);
		final ListView list = list(comments);
		waitUntil(() -> list.getAdapter().getCount() == 12); // header, ten comments, footer
		String first = screenText(list);
		// Page one holds ten of the 11 comments, newest first, so the oldest one, 锅底很香，菜品新鲜, is
		// held back for page two.
		assertTrue(first, first.contains("老王") && first.contains("阿杰") && !first.contains("锅底很香"));

		// Position 11 is the footer, after the header and ten comments; tapping it loads page two,
		// which adds only the one remaining comment (count 13).
		View footer = list.getAdapter().getView(11, null, list);
		footer.performClick();
		waitUntil(() -> list.getAdapter().getCount() == 13);
		String all = screenText(list);
		assertTrue(all, all.contains("锅底很香，菜品新鲜"));
		// 老王 appears once, so page two was appended rather than page one being loaded again.
		assertEquals(all.indexOf("老王"), all.lastIndexOf("老王"));

		// A refresh must drop back to page one (count 12); the footer tap after it must then ask
		// for page two again, because page three is empty and the count would stay 12.
		pull(list, 10);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		footer.performClick();
		waitUntil(() -> list.getAdapter().getCount() == 13);
		assertTrue(screenText(list).contains("锅底很香，菜品新鲜"));
	}

	@Test
	public void favouriteIsAddedAndKept() throws Exception {
		registerAndLogIn("13900000004", "abc123");
		ProDetailActivity detail = openProduct(TITLE);
		// Before the tap the heart shows the uncollect drawable.
		assertEquals(R.drawable.uncollect, heart(detail));
		detail.findViewById(R.id.Nav_fav).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.collect, heart(detail));

		// The second detail screen must read the favourite back from the server, whose detail
		// answer marks it with scsta 1 for this user, hence the wait.
		ProDetailActivity again = openProduct(TITLE);
		waitUntil(() -> heart(again) == R.drawable.collect);
	}

	@Test
	public void favouriteAsksForLoginAndRefusesASecondAdd() throws Exception {
		ProDetailActivity detail = openProduct(TITLE);
		detail.findViewById(R.id.Nav_fav).performClick();
		// While logged out, the tap opens only the login screen and adds nothing.
		next(detail, LoginActivity.class);

		registerAndLogIn("13900000005", "abc123");
		detail.findViewById(R.id.Nav_fav).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server refuses a second add for the same user and product, and the heart stays
		// filled.
		detail.findViewById(R.id.Nav_fav).performClick();
		waitUntil(() -> "您已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.collect, heart(detail));
	}

	/** Opens the share sheet and taps the service at the given place. */
	private static void share(ProDetailActivity detail, int service) {
		detail.findViewById(R.id.Nav_share).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof ShareDialog && sheet.isShowing());
		GridView grid = (GridView) sheet.findViewById(R.id.GridView_data);
		// The service index passed in is a position in this grid: 0 QQ空间, 1 腾讯微博, 2 新浪微博.
		assertEquals("QQ空间\n腾讯微博\n新浪微博\n", screenText(grid));
		// performItemClick takes the row view, its position and its id; the position is used as
		// the id too.
		grid.performItemClick(grid.getAdapter().getView(service, null, grid), service, service);
		// Choosing any service must close the sheet.
		assertFalse(sheet.isShowing());
	}

	/** AuthorizeDialog shows its loading dialog over itself. */
	private static boolean authorizeShowing() {
		// The loading dialog is the latest one shown, so every shown dialog is searched instead of
		// only the latest.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AuthorizeDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void tencentWeiboShareShowsProductAndAsksForAuthorization() throws Exception {
		ProDetailActivity detail = openProduct(TITLE);
		share(detail, 1);
		// Tencent Weibo opens an editor dialog filled with the title, the product description and
		// the product page link.
		Dialog content = ShadowDialog.getLatestDialog();
		assertTrue(content instanceof ShareContentDialog && content.isShowing());
		assertEquals(TITLE, ((TextView) content.findViewById(R.id.TextView_share_title)).getText().toString());
		assertEquals("麻辣锅底+精选荤素拼盘 链接：http://www.example/pro/1.html",
				((TextView) content.findViewById(R.id.EditText_share_content)).getText().toString());
		// With no stored token, the share button asks for authorization first.
		content.findViewById(R.id.Btn_share).performClick();
		assertTrue(authorizeShowing());
	}

	@Test
	public void qzoneAndSinaCancelAndATencentTokenShares() throws Exception {
		ProDetailActivity detail = openProduct(TITLE);
		// The QQ stub answers onCancel, which the app shows as this toast.
		share(detail, 0);
		assertEquals("取消分享！", ShadowToast.getTextOfLatestToast());

		// Sina's sign-in stub also cancels, so the app toasts and leaves the content dialog open.
		share(detail, 2);
		Dialog content = ShadowDialog.getLatestDialog();
		content.findViewById(R.id.Btn_share).performClick();
		assertEquals("取消授权！", ShadowToast.getTextOfLatestToast());
		assertTrue(content.isShowing());
		content.findViewById(R.id.Btn_cancel).performClick();

		// A token, an open id, a 3600 expiry and the current time as the authorization time make
		// the app treat Tencent Weibo as already authorized, so the share below does not open the
		// authorize dialog.
		SharedPreferencesUtil.write(detail, "TENCENT_WEIBO_ACCESS_TOKEN", "token");
		SharedPreferencesUtil.write(detail, "TENCENT_WEIBO_OPEN_ID", "openid");
		SharedPreferencesUtil.writeLong(detail, "TENCENT_EXPIRE_IN", 3600);
		SharedPreferencesUtil.writeLong(detail, "TENCENT_WEIBO_AUTHOR_TIME", System.currentTimeMillis());
		share(detail, 1);
		content.findViewById(R.id.Btn_share).performClick();
		// the microblog service is not reachable here, so the post fails and the dialog stays
		waitUntil(() -> "网络连接失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(content.isShowing());
		assertFalse(authorizeShowing());
	}
}
