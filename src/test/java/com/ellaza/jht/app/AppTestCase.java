/*
 * Gives the app tests a shared base: a fresh stub server and database for each test, a polling
 * wait on the main looper, and helpers that move from one activity to the next. The helpers also
 * log in through the real screens, query the stub server directly, drag lists and collect the text
 * they show. waitUntil underlies the others: the HTTP answers come back on background threads and
 * are posted to the main looper, so tests idle that looper until the state they expect appears.
 * finishRequests then waits after each test until no request thread is left.
 */
package com.ellaza.jht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ellaza.jht.app.activity.LoginActivity;
import com.ellaza.jht.app.activity.RegActivity;
import com.ellaza.jht.app.database.DBManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the stub shop server: the loopj answers come back on the
 * main looper, which the tests idle until what they wait for has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		// The reset after start gives each test an empty server, whether start launched a new
		// server or found one already running.
		StubServer.reset();
		// The database connection is static and would outlive this test's application.
		for (String name : new String[] { "db", "instance" }) {
			// Both static DBManager fields are cleared by reflection, so the next use opens a
			// database within this test's application.
			Field f = DBManager.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Lets the requests a test left running end, so that their answers reach no later test. */
	@After
	public void finishRequests() throws Exception {
		// A thread still inside the loopj request class has a pending answer that could be
		// delivered during a later test; this waits until no thread's stack holds that class.
		waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
				.anyMatch(f -> f.getClassName().equals("com.loopj.android.http.AsyncHttpRequest"))));
	}

	/**
	 * Runs the main looper, its clock keeping pace with real time, until the condition holds, for
	 * at most 20 seconds.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is measured in real nanoseconds, twenty seconds ahead; on timeout the test
		// fails.
		long end = System.nanoTime() + 20_000_000_000L;
		while (System.nanoTime() < end) {
			// Each round advances the looper's clock by 20 ms and runs what is due, then checks.
			// The real 20 ms sleep lets the request threads progress, so the simulated clock
			// roughly keeps pace with the real one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Waits for the activity to start the given one, and brings that up with its intent. */
	public static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
		// Peeking first waits without consuming; the get then removes the intent, so the next call
		// sees only later starts.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume with the intent that was
		// started, as the framework would.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Registers the phone on the register screen with the code the server sent, then logs in. */
	public static void registerAndLogIn(final String phone, String pwd) throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.EditText_phone)).setText(phone);
		reg.findViewById(R.id.Btn_acode).performClick();
		// Waits on the code the stub server recorded rather than on a toast, since the toast text
		// plays no part here.
		waitUntil(() -> StubServer.smsCode(phone) != null);
		((EditText) reg.findViewById(R.id.EditText_acode)).setText(StubServer.smsCode(phone));
		((EditText) reg.findViewById(R.id.EditText_pwd)).setText(pwd);
		reg.findViewById(R.id.Btn_reg).performClick();
		LoginActivity login = next(reg, LoginActivity.class);
		((EditText) login.findViewById(R.id.EditText_phone)).setText(phone);
		((EditText) login.findViewById(R.id.EditText_pwd)).setText(pwd);
		login.findViewById(R.id.Btn_login).performClick();
		// A non-null uid means the login answer has been handled and stored.
		waitUntil(() -> MyApp.uid != null);
	}

	/** The text of the text view with the id in the activity. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Asks the stub server directly, as another client would, and returns its JSON answer. */
	public static JSONObject server(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			// The delimiter \A matches only at the start of input, so next returns the whole
			// answer as one token.
			return new JSONObject(sc.useDelimiter("\\A").next());
		}
	}

	/** Pulls the list down by a finger from the height fromY, 360 px in nine steps, and lets go. */
	public static void pull(View list, float fromY) {
		// Eleven events share one down time: k = 0 is the press at fromY, k = 1 to 9 move 40 px
		// each, reaching fromY + 360, and k = 10 lifts there, since min(10, 9) is 9. Event times
		// step 20 ms apart, from t to t + 200.
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k <= 10; k++) {
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, action, 50, fromY + Math.min(k, 9) * 40, 0));
		}
	}

	/**
	 * The texts of the visible text views under a view, one a line; a list or grid shows every row
	 * its adapter makes.
	 */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view is skipped with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text views with empty text add no line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			// Rows come from the adapter, not from the laid-out children, so rows scrolled off
			// screen are listed too; each getView call makes a fresh view.
			for (int i = 0; i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ViewGroup) v), sb);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
