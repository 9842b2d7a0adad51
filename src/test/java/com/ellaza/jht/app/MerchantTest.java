/*
 * Tests the merchant tab and the screens reached from it: the focus-ad carousel, the category
 * grid, seller lists and details, merchant product detail with collect and share, the picture
 * pager and search. The view helpers work by walking the view tree: find() does a depth-first
 * search for the first view of a type, pages() and clickPage() go through the ImgRollView's
 * ViewPager, and clickGrid() uses the first GridView found. merchantTab() is the common entry, and
 * merchantList() and focusProduct() build on it. Each of these waits until the stub server's data
 * is on screen, so every test starts from a loaded screen.
 */
package com.ellaza.jht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.jht.app.activity.LoginActivity;
import com.ellaza.jht.app.activity.MainActivity;
import com.ellaza.jht.app.dialog.AuthorizeDialog;
import com.ellaza.jht.app.dialog.ShareContentDialog;
import com.ellaza.jht.app.merchant.activity.MImgShowActivity;
import com.ellaza.jht.app.merchant.activity.MSearchActivity;
import com.ellaza.jht.app.merchant.activity.MSearchResultActivity;
import com.ellaza.jht.app.merchant.activity.MerchantDetailActivity;
import com.ellaza.jht.app.merchant.activity.MerchantListActivity;
import com.ellaza.jht.app.merchant.activity.MerchantProductDetailActivity;
import com.ellaza.jht.app.widget.imgrollview.ImgRollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MerchantTest extends AppTestCase {

	/** Opens the merchant tab from the main screen; returns its list once ads and categories show. */
	private static ListView merchantTab(MainActivity main) throws Exception {
		main.findViewById(R.id.Btn_tab_merchant).performClick();
		// The tab's fragment creates its view after the click, so the lookup below would hit a
		// null view without this wait.
		waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.contanierMain).getView() != null);
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.contanierMain)
				.getView().findViewById(R.id.xlistview);
		// The wait covers both the category text and a non-empty carousel, so neither part of the
		// tab is still loading when the list is returned.
		waitUntil(() -> screenText(list).contains("酒店住宿") && pages(list) > 0);
		return list;
	}

	/** The number of pictures in the focus-ad carousel shown in the list. */
	private static int pages(View list) {
		ImgRollView roll = find(list, ImgRollView.class);
		// A missing carousel counts as 0 pages, so callers can poll this before the carousel has
		// been laid out.
		return roll == null ? 0 : ((ViewPager) roll.findViewById(R.id.viewpager)).getAdapter().getCount();
	}

	/**
	 * getChildAt picks among the pages the ViewPager has created as children, not by adapter
	 * position, so only pages already laid out can be clicked.
	 */
	private static void clickPage(View list, int i) {
		((ViewPager) find(list, ImgRollView.class).findViewById(R.id.viewpager)).getChildAt(i).performClick();
	}

	private static void clickGrid(View under, int i) {
		GridView grid = find(under, GridView.class);
		// Passes i as both the position and the id of the clicked item.
		grid.performItemClick(grid.getChildAt(i), i, i);
	}

	/** The list's load-more footer, the last row. */
	private static View footer(ListView list) {
		// A fresh view is built for the last adapter position instead of looking up a laid-out
		// child, so the footer can be clicked even when it is off screen.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The first laid-out view of the type under v. */
	private static <T extends View> T find(View v, Class<T> cls) {
		// Pre-order: v itself is returned when it matches, before any of its children are checked.
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		// A view that is not a ViewGroup ends the loop at once, so leaves return null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The seller list opened from the tab's category at the index, with its sellers shown. */
	private static MerchantListActivity merchantList(MainActivity main, int cate) throws Exception {
		clickGrid(merchantTab(main), cate);
		MerchantListActivity ml = next(main, MerchantListActivity.class);
		ListView list = (ListView) ml.findViewById(R.id.xlistview);
		// find() is called again inside the lambda because the grid may appear only after an
		// earlier poll.
		waitUntil(() -> pages(list) > 0 && find(list, GridView.class) != null
				&& find(list, GridView.class).getAdapter().getCount() > 0);
		return ml;
	}

	/** The merchant product detail opened by the tab's first focus ad (product 1001), loaded. */
	private static MerchantProductDetailActivity focusProduct(MainActivity main) throws Exception {
		clickPage(merchantTab(main), 0);
		MerchantProductDetailActivity pd = next(main, MerchantProductDetailActivity.class);
		// 水煮鱼 is the name of product 1001, so its appearance means the detail has loaded.
		waitUntil(() -> screenText(pd.findViewById(R.id.xlistview)).contains("水煮鱼"));
		return pd;
	}

	/** The text of the view with the id in a view or a dialog (in an activity: AppTestCase's). */
	private static String text(Object in, int id) {
		// An argument that is not a View is cast to Dialog, so any other type fails with
		// ClassCastException.
		View v = in instanceof View ? ((View) in).findViewById(id) : ((Dialog) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	@Test
	public void merchantTabShowsAdsAndCategoriesRefreshesAndOpensThem() throws Exception {
		MainActivity main = LaunchTest.launch();
		ListView list = merchantTab(main);
		String screen = screenText(list);
		// The categories appear in grid order, so grid index 2 below is the third category, 酒店住宿.
		assertTrue(screen, screen.contains("餐饮美食\n购物商场\n酒店住宿"));
		assertEquals(2, pages(list));

		// pull() drags from a point 10 pixels below the carousel; the header shows its loading
		// text and then its idle text once the refresh answer arrives.
		pull(list, find(list, ImgRollView.class).getBottom() + 10);
		assertTrue(screenText(list).contains("正在加载…"));
		waitUntil(() -> screenText(list).contains("下拉刷新"));
		assertTrue(screenText(list).contains("酒店住宿"));

		// The second carousel page links to product 1005.
		clickPage(list, 1);
		assertEquals(1005, next(main, MerchantProductDetailActivity.class).getIntent().getIntExtra("KEY_ID", 0));
		clickGrid(list, 2);
		assertEquals("酒店住宿", text(next(main, MerchantListActivity.class), R.id.Nav_title));
		((View) list.getParent()).findViewById(R.id.Nav_right).performClick();
		next(main, MSearchActivity.class);
	}

	@Test
	public void merchantListShowsCategoryAdsAndSellersPagedAndOpensOne() throws Exception {
		MainActivity main = LaunchTest.launch();
		// Index 1 is the second category, which has one focus ad.
		MerchantListActivity ml = merchantList(main, 1);
		ListView list = (ListView) ml.findViewById(R.id.xlistview);
		assertEquals(1, pages(list));
		GridView grid = find(list, GridView.class);
		// 11 sellers in the category, 10 a page
		assertEquals(10, grid.getAdapter().getCount());
		// Clicking the footer loads the second page.
		footer(list).performClick();
		waitUntil(() -> grid.getAdapter().getCount() == 12);
		// The footer content is hidden once the last page has arrived.
		assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
		clickPage(list, 0);
		assertEquals(1005, next(ml, MerchantProductDetailActivity.class).getIntent().getIntExtra("KEY_ID", 0));
		clickGrid(list, 10);
		// Index 10, the first seller on the second page, is seller 210.
		assertEquals(210, next(ml, MerchantDetailActivity.class).getIntent().getIntExtra("KEY_ID", 0));
	}

	@Test
	public void merchantDetailShowsSellerAndProductsAndOpensOne() throws Exception {
		MainActivity main = LaunchTest.launch();
		MerchantListActivity ml = merchantList(main, 0);
		clickGrid(ml.findViewById(R.id.xlistview), 0);
		MerchantDetailActivity md = next(ml, MerchantDetailActivity.class);
		ListView list = (ListView) md.findViewById(R.id.xlistview);
		waitUntil(() -> screenText(list).contains("回锅肉"));
		String screen = screenText(list);
		// screenText joins the texts with newlines, so this checks both the content and the order
		// of the seller block and its two products.
		assertTrue(screen, screen.contains("川味小馆\n宝贝数量：2\n电话：020-88880011\n地址：天河路11号\n"
				+ "水煮鱼\n招牌菜，微辣\n￥58\n回锅肉\n家常味道\n￥32\n"));
		// Position 3 gives product 1002, the second product listed after 1001.
		list.getAdapter().getView(3, null, list).performClick();
		assertEquals(1002, next(md, MerchantProductDetailActivity.class).getIntent().getIntExtra("KEY_ID", 0));
	}

	@Test
	public void merchantProductDetailShowsProductCollectsAndShares() throws Exception {
		// The user must be logged in, so that the collect click goes to the server instead of
		// opening the login screen.
		registerAndLogIn("13800138007", "pwd123");
		MainActivity main = LaunchTest.launch();
		MerchantProductDetailActivity pd = focusProduct(main);
		ListView list = (ListView) pd.findViewById(R.id.xlistview);
		String screen = screenText(list);
		assertTrue(screen, screen.contains("水煮鱼\n￥58\n收藏\n招牌菜，微辣\n选用新鲜草鱼，现点现做。"));
		// The product has two pictures in its grid.
		assertEquals(2, find(list, GridView.class).getAdapter().getCount());

		list.findViewById(R.id.Btn_item_collect).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已收藏", text(list, R.id.Btn_item_collect));
		// the server keeps it: opened again, the product shows as collected
		MerchantProductDetailActivity again = focusProduct(main);
		assertEquals("已收藏", text(again.findViewById(R.id.xlistview), R.id.Btn_item_collect));

		pd.findViewById(R.id.Nav_right).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		// Item 1 of the share grid opens the content dialog for that share target.
		clickGrid(share.findViewById(R.id.GridView_data), 1);
		ShareContentDialog content = (ShareContentDialog) ShadowDialog.getLatestDialog();
		assertTrue(content.isShowing());
		assertEquals("水煮鱼", text(content, R.id.TextView_share_title));
		assertEquals("选用新鲜草鱼，现点现做。 链接：http://www.example/seller/p1001.html",
				text(content, R.id.EditText_share_content));
		// the Tencent Weibo item shares as Tencent Weibo: it asks for that authorization
		content.findViewById(R.id.Btn_share).performClick();
		// Every shown dialog is scanned, since the authorization dialog need not be the latest
		// one.
		boolean authorize = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			authorize |= d instanceof AuthorizeDialog && d.isShowing();
		}
		assertTrue(authorize);
	}

	@Test
	public void collectAsksToLogInAndShowsServerRefusal() throws Exception {
		// A null uid means nobody is logged in.
		MyApp.uid = null;
		MainActivity main = LaunchTest.launch();
		MerchantProductDetailActivity pd = focusProduct(main);
		pd.findViewById(R.id.xlistview).findViewById(R.id.Btn_item_collect).performClick();
		next(pd, LoginActivity.class);

		// After logging in, the same detail screen is used: the first click succeeds and the
		// second gets the server's duplicate refusal.
		registerAndLogIn("13800138008", "pwd123");
		for (String msg : new String[] { "收藏成功", "您已经收藏过了" }) {
			// The reset keeps the toast from the previous round from satisfying the wait.
			ShadowToast.reset();
			pd.findViewById(R.id.xlistview).findViewById(R.id.Btn_item_collect).performClick();
			waitUntil(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void pictureOpensPagerAtThatPicture() throws Exception {
		MainActivity main = LaunchTest.launch();
		MerchantProductDetailActivity pd = focusProduct(main);
		// Picture index 1 opens the pager on item 1, which shows as "2/2" because the counter is
		// 1-based.
		clickGrid(pd.findViewById(R.id.xlistview), 1);
		MImgShowActivity show = next(pd, MImgShowActivity.class);
		ViewPager vp = (ViewPager) show.findViewById(R.id.viewpager);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		assertEquals("2/2", text(show, R.id.TextView_count));
		// Changing the page updates the counter through the pager's page change.
		vp.setCurrentItem(0);
		assertEquals("1/2", text(show, R.id.TextView_count));
	}

	@Test
	public void merchantSearchShowsResultsPagedAndOpensOne() throws Exception {
		MainActivity main = LaunchTest.launch();
		((View) merchantTab(main).getParent()).findViewById(R.id.Nav_right).performClick();
		MSearchActivity search = next(main, MSearchActivity.class);
		((EditText) search.findViewById(R.id.EditText_search_con)).setText("杯");
		search.findViewById(R.id.Btn_sear).performClick();
		MSearchResultActivity res = next(search, MSearchResultActivity.class);
		ListView list = (ListView) res.findViewById(R.id.xlistview);
		// header, 10 products, footer
		waitUntil(() -> list.getAdapter().getCount() == 12);
		String screen = screenText(res.getWindow().getDecorView());
		assertTrue(screen, screen.contains("当前搜索: 杯\n") && screen.contains("保温杯\n500毫升\n￥89\n双层玻璃杯\n"));
		footer(list).performClick();
		// One more product arrives, making 11 matches for the keyword.
		waitUntil(() -> list.getAdapter().getCount() == 13);
		assertTrue(screenText(list).contains("烘焙量杯\n带刻度\n￥15"));
		// Position 11 is the eleventh product, after the header; a null view is passed and the
		// product it opens is 1018.
		list.performItemClick(null, 11, list.getAdapter().getItemId(11));
		assertEquals(1018, next(res, MerchantProductDetailActivity.class).getIntent().getIntExtra("KEY_ID", 0));
	}

	@Test
	public void searchRefusesEmptyKeywordAndShowsNoResult() throws Exception {
		MainActivity main = LaunchTest.launch();
		((View) merchantTab(main).getParent()).findViewById(R.id.Nav_right).performClick();
		MSearchActivity search = next(main, MSearchActivity.class);
		// An empty keyword is refused with a toast and opens no result screen.
		search.findViewById(R.id.Btn_sear).performClick();
		assertEquals("请输入检索关键字！", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.EditText_search_con)).setText("火锅");
		search.findViewById(R.id.Btn_sear).performClick();
		MSearchResultActivity res = next(search, MSearchResultActivity.class);
		waitUntil(() -> res.findViewById(R.id.contanierEmpty).getVisibility() == View.VISIBLE);
		// Two is the header and the footer only: no product rows.
		assertEquals(2, ((ListView) res.findViewById(R.id.xlistview)).getAdapter().getCount());
	}
}
