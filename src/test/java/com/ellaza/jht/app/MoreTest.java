/*
 * Checks the favourites screen reached from the "me" tab, and the found tab's feedback, contact
 * and version-check rows, against the stub server. Favourites are created through the app's own
 * detail screens (collectProduct, collectMerchantProduct) or by direct requests to the server.
 * They are then read back through MyFavoriteActivity's two pager pages: page 0 holds products and
 * page 1 holds merchant products. page() and row() wait for the expected text before returning, so
 * assertions never run ahead of the asynchronous loads.
 */
package com.ellaza.jht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ellaza.jht.app.activity.ContactActivity;
import com.ellaza.jht.app.activity.LoginActivity;
import com.ellaza.jht.app.activity.MainActivity;
import com.ellaza.jht.app.activity.MsgActivity;
import com.ellaza.jht.app.activity.ProDetailActivity;
import com.ellaza.jht.app.merchant.activity.MerchantProductDetailActivity;
import com.ellaza.jht.app.merchant.activity.MyFavoriteActivity;
import com.ellaza.jht.app.util.ScreenUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Favourites ("me" tab) and the "more" tab: feedback, contact, version check. */
public class MoreTest extends AppTestCase {

	/**
	 * Each call launches a new main screen; waiting for the row view means the tab's content has
	 * been attached.
	 */
	private static MainActivity tab(int btn, final int row) throws Exception {
		final MainActivity main = LaunchTest.launch();
		main.findViewById(btn).performClick();
		waitUntil(() -> main.findViewById(row) != null);
		return main;
	}

	private static MyFavoriteActivity favourites() throws Exception {
		MainActivity main = tab(R.id.Btn_tab_user, R.id.View_favorite);
		main.findViewById(R.id.View_favorite).performClick();
		return next(main, MyFavoriteActivity.class);
	}

	/** The list on the favourites page, once it shows the text. */
	private static ListView page(MyFavoriteActivity fav, int i, String text) throws Exception {
		ViewPager pager = (ViewPager) fav.findViewById(R.id.viewpager);
		// The page's fragment comes from the pager adapter; its view is checked inside the wait
		// because it may not exist yet.
		final Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		waitUntil(() -> f.getView() != null && screenText(f.getView()).contains(text));
		return (ListView) f.getView().findViewById(R.id.xlistview);
	}

	/** The laid-out row of the list that shows the text. */
	private static View row(ListView list, String text) throws Exception {
		// Only laid-out children are searched, so a row outside the visible area is never found.
		waitUntil(() -> {
			for (int k = 0; k < list.getChildCount(); k++) {
				if (screenText(list.getChildAt(k)).contains(text)) {
					return true;
				}
			}
			return false;
		});
		// The loop has no bound because the wait above has already seen the text among the
		// children.
		for (int k = 0;; k++) {
			if (screenText(list.getChildAt(k)).contains(text)) {
				return list.getChildAt(k);
			}
		}
	}

	private static byte[] read(String url) throws Exception {
		// Requests the URL directly from the test, outside the app.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Runs the action and waits for the toast it shows (an earlier test's late answer may toast too). */
	private static void assertToastAfter(final String expected, Runnable action) throws Exception {
		action.run();
		waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void collectProduct(int id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProDetailActivity.class).putExtra("KEY_PRO_ID", id);
		// The detail screen is built directly with the product id extra, without going through the
		// lists.
		ProDetailActivity d = Robolectric.buildActivity(ProDetailActivity.class, i).setup().get();
		assertToastAfter("收藏成功", () -> d.findViewById(R.id.Nav_fav).performClick());
	}

	/** Collects the merchant product from its detail screen, once that shows the title. */
	private static void collectMerchantProduct(int id, String title) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MerchantProductDetailActivity.class).putExtra("KEY_ID", id);
		MerchantProductDetailActivity d = Robolectric.buildActivity(MerchantProductDetailActivity.class, i).setup().get();
		// Waiting for the title row means the collect button exists before it is looked up.
		View collect = row((ListView) d.findViewById(R.id.xlistview), title).findViewById(R.id.Btn_item_collect);
		assertToastAfter("收藏成功", () -> collect.performClick());
	}

	/**
	 * Runs the indicator's animation to its end (start 0, time duration + 1) and reads the x
	 * translation from its matrix. initialize() is required before getTransformation, and the
	 * sizes given do not matter for the pixel offset read here. Example: on a 960-pixel-wide
	 * screen, tab 2 should put the indicator at 480.
	 */
	private static float indicatorX(MyFavoriteActivity fav) {
		Animation a = fav.findViewById(R.id.indicator).getAnimation();
		a.initialize(1, 1, 1, 1);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(a.getDuration() + 1, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[Matrix.MTRANS_X];
	}

	private static void confirmDelete() {
		// Deleting a product and deleting a merchant product ask with the same message.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除吗？", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void favouriteTabsSwitchByButtonsAndPagingWithIndicator() throws Exception {
		registerAndLogIn("13800000001", "secret1");
		MyFavoriteActivity fav = favourites();
		View b1 = fav.findViewById(R.id.Btn_tab_1), b2 = fav.findViewById(R.id.Btn_tab_2);
		ViewPager pager = (ViewPager) fav.findViewById(R.id.viewpager);
		assertTrue(b1.isSelected() && !b2.isSelected());
		// no favourites yet: each page shows its empty view
		page(fav, 0, "暂无数据");
		page(fav, 1, "暂无数据");

		// Clicking the button moves the pager to page 1, and the selection follows.
		b2.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(b2.isSelected() && !b1.isSelected());
		int w = ScreenUtil.getScreenWidth(fav) / 2;
		// The tolerance of 0.5 absorbs the float from the matrix against the integer half width.
		assertEquals(w, indicatorX(fav), 0.5);

		// Paging by the pager, not by the buttons, must also update the button selection and move
		// the indicator back to 0.
		pager.setCurrentItem(0);
		assertTrue(b1.isSelected() && !b2.isSelected());
		assertEquals(0, indicatorX(fav), 0.5);
	}

	@Test
	public void favouriteProductsListOpenAndDeleteAfterConfirmation() throws Exception {
		registerAndLogIn("13800000002", "secret2");
		collectProduct(1);
		collectProduct(7);
		MyFavoriteActivity fav = favourites();
		ListView list = page(fav, 0, "芒果班戟两份");
		// The list shows both collected products, 1 and 7.
		assertTrue(screenText(list).contains("江畔火锅双人套餐"));

		row(list, "芒果班戟两份").performClick();
		assertEquals(7, next(fav, ProDetailActivity.class).getIntent().getIntExtra("KEY_PRO_ID", 0));

		row(list, "江畔火锅双人套餐").findViewById(R.id.Btn_item_del).performClick();
		confirmDelete();
		// The row disappears once the delete answer has arrived.
		waitUntil(() -> !screenText(list).contains("江畔火锅双人套餐"));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

		// the server no longer lists it
		assertFalse(screenText(page(favourites(), 0, "芒果班戟两份")).contains("江畔火锅双人套餐"));
	}

	@Test
	public void favouriteProductsLoadTheNextPageFromTheFooter() throws Exception {
		registerAndLogIn("13800000005", "secret5");
		// eleven favourites through the server's own addCollect, products 1 to 11
		for (int id = 1; id <= 11; id++) {
			// Each request must answer with code 100; products 1 to 11 make one more than a page.
			String url = "http://app.example/api/reqData?action=addCollect&acode=1&uid=" + MyApp.uid + "&id=" + id;
			assertTrue(new String(read(url), "UTF-8").contains("\"code\":100"));
		}
		ListView list = page(favourites(), 0, "星光KTV欢唱三小时");
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The wrapped adapter counts only data rows, without header and footer, so the first page
		// holds 10.
		assertEquals(10, adapter.getWrappedAdapter().getCount());
		assertFalse(screenText(list).contains("量贩KTV午夜场"));
		// The last position of the wrapping adapter is the load-more footer.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		waitUntil(() -> adapter.getWrappedAdapter().getCount() == 11);
		assertTrue(screenText(list).contains("量贩KTV午夜场"));
	}

	@Test
	public void favouriteMerchantProductsListOpenAndDelete() throws Exception {
		registerAndLogIn("13800000003", "secret3");
		collectMerchantProduct(1003, "菠萝油");
		MyFavoriteActivity fav = favourites();
		fav.findViewById(R.id.Btn_tab_2).performClick();
		ListView list = page(fav, 1, "菠萝油");

		row(list, "菠萝油").performClick();
		assertEquals(1003, next(fav, MerchantProductDetailActivity.class).getIntent().getIntExtra("KEY_ID", 0));

		row(list, "菠萝油").findViewById(R.id.Btn_item_del).performClick();
		confirmDelete();
		// After its only favourite is deleted, the page shows its empty view.
		waitUntil(() -> screenText(list).contains("暂无数据"));
		// A new favourites screen confirms that the server has dropped it too.
		page(favourites(), 1, "暂无数据");
	}

	@Test
	public void feedbackAsksToLogInWhenNobodyIs() throws Exception {
		// This test never logs in, so the feedback row leads to the login screen.
		MainActivity main = tab(R.id.Btn_tab_found, R.id.View_msg);
		main.findViewById(R.id.View_msg).performClick();
		next(main, LoginActivity.class);
	}

	@Test
	public void feedbackRefusesEmptyTextThenServerKeepsIt() throws Exception {
		registerAndLogIn("13800000004", "secret4");
		MainActivity main = tab(R.id.Btn_tab_found, R.id.View_msg);
		main.findViewById(R.id.View_msg).performClick();
		MsgActivity msg = next(main, MsgActivity.class);
		// Submitting empty text is refused locally with the range message.
		assertToastAfter("抱歉，请输入1-500个字符！", () -> msg.findViewById(R.id.Btn_submit).performClick());

		((EditText) msg.findViewById(R.id.EditText_con)).setText("希望多些火锅团购");
		assertToastAfter("感谢您的反馈", () -> msg.findViewById(R.id.Btn_submit).performClick());
		// The stub server recorded exactly this text under the logged-in uid.
		assertEquals(Arrays.asList("希望多些火锅团购"), StubServer.feedback(MyApp.uid));
		assertTrue(msg.isFinishing());
	}

	@Test
	public void contactShowsTheServersContactPage() throws Exception {
		MainActivity main = tab(R.id.Btn_tab_found, R.id.View_contact);
		main.findViewById(R.id.View_contact).performClick();
		ContactActivity contact = next(main, ContactActivity.class);
		WebView web = (WebView) contact.findViewById(R.id.WebView);
		// The page loads after the activity starts, so the URL is polled.
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://www.example/contact.html", url);
		// the page it loads, served by the stub server, holds the contact details
		assertTrue(new String(read(url), "UTF-8").contains("400-800-0000"));
	}

	@Test
	public void versionCheckShowsServerMessageOrDownloadsTheUpdate() throws Exception {
		MainActivity main = tab(R.id.Btn_tab_found, R.id.View_version);
		View row = main.findViewById(R.id.View_version);
		assertTrue(screenText(row), screenText(row).contains("当前版本 v1.0"));
		assertToastAfter("已是最新版本", () -> row.performClick());
		// When the version is current, no update prompt is shown.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// The server now reports version 2, so the same row click finds an update.
		StubServer.setVersion(2);
		assertToastAfter("发现新版本", () -> row.performClick());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到新版本，是否要更新?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the prompt starts the download, shown with a progress dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// the package is fetched, but it is not signed as the app is
		waitUntil(() -> "抱歉，下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		// The download is written to the external storage root, so its bytes can be read back
		// here.
		File apk = new File(Environment.getExternalStorageDirectory(), "jht.apk");
		String got = new String(Files.readAllBytes(apk.toPath()), "UTF-8");
		assertTrue(got, got.contains("version 2"));
		// A failed download starts no installer activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
