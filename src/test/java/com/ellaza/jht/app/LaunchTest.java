package com.ellaza.jht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ellaza.jht.app.activity.AddAdvertisingActivity;
import com.ellaza.jht.app.activity.MainActivity;
import com.ellaza.jht.app.activity.ProDetailActivity;
import com.ellaza.jht.app.activity.Splash_WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class LaunchTest extends AppTestCase {

	/** Starts the app as the launcher does and follows it to the main screen. */
	public static MainActivity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		return next(splash, MainActivity.class);
	}

	/** Waits for the home tab's list to show the server's first page of products. */
	public static ListView homeList(MainActivity main) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.xlistview);
		// the header, the four fixed rows, ten products
		waitUntil(() -> list.getAdapter().getCount() >= 15);
		return list;
	}

	@Test
	public void launchReachesHomeTabWithServerData() throws Exception {
		MainActivity main = launch();
		ListView list = homeList(main);
		String screen = screenText(list);
		System.out.println(screen);
		assertTrue(screen, screen.contains("美食") && screen.contains("全部分类"));
		assertTrue(screen, screen.contains("江畔火锅双人套餐"));
	}

	@Test
	public void launchAdShowsBeforeMainScreen() throws Exception {
		StubServer.setLaunchAd(true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Splash_WebActivity ad = next(splash, Splash_WebActivity.class);
		next(ad, MainActivity.class);
	}

	@Test
	public void homeAdShowsOverMainAndOpensItsProduct() throws Exception {
		StubServer.setHomeAd(true);
		MainActivity main = launch();
		AddAdvertisingActivity ad = next(main, AddAdvertisingActivity.class);
		ad.findViewById(R.id.Advertising_img).performClick();
		ProDetailActivity detail = next(ad, ProDetailActivity.class);
		assertEquals(4, detail.getIntent().getIntExtra("KEY_PRO_ID", 0));
		assertTrue(ad.isFinishing());
	}
}
