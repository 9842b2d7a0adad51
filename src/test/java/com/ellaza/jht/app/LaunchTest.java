/*
 * Drives the app under Robolectric from the launcher intent to the main screen, against the stub
 * server, and checks the home data, the splash timing when answers are slow, the tab kept across a
 * recreate, the launch ad and the home ad. launch() and homeList() are public and static, so the
 * other test classes use them as their common way onto a loaded main screen. Both rely on the base
 * class: next() follows the activity that one screen starts, and waitUntil() polls a condition.
 * StubServer settings made before a launch decide which ads the splash and main screens receive.
 */
package com.ellaza.jht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ellaza.jht.app.activity.AddAdvertisingActivity;
import com.ellaza.jht.app.activity.MainActivity;
import com.ellaza.jht.app.activity.ProDetailActivity;
import com.ellaza.jht.app.activity.Splash_WebActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

public class LaunchTest extends AppTestCase {

	/** Starts the app as the launcher does and follows it to the main screen. */
	public static MainActivity launch() throws Exception {
		// The same action and category the home screen sends, so the splash takes its normal
		// launch path.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// With no launch ad set on the stub server, the splash starts MainActivity directly, and
		// next() follows it.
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
		// Each assertion passes the whole screen text as its message, so a failure shows what the
		// list held.
		assertTrue(screen, screen.contains("美食") && screen.contains("全部分类"));
		assertTrue(screen, screen.contains("江畔火锅双人套餐"));
	}

	/** Answers that come late open the main screen at once, without a wait of the same length. */
	@Test
	public void slowAnswersAddNoWaitToTheSplash() throws Exception {
		StubServer.setDelay(1000);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The splash is built by hand here, not through launch(), so the loop below controls how
		// the looper's clock moves.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// the looper's clock moves 1 ms while 20 ms pass, so it stays far behind the answers
		for (int i = 0; i < 500 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			Thread.sleep(20);
		}
		// getNextStartedActivity consumes the recorded intent, while peek in the loop condition
		// leaves it in place.
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertNotNull(main);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	/** Recreated, the main screen keeps the tab shown and can switch on. */
	@Test
	public void mainScreenRecreatedKeepsItsTab() throws Exception {
		// Built directly, without the splash, because only the tab state across a recreate is
		// under test.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// the home tab's answers arrive before the recreate, which they would outlive
		finishRequests();
		// The found tab is the one that holds the View_version row, so that row shows which tab is
		// current.
		c.get().findViewById(R.id.Btn_tab_found).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate() runs the save and restore of instance state; the next assertion passes only
		// if the restored activity shows the found tab again.
		MainActivity main = c.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.View_version).isShown());
		// Switching after the recreate checks that the restored tab buttons still respond.
		main.findViewById(R.id.Btn_tab_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.findViewById(R.id.View_version).isShown());
		assertTrue(main.findViewById(R.id.Btn_loginOrReg).isShown());
	}

	@Test
	public void launchAdShowsBeforeMainScreen() throws Exception {
		StubServer.setLaunchAd(true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// With the launch ad on, the splash opens the ad screen first, and the ad then opens the
		// main screen by itself.
		Splash_WebActivity ad = next(splash, Splash_WebActivity.class);
		next(ad, MainActivity.class);
		// left with back before its three seconds, the ad opens nothing
		ActivityController<Splash_WebActivity> c = Robolectric.buildActivity(Splash_WebActivity.class, ad.getIntent()).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		// Four seconds of looper time passes the ad's three seconds, so any timer still pending
		// would have fired by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(c.get()).peekNextStartedActivity());
	}

	@Test
	public void homeAdShowsOverMainAndOpensItsProduct() throws Exception {
		StubServer.setHomeAd(true);
		MainActivity main = launch();
		// The home ad is started by the main screen itself, on top of it.
		AddAdvertisingActivity ad = next(main, AddAdvertisingActivity.class);
		ad.findViewById(R.id.Advertising_img).performClick();
		ProDetailActivity detail = next(ad, ProDetailActivity.class);
		// Product 4 is the id that the stub server's home ad links to.
		assertEquals(4, detail.getIntent().getIntExtra("KEY_PRO_ID", 0));
		assertTrue(ad.isFinishing());
	}
}
