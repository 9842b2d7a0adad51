/*
 * Drives the account screens of the running app through Robolectric against the stub shop server:
 * registration, login, third-party sign-in, password recovery and change, the personal tab,
 * nickname editing and logout. Each test starts from the main activity's personal tab and walks
 * from screen to screen by clicking views and taking the next started activity. Server state is
 * also checked directly through plain HTTP requests to the stub. The private helpers at the bottom
 * chain in a fixed order: meTab, then openLogin, then openReg or register. They rely on
 * AppTestCase for waiting, activity hand-over and the per-test server reset.
 */
package com.ellaza.jht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.jht.app.activity.AccountActivity;
import com.ellaza.jht.app.activity.FindPwd1Activity;
import com.ellaza.jht.app.activity.FindPwd2Activity;
import com.ellaza.jht.app.activity.FindPwd3Activity;
import com.ellaza.jht.app.activity.LoginActivity;
import com.ellaza.jht.app.activity.MainActivity;
import com.ellaza.jht.app.activity.MyOrderActivity;
import com.ellaza.jht.app.activity.RegActivity;
import com.ellaza.jht.app.activity.UpdateAccountActivity;
import com.ellaza.jht.app.activity.UpdatePwdActivity;
import com.ellaza.jht.app.activity.WaitPayActivity;
import com.ellaza.jht.app.merchant.activity.MyFavoriteActivity;
import com.ellaza.jht.app.util.SharedPreferencesUtil;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class AccountTest extends AppTestCase {

	/**
	 * Used as the account registered in most tests; PHONE2 is only ever sent a code and never
	 * registered.
	 */
	private static final String PHONE = "13912345678";
	private static final String PHONE2 = "13987654321";

	@Test
	public void registerFromMeTab() throws Exception {
		RegActivity reg = openReg(openLogin(meTab()));
		TextView codeBtn = (TextView) reg.findViewById(R.id.Btn_acode);
		sendCode(reg, PHONE);
		// The code button is disabled as soon as the request is sent, so a second tap cannot ask
		// for another code while one is pending.
		assertFalse(codeBtn.isEnabled());
		// The button then shows a countdown text with the given prefix, which is set on the main
		// looper after the code answer, hence the wait.
		waitUntil(() -> codeBtn.getText().toString().startsWith("正在获取（"));
		set(reg, R.id.EditText_acode, StubServer.smsCode(PHONE));
		set(reg, R.id.EditText_pwd, "secret1");
		reg.findViewById(R.id.Btn_reg).performClick();
		next(reg, LoginActivity.class);
		assertEquals("注册成功", toast());
		// The recorded query of the reg request must carry no plain pwd= parameter.
		assertFalse(StubServer.query("reg").contains("pwd="));
		// Code 100 from the stub's login action is how these tests recognise success; 101 is its
		// answer for a wrong password.
		assertEquals(100, server("loginApp", "login&un=" + PHONE + "&pwd=secret1").getInt("code"));
	}

	@Test
	public void registerRules() throws Exception {
		// A first account on PHONE is created here so that the duplicate-phone case at the end has
		// something to collide with.
		LoginActivity login = register(openLogin(meTab()), PHONE, "secret1");
		RegActivity reg = openReg(login);
		set(reg, R.id.EditText_phone, "2391234567");
		// A number that fails the app's format check is refused locally with a toast, and the
		// button stays enabled.
		reg.findViewById(R.id.Btn_acode).performClick();
		assertEquals("抱歉，手机号格式不正确！", toast());
		assertTrue(reg.findViewById(R.id.Btn_acode).isEnabled());
		sendCode(reg, PHONE2);
		set(reg, R.id.EditText_pwd, "secret1");
		set(reg, R.id.EditText_acode, "12345");
		reg.findViewById(R.id.Btn_reg).performClick();
		assertEquals("抱歉，验证码格式不正确！", toast());
		// Picks a six-digit code that surely differs from the one sent: if the real code is 000000
		// the wrong one is 111111, otherwise 000000. It passes the local format check and is
		// refused only by the server.
		String wrong = StubServer.smsCode(PHONE2).equals("000000") ? "111111" : "000000";
		set(reg, R.id.EditText_acode, wrong);
		reg.findViewById(R.id.Btn_reg).performClick();
		waitUntil(() -> "验证码不正确".equals(toast()));
		// After the server refuses the code, no activity has been started, so the user stays on
		// the register screen.
		assertNull(shadowOf(reg).peekNextStartedActivity());
		set(reg, R.id.EditText_acode, StubServer.smsCode(PHONE2));
		set(reg, R.id.EditText_pwd, "12345");
		reg.findViewById(R.id.Btn_reg).performClick();
		assertEquals("抱歉，密码不应小于6位！", toast());
		// a phone already registered is refused, even with the code sent to it
		reg = openReg(login);
		sendCode(reg, PHONE);
		set(reg, R.id.EditText_acode, StubServer.smsCode(PHONE));
		set(reg, R.id.EditText_pwd, "secret2");
		reg.findViewById(R.id.Btn_reg).performClick();
		waitUntil(() -> "该手机号已注册".equals(toast()));
	}

	@Test
	public void logInFromMeTab() throws Exception {
		MainActivity main = meTab();
		LoginActivity login = register(openLogin(main), PHONE, "secret1");
		logIn(login, PHONE, "secret1");
		// The login screen finishing is the only sign the test waits for that the login answer has
		// been handled.
		waitUntil(login::isFinishing);
		assertFalse(StubServer.query("login").contains("pwd="));
		// The uid kept by the app must equal what the server returns for the same credentials,
		// fetched here by a second login from the test.
		assertEquals(uidOf(PHONE, "secret1"), MyApp.uid);
		assertEquals(MyApp.uid, SharedPreferencesUtil.read(login, "UID"));
		assertEquals(PHONE, SharedPreferencesUtil.read(login, "UN"));
		assertEquals("secret1", SharedPreferencesUtil.read(login, "PWD"));
		assertEquals(PHONE, SharedPreferencesUtil.read(login, "TEL"));
		// The main activity reads the login state when it resumes, so the test pauses and resumes
		// it to make the user tab redraw.
		resume(main);
		assertEquals(View.GONE, main.findViewById(R.id.Btn_loginOrReg).getVisibility());
		waitUntil(() -> PHONE.equals(text(main, R.id.TextView_name)));
	}

	@Test
	public void logInRules() throws Exception {
		LoginActivity login = register(openLogin(meTab()), PHONE, "secret1");
		// logIn does not wait, so the empty-field toasts are read at once; they come from local
		// checks that run before any request.
		logIn(login, "", "secret1");
		assertEquals("抱歉，账号不能为空！", toast());
		logIn(login, PHONE, "");
		assertEquals("抱歉，密码不能为空！", toast());
		logIn(login, PHONE, "wrong12");
		waitUntil(() -> "用户名或密码错误".equals(toast()));
		// A refused login leaves the screen open and no uid set.
		assertFalse(login.isFinishing());
		assertNull(MyApp.uid);
	}

	@Test
	public void qqAndWeiboSignInShowCancel() throws Exception {
		LoginActivity login = openLogin(meTab());
		login.findViewById(R.id.Btn_qq_login).performClick();
		assertEquals("取消授权！", toast());
		// Both buttons show the same text, so without the reset the second assertion would still
		// pass on the first toast even if no new one appeared.
		ShadowToast.reset();
		login.findViewById(R.id.Btn_sina_login).performClick();
		assertEquals("取消授权！", toast());
		assertNull(MyApp.uid);
	}

	@Test
	public void recoverPassword() throws Exception {
		LoginActivity login = register(openLogin(meTab()), PHONE, "secret1");
		// the server, not the app, checks the code sent to the phone
		FindPwd3Activity find3 = findPwd(login, false);
		set(find3, R.id.EditText_pwd, "newpass");
		find3.findViewById(R.id.Btn_submit).performClick();
		waitUntil(() -> "验证码不正确".equals(toast()));
		find3 = findPwd(login, true);
		set(find3, R.id.EditText_pwd, "newpass");
		find3.findViewById(R.id.Btn_submit).performClick();
		LoginActivity again = next(find3, LoginActivity.class);
		assertFalse(StubServer.query("rePwd").contains("pwd="));
		logIn(again, PHONE, "secret1");
		// After the reset the old password is refused and only the new one logs in.
		waitUntil(() -> "用户名或密码错误".equals(toast()));
		logIn(again, PHONE, "newpass");
		waitUntil(again::isFinishing);
		assertEquals(uidOf(PHONE, "newpass"), MyApp.uid);
	}

	@Test
	public void meTabShowsNameAndOrderCounts() throws Exception {
		registerAndLogIn(PHONE, "secret1");
		String uid = MyApp.uid;
		// Three orders of product 4 are added as another client would; paying one of them (id 3)
		// leaves two unpaid, which is the count the tab must show.
		for (int k = 0; k < 3; k++) {
			assertEquals(100, server("reqData", "addOrd&uid=" + uid + "&id=4&num=1").getInt("code"));
		}
		server("reqData", "payOrdCallback&uid=" + uid + "&id=3&stat=1");
		// The nickname is URL-encoded because it is non-ASCII text placed in the query string.
		server("reqData", "addProfile&uid=" + uid + "&unm=" + URLEncoder.encode("小明", "UTF-8"));
		MainActivity main = meTab();
		waitUntil(() -> "2".equals(text(main, R.id.TextView_dfk)));
		waitUntil(() -> "小明".equals(text(main, R.id.TextView_name)));
		assertEquals("1", text(main, R.id.TextView_dsy));
		assertEquals("1", text(main, R.id.TextView_dpj));
		assertEquals(View.GONE, main.findViewById(R.id.Btn_loginOrReg).getVisibility());
		// Each assertOpens click consumes its started intent, so the four checks do not see each
		// other's activities.
		assertOpens(main, R.id.contanier_user, AccountActivity.class);
		assertOpens(main, R.id.Btn_waitPay, WaitPayActivity.class);
		assertOpens(main, R.id.View_allOrder, MyOrderActivity.class);
		assertOpens(main, R.id.View_favorite, MyFavoriteActivity.class);
	}

	@Test
	public void meTabLoggedOutAsksToLogIn() throws Exception {
		MainActivity main = meTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.Btn_loginOrReg).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.contanier_user).getVisibility());
		// Logged out, the order and favourite entries send the user to login instead of their own
		// screens.
		assertOpens(main, R.id.View_allOrder, LoginActivity.class);
		assertOpens(main, R.id.View_favorite, LoginActivity.class);
	}

	@Test
	public void personalSettingsSaveNickname() throws Exception {
		AccountActivity account = openAccount();
		assertEquals(PHONE, text(account, R.id.TextView_name));
		account.findViewById(R.id.View_userSet).performClick();
		UpdateAccountActivity update = next(account, UpdateAccountActivity.class);
		set(update, R.id.EditText_uname, "  ");
		update.findViewById(R.id.Btn_update).performClick();
		assertEquals("抱歉，昵称格式不正确！", toast());
		set(update, R.id.EditText_uname, "小明");
		update.findViewById(R.id.Btn_update).performClick();
		waitUntil(update::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("小明", server("reqData", "profile&uid=" + MyApp.uid).getJSONObject("data").getString("unm"));
		resume(account);
		assertEquals("小明", text(account, R.id.TextView_name));
	}

	@Test
	public void changePassword() throws Exception {
		AccountActivity account = openAccount();
		account.findViewById(R.id.View_pwdEdit).performClick();
		UpdatePwdActivity update = next(account, UpdatePwdActivity.class);
		set(update, R.id.EditText_oldPwd, "newpass");
		set(update, R.id.EditText_newPwd, "newpas");
		update.findViewById(R.id.Btn_update).performClick();
		assertEquals("抱歉，两次密码不一致！", toast());
		set(update, R.id.EditText_newPwd, "newpass");
		update.findViewById(R.id.Btn_update).performClick();
		// The password-change screen finishing marks that the server's answer has been handled.
		waitUntil(update::isFinishing);
		assertEquals("密码修改成功", toast());
		assertFalse(StubServer.query("pwd").contains("pwd="));
		// The server now accepts the new password and answers 101 for the one set at registration.
		assertEquals(100, server("loginApp", "login&un=" + PHONE + "&pwd=newpass").getInt("code"));
		assertEquals(101, server("loginApp", "login&un=" + PHONE + "&pwd=secret1").getInt("code"));
	}

	@Test
	public void logOutReturnsToMainLoggedOut() throws Exception {
		AccountActivity account = openAccount();
		account.findViewById(R.id.Btn_logout).performClick();
		// Logging out clears the uid in memory and in shared preferences, and finishes the account
		// screen after starting the main activity.
		assertNull(MyApp.uid);
		assertNull(SharedPreferencesUtil.read(account, "UID"));
		assertNull(SharedPreferencesUtil.read(account, "UN"));
		assertTrue(account.isFinishing());
		MainActivity main = next(account, MainActivity.class);
		main.findViewById(R.id.Btn_tab_user).performClick();
		// The main activity redraws the user tab only when it is selected again, so the test taps
		// the tab and waits.
		waitUntil(() -> main.findViewById(R.id.Btn_loginOrReg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.contanier_user).getVisibility());
	}

	// ---- helpers ----

	private static MainActivity meTab() throws Exception {
		// Launches the app through LaunchTest and switches to the personal tab, waiting until its
		// login button has been inflated.
		MainActivity main = LaunchTest.launch();
		main.findViewById(R.id.Btn_tab_user).performClick();
		waitUntil(() -> main.findViewById(R.id.Btn_loginOrReg) != null);
		return main;
	}

	private static LoginActivity openLogin(MainActivity main) throws Exception {
		// Valid only while logged out: the login-or-register button is the one shown then.
		main.findViewById(R.id.Btn_loginOrReg).performClick();
		return next(main, LoginActivity.class);
	}

	private static RegActivity openReg(LoginActivity login) throws Exception {
		login.findViewById(R.id.Btn_reg).performClick();
		return next(login, RegActivity.class);
	}

	/** Registers the phone from the login screen; returns the login screen that opens then. */
	private static LoginActivity register(LoginActivity login, String phone, String pwd) throws Exception {
		// Leaves the new login screen on top; callers use it to log in or to reach the other
		// login-screen actions.
		RegActivity reg = openReg(login);
		sendCode(reg, phone);
		set(reg, R.id.EditText_acode, StubServer.smsCode(phone));
		set(reg, R.id.EditText_pwd, pwd);
		reg.findViewById(R.id.Btn_reg).performClick();
		return next(reg, LoginActivity.class);
	}

	/** From the login screen to the new password step, with the right code or a wrong one. */
	private static FindPwd3Activity findPwd(LoginActivity login, boolean right) throws Exception {
		// Walks the three recovery steps for PHONE, asking for a code at step one and typing it or
		// a differing wrong one at step two. It returns step three unsubmitted.
		login.findViewById(R.id.Btn_forget_pwd).performClick();
		FindPwd1Activity find1 = next(login, FindPwd1Activity.class);
		set(find1, R.id.EditText_phone, PHONE);
		find1.findViewById(R.id.Btn_submit).performClick();
		FindPwd2Activity find2 = next(find1, FindPwd2Activity.class);
		// The code is never passed to the next step in the intent, so the app cannot check it
		// itself; only the server can refuse it.
		assertNull(find2.getIntent().getStringExtra(FindPwd2Activity.KEY_ACODE));
		String code = StubServer.smsCode(PHONE);
		set(find2, R.id.EditText_acode, right ? code : code.equals("000000") ? "111111" : "000000");
		find2.findViewById(R.id.Btn_submit).performClick();
		return next(find2, FindPwd3Activity.class);
	}

	private static void sendCode(RegActivity reg, String phone) throws Exception {
		// The reset makes the wait below see only the toast for this request, not one left from an
		// earlier send.
		ShadowToast.reset();
		set(reg, R.id.EditText_phone, phone);
		reg.findViewById(R.id.Btn_acode).performClick();
		waitUntil(() -> "验证码已发送".equals(toast()));
	}

	private static void logIn(LoginActivity login, String phone, String pwd) {
		// Only resets the toast and clicks; callers decide whether to wait, since local checks
		// answer at once and server checks do not.
		ShadowToast.reset();
		set(login, R.id.EditText_phone, phone);
		set(login, R.id.EditText_pwd, pwd);
		login.findViewById(R.id.Btn_login).performClick();
	}

	private static AccountActivity openAccount() throws Exception {
		// Leaves the user logged in as PHONE with password secret1, which later tests in this file
		// expect.
		registerAndLogIn(PHONE, "secret1");
		MainActivity main = meTab();
		// The user container becomes visible only once the main activity has seen the login, so
		// the click must wait for it.
		waitUntil(() -> main.findViewById(R.id.contanier_user).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.contanier_user).performClick();
		return next(main, AccountActivity.class);
	}

	private static void assertOpens(MainActivity main, int id, Class<? extends Activity> cls) {
		main.findViewById(id).performClick();
		// Consumes the next started intent, so repeated calls each check their own click.
		assertEquals(cls.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The user leaves the screens opened over this one and comes back to it. */
	private static void resume(Activity a) throws Exception {
		// Pausing then resuming runs the activity's onResume refresh as if the user had come back
		// from another screen.
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		// A condition that is at once true idles the main looper for one 20 ms step, running
		// anything the resume posted.
		waitUntil(() -> true);
	}

	private static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String uidOf(String phone, String pwd) throws Exception {
		// Logs in through the stub directly and takes the uid from the data object of its JSON
		// answer.
		return server("loginApp", "login&un=" + phone + "&pwd=" + pwd).getJSONObject("data").getString("uid");
	}

	/** Asks the stub server directly, as any client would. */
	private static JSONObject server(String servlet, String action) throws Exception {
		// Adds acode=1 and the action to the servlet's path on the stub server's base address.
		return server("http://api.example/app/" + servlet + "?acode=1&action=" + action);
	}
}
