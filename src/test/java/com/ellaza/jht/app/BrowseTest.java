/*
 * Exercises browsing: the home tab's lists, banners, category grid and ads, plus the best-seller
 * tab, product lists with their category and sort panels, the category overview, search and the ad
 * web page. Lists are read through their adapters, so row counts include a pull header at position
 * 0 and a load-more footer as the last row. For example, 12 rows are ten products. Helpers here
 * either only check a started intent (started) or bring the new activity up through next. They tap
 * rows with fresh views built by the adapter, as the framework's item click would.
 */
package com.ellaza.jht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.jht.app.activity.InnerWebActivity;
import com.ellaza.jht.app.activity.MainActivity;
import com.ellaza.jht.app.activity.MoreActivity;
import com.ellaza.jht.app.activity.ProDetailActivity;
import com.ellaza.jht.app.activity.ProListActivity;
import com.ellaza.jht.app.activity.SearchActivity;
import com.ellaza.jht.app.activity.SearchResultActivity;

import org.junit.Test;

public class BrowseTest extends AppTestCase {

	/** The next activity started from a, which must be the given class. */
	private static Intent started(Activity a, Class<?> cls) throws Exception {
		// Unlike next, this only checks and consumes the intent and builds no activity, for taps
		// whose screen the test does not open.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The row the list shows at the position (the pull header is position 0). */
	private static View row(ListView list, int pos) {
		// Builds a fresh view for the position, so it works for rows off screen; clicks on it act
		// through the adapter's listeners.
		return list.getAdapter().getView(pos, null, list);
	}

	/** Taps an item of a list or grid as the framework does. */
	private static void tap(AdapterView<?> v, int pos) {
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, v.getAdapter().getItemId(pos));
	}

	/** Taps the load-more footer, the list's last row. */
	private static void loadMore(ListView list) {
		row(list, list.getAdapter().getCount() - 1).performClick();
	}

	private static int count(ListView list) {
		return list.getAdapter().getCount();
	}

	/** The product list's rows, header and footer left out. */
	private static String products(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Reads positions 1 to count - 2, leaving out the header at 0 and the footer at the end;
		// 12 rows give ten titles.
		for (int i = 1; i < count(list) - 1; i++) {
			sb.append(((TextView) row(list, i).findViewById(R.id.TextView_item_title)).getText()).append('\n');
		}
		return sb.toString();
	}

	private static void pressBack(Activity a) {
		// A back press needs both the down and the up event before the activity handles it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void homeTabRefreshesAndLoadsMore() throws Exception {
		MainActivity main = LaunchTest.launch();
		ListView list = LaunchTest.homeList(main);
		loadMore(list);
		// header, four fixed rows, twenty products, footer
		waitUntil(() -> count(list) == 26);
		assertTrue(screenText(list).contains("儿童写真套餐"));
		pull(list, list.getHeight() / 2f);
		// Pulling refreshes to the first page only, 1 + 4 + 10 + 1 = 16, so the product from the
		// second page disappears.
		waitUntil(() -> count(list) == 16);
		assertFalse(screenText(list).contains("儿童写真套餐"));
	}

	@Test
	public void homeTabTapsOpenTheirScreens() throws Exception {
		MainActivity main = LaunchTest.launch();
		ListView list = LaunchTest.homeList(main);
		// Adapter position 1 holds the banner pager; subtracting the first visible position turns
		// it into the list's child index.
		ViewGroup pager = (ViewGroup) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.viewpager);
		pager.getChildAt(0).performClick();
		assertEquals(3, started(main, ProDetailActivity.class).getIntExtra("KEY_PRO_ID", 0));
		pager.getChildAt(1).performClick();
		Intent i = started(main, InnerWebActivity.class);
		assertEquals("https://www.example/promo/summer.html", i.getStringExtra("KEY_URL"));
		// the "all products" row holds no product
		assertEquals(null, list.getItemAtPosition(4));
		// Row 2 is the category grid and row 3 the ad grid; grid item 4 is the entry to all
		// categories.
		AdapterView<?> cates = (AdapterView<?>) row(list, 2);
		tap(cates, 0);
		i = started(main, ProListActivity.class);
		assertEquals(1, i.getIntExtra("KEY_CATE_ID", 0));
		assertEquals(2, i.getIntExtra("KEY_CATE_TYPE", 0));
		tap(cates, 4);
		started(main, MoreActivity.class);
		AdapterView<?> ads = (AdapterView<?>) row(list, 3);
		tap(ads, 0);
		assertEquals("http://www.example/promo/sale.html", started(main, InnerWebActivity.class).getStringExtra("KEY_URL"));
		tap(ads, 1);
		assertEquals(4, started(main, ProDetailActivity.class).getIntExtra("KEY_PRO_ID", 0));
		tap(ads, 2);
		ProListActivity sub = next(main, ProListActivity.class);
		ListView pros = (ListView) sub.findViewById(R.id.xlistview);
		// Three products plus header and footer make five rows.
		waitUntil(() -> count(pros) == 5);
		assertEquals("江畔火锅双人套餐\n草原四人火锅套餐\n蜀香单人午市套餐\n", products(pros));
		// The top selection bar is hidden in the list opened from this ad.
		assertEquals(View.GONE, sub.findViewById(R.id.contanier_top_sel).getVisibility());
		row(list, 4).performClick();
		assertEquals(1, started(main, ProListActivity.class).getIntExtra("KEY_CATE_TYPE", 0));
		row(list, 5).performClick();
		assertEquals(1, started(main, ProDetailActivity.class).getIntExtra("KEY_PRO_ID", 0));
		main.findViewById(R.id.Btn_search).performClick();
		started(main, SearchActivity.class);
	}

	@Test
	public void hotSaleTabListsBestSellers() throws Exception {
		MainActivity main = LaunchTest.launch();
		main.findViewById(R.id.Btn_tab_message).performClick();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.contanierMain);
		waitUntil(() -> tabs.getChildCount() == 2);
		View tab = tabs.getChildAt(1);
		ListView list = (ListView) tab.findViewById(R.id.xlistview);
		waitUntil(() -> count(list) == 12);
		String shown = products(list);
		assertTrue(shown, shown.startsWith("城市影城2D电影票\n奶茶买一送一\n芒果班戟两份\n"));
		loadMore(list);
		waitUntil(() -> count(list) == 22);
		pull(list, list.getHeight() / 2f);
		waitUntil(() -> count(list) == 12);
		tap(list, 1);
		assertEquals(12, started(main, ProDetailActivity.class).getIntExtra("KEY_PRO_ID", 0));
		tab.findViewById(R.id.Nav_right).performClick();
		started(main, SearchActivity.class);
	}

	@Test
	public void productListFiltersBySubcategoryAndSorts() throws Exception {
		MainActivity main = LaunchTest.launch();
		ListView home = LaunchTest.homeList(main);
		row(home, 4).performClick();
		ProListActivity pl = next(main, ProListActivity.class);
		ListView list = (ListView) pl.findViewById(R.id.xlistview);
		// Ten products plus header and footer.
		waitUntil(() -> count(list) == 12);
		assertEquals("全部分类", text(pl, R.id.Nav_title));
		pl.findViewById(R.id.Btn_cate).performClick();
		ListView cates = (ListView) pl.findViewById(R.id.ListView_cate);
		assertEquals("全部分类 (25)\n美食 (9)\n休闲娱乐 (6)\n丽人 (4)\n生活服务 (6)\n", screenText(cates));
		tap(cates, 1);
		ListView subs = (ListView) pl.findViewById(R.id.ListView_subcate);
		waitUntil(() -> subs.getAdapter().getCount() == 4);
		assertEquals("全部 (9)\n火锅 (3)\n自助餐 (3)\n甜点饮品 (3)\n", screenText(subs));
		// backing out before a subcategory is chosen keeps all products
		pressBack(pl);
		View panel = pl.findViewById(R.id.contanierCate);
		waitUntil(() -> panel.getVisibility() == View.GONE);
		pl.findViewById(R.id.Btn_sort).performClick();
		ListView sorts = (ListView) pl.findViewById(R.id.ListView_sort);
		assertEquals("默认排序\n价格最低\n价格最高\n销量最高\n最新发布\n", screenText(sorts));
		tap(sorts, 1);
		// Lowest price first gives this order for the first page of ten.
		waitUntil(() -> products(list).equals("奶茶买一送一\n芒果班戟两份\n证件照拍摄\n城市影城2D电影票\n干洗羽绒服一件\n"
				+ "洗剪吹套餐\n皮鞋护理两双\n衬衫洗烫五件\n日式美甲单色\n蜀香单人午市套餐\n"));
		assertEquals("价格最低", text(pl, R.id.TextView_sort));
		assertEquals("全部分类", text(pl, R.id.Nav_title));
		pl.findViewById(R.id.Btn_cate).performClick();
		// the panel reloads the subcategories of "all", which has none
		waitUntil(() -> subs.getAdapter().getCount() == 1);
		tap(cates, 1);
		waitUntil(() -> subs.getAdapter().getCount() == 4);
		// Choosing the hot pot subcategory narrows the list to its three products and puts its
		// name in the title.
		tap(subs, 1);
		waitUntil(() -> products(list).equals("蜀香单人午市套餐\n江畔火锅双人套餐\n草原四人火锅套餐\n"));
		assertEquals("火锅", text(pl, R.id.Nav_title));
	}

	@Test
	public void productListShowsEmptyViewAndBackClosesPanelFirst() throws Exception {
		MainActivity main = LaunchTest.launch();
		tap((AdapterView<?>) row(LaunchTest.homeList(main), 2), 3);
		ProListActivity pl = next(main, ProListActivity.class);
		ListView list = (ListView) pl.findViewById(R.id.xlistview);
		// Six products in this category plus header and footer.
		waitUntil(() -> count(list) == 8);
		assertEquals("生活服务", text(pl, R.id.Nav_title));
		View empty = pl.findViewById(R.id.contanier_empty);
		assertEquals(View.GONE, empty.getVisibility());
		pl.findViewById(R.id.Btn_cate).performClick();
		ListView subs = (ListView) pl.findViewById(R.id.ListView_subcate);
		waitUntil(() -> subs.getAdapter().getCount() == 4);
		assertEquals("全部 (6)\n摄影写真 (3)\n洗衣 (3)\n家政保洁 (0)\n", screenText(subs));
		// a first-level row tapped but left unchosen is forgotten when the panel opens again
		tap((ListView) pl.findViewById(R.id.ListView_cate), 1);
		// Tapping the other first-level row swaps the subcategories to its own, whose first line
		// shows 9.
		waitUntil(() -> screenText(subs).startsWith("全部 (9)"));
		pressBack(pl);
		View cate = pl.findViewById(R.id.contanierCate);
		waitUntil(() -> cate.getVisibility() == View.GONE);
		pl.findViewById(R.id.Btn_cate).performClick();
		// Reopening the panel shows the subcategories of the category in use again, whose first
		// line shows 6.
		waitUntil(() -> screenText(subs).startsWith("全部 (6)"));
		tap(subs, 0);
		assertEquals("生活服务", text(pl, R.id.Nav_title));
		waitUntil(() -> count(list) == 8);
		pl.findViewById(R.id.Btn_cate).performClick();
		waitUntil(() -> subs.getAdapter().getCount() == 4);
		tap(subs, 3);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		// The empty subcategory leaves only the header and footer, and the empty view is shown.
		assertEquals(2, count(list));
		View panel = pl.findViewById(R.id.contanierSort);
		pl.findViewById(R.id.Btn_sort).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		pressBack(pl);
		waitUntil(() -> panel.getVisibility() == View.GONE);
		// The first back press closes the open sort panel; only the second finishes the activity.
		assertFalse(pl.isFinishing());
		pressBack(pl);
		assertTrue(pl.isFinishing());
	}

	@Test
	public void allCategoriesOpenASubcategoryList() throws Exception {
		MainActivity main = LaunchTest.launch();
		tap((AdapterView<?>) row(LaunchTest.homeList(main), 2), 4);
		MoreActivity more = next(main, MoreActivity.class);
		ListView list = (ListView) more.findViewById(R.id.listview);
		// Four top-level groups, each row a title and a grid of its subcategories.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		String shown = screenText(list);
		assertTrue(shown, shown.startsWith("美食\n火锅\n自助餐\n甜点饮品\n休闲娱乐\nKTV\n电影\n足疗按摩\n"));
		tap((AdapterView<?>) row(list, 1).findViewById(R.id.gridview), 1);
		ProListActivity pl = next(more, ProListActivity.class);
		ListView pros = (ListView) pl.findViewById(R.id.xlistview);
		// Two products plus header and footer.
		waitUntil(() -> count(pros) == 4);
		assertEquals("城市影城2D电影票\nIMAX 3D电影双人票\n", products(pros));
		assertEquals("电影", text(pl, R.id.Nav_title));
	}

	@Test
	public void searchSendsTheTypedKeyword() throws Exception {
		MainActivity main = LaunchTest.launch();
		main.findViewById(R.id.Btn_search).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		EditText field = (EditText) search.findViewById(R.id.EditText_search_con);
		field.setText("火锅");
		search.findViewById(R.id.Btn_sear).performClick();
		SearchResultActivity res = next(search, SearchResultActivity.class);
		ListView list = (ListView) res.findViewById(R.id.xlistview);
		waitUntil(() -> count(list) == 4);
		assertEquals("当前搜索: 火锅", text(res, R.id.TextView_con));
		assertEquals("江畔火锅双人套餐\n草原四人火锅套餐\n", products(list));
		// Position 2 is the second product, since position 0 is the pull header.
		tap(list, 2);
		assertEquals(2, started(res, ProDetailActivity.class).getIntExtra("KEY_PRO_ID", 0));
		search.findViewById(R.id.Btn_search_del).performClick();
		assertEquals("", field.getText().toString());
		field.setText("套");
		// The send action on the keyboard starts the search as the search button does.
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
		ListView more = (ListView) next(search, SearchResultActivity.class).findViewById(R.id.xlistview);
		// seven titles hold 套
		waitUntil(() -> count(more) == 9);
	}

	@Test
	public void searchResultsPageWhileTotalSaysThereIsMore() throws Exception {
		MainActivity main = LaunchTest.launch();
		main.findViewById(R.id.Btn_search).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		// Searching with an empty field lists every product, one page at a time.
		search.findViewById(R.id.Btn_sear).performClick();
		ListView list = (ListView) next(search, SearchResultActivity.class).findViewById(R.id.xlistview);
		waitUntil(() -> count(list) == 12);
		assertTrue(screenText(list).endsWith("查看更多\n"));
		loadMore(list);
		waitUntil(() -> count(list) == 22);
		loadMore(list);
		// Two full pages and then five more: 25 products plus header and footer make 27. With no
		// more to load, the footer's text is no longer shown.
		waitUntil(() -> count(list) == 27);
		assertFalse(screenText(list).contains("查看更多"));
		pull(list, list.getHeight() / 2f);
		// A pull goes back to the first page, and the footer shows its text again.
		waitUntil(() -> count(list) == 12);
		assertTrue(screenText(list).endsWith("查看更多\n"));
	}

	@Test
	public void adOpensItsWebPage() throws Exception {
		MainActivity main = LaunchTest.launch();
		tap((AdapterView<?>) row(LaunchTest.homeList(main), 3), 0);
		InnerWebActivity web = next(main, InnerWebActivity.class);
		assertEquals("夏日特惠", text(web, R.id.Nav_title));
		WebView wv = (WebView) web.findViewById(R.id.webview);
		assertEquals("http://www.example/promo/sale.html", shadowOf(wv).getLastLoadedUrl());
		// A key other than back leaves the web screen open.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(web.isFinishing());
	}
}
