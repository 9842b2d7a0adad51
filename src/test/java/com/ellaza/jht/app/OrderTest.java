package com.ellaza.jht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.jht.app.activity.MainActivity;
import com.ellaza.jht.app.activity.OrderActivity;
import com.ellaza.jht.app.activity.ProDetailActivity;
import com.ellaza.jht.app.activity.SubmitOrderActivity;

import org.junit.Test;

public class OrderTest extends AppTestCase {

	private static final String PHONE = "13912345678";

	private MainActivity main;

	/** Launches the app, opens the home tab's product row k, and buys it from its detail. */
	private OrderActivity orderScreen(int k) throws Exception {
		main = LaunchTest.launch();
		ListView list = LaunchTest.homeList(main);
		// the list header and the four fixed rows come first
		list.getAdapter().getView(k + 5, null, list).performClick();
		final ProDetailActivity detail = next(main, ProDetailActivity.class);
		waitUntil(() -> screenText(detail.getWindow().getDecorView()).contains("人评价"));
		detail.findViewById(R.id.Btn_buy).performClick();
		return next(detail, OrderActivity.class);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void placeOrderWhenLoggedIn() throws Exception {
		registerAndLogIn(PHONE, "secret1");
		OrderActivity order = orderScreen(6);
		assertEquals("芒果班戟两份", text(order, R.id.TextView_name));
		assertEquals("￥19.9", text(order, R.id.TextView_dpri));
		assertEquals(PHONE, text(order, R.id.TextView_phone));
		order.findViewById(R.id.Btn_reduce).performClick();
		assertEquals("1", text(order, R.id.EditText_count));
		for (int i = 0; i < 100; i++) {
			order.findViewById(R.id.Btn_add).performClick();
		}
		assertEquals("99", text(order, R.id.EditText_count));
		assertEquals("￥1970.1", text(order, R.id.TextView_tpri));
		for (int i = 0; i < 96; i++) {
			order.findViewById(R.id.Btn_reduce).performClick();
		}
		assertEquals("￥59.7", text(order, R.id.TextView_tpri));
		order.findViewById(R.id.Btn_submit).performClick();
		SubmitOrderActivity pay = next(order, SubmitOrderActivity.class);
		assertEquals(1, pay.getIntent().getIntExtra(SubmitOrderActivity.KEY_ORDER_ID, 0));
		assertEquals("芒果班戟两份", text(pay, R.id.TextView_name));
		assertEquals("x3", text(pay, R.id.TextView_num));
		assertEquals("￥59.7", text(pay, R.id.TextView_tpri));
	}
}
