/*
 * App-wide constants: the Fragment classes behind the main tabs and the sort labels that
 * SortAdapter lists.
 */
package com.ellaza.jht.app.constants;

import android.support.v4.app.Fragment;

import com.ellaza.jht.app.fragment.HomeFragment;
import com.ellaza.jht.app.fragment.HotSaleFragment;
import com.ellaza.jht.app.fragment.MerchantFragment;
import com.ellaza.jht.app.fragment.MoreFragment;
import com.ellaza.jht.app.fragment.UserFragment;

/**
 * Java cannot create an array of a generic Class type, so MAIN_TAB_FRAGMENTS is built as a raw
 * Class[] with the unchecked warning suppressed. Its order must keep matching the tab buttons.
 */
public class AppConfig {

	// 主界面底部五个tab对应的Fragment，顺序与tab按钮一致
	@SuppressWarnings("unchecked")
	public static final Class<? extends Fragment>[] MAIN_TAB_FRAGMENTS = new Class[] {
			HomeFragment.class, HotSaleFragment.class, MerchantFragment.class,
			MoreFragment.class, UserFragment.class };

	// 商品排序方式，下标i作为ord=i+1发送给服务器
	public static final String[] SORTS = { "默认排序", "价格最低", "价格最高", "销量最高", "最新发布" };
}
