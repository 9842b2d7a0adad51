/*
 * Stand-in for the shop's backend, not the real one: the state and the actions of a small
 * replacement server, seeded from stubs/server/data.json and held in memory.
 */
package stubserver;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class Shop {

	static final String DATA_FILE = "stubs/server/data.json";

	static final int PAGE_SIZE = 10;
	// listComment type 1 is the preview on the detail pages.
	static final int PREVIEW_SIZE = 5;

	static final int OK = 100;
	static final int FAIL = 101;
	static final int NO_LOGIN = 102;

	// order states
	static final int UNPAID = 0;
	static final int PAID = 1;
	static final int COMMENTED = 2;

	// actions that need the uid of a known user
	private static final List<String> NEED_LOGIN = Arrays.asList("pwd", "profile", "addProfile", "addFeedback",
			"upfile", "addComment", "addCollect", "listCollect", "sellerListCollect", "delCollect",
			"addOrd", "payOrd", "payOrdCallback", "calOrd", "listOrd", "viewOrd", "conOrd");

	private final Random mRandom = new Random();

	private JsonObject mData;
	private List<JsonObject> mCates, mProducts, mComments, mUsers;
	private List<JsonObject> mSellers, mMProducts;
	private final Map<Integer, Integer> mSubParent = new HashMap<Integer, Integer>();
	private List<JsonObject> mOrders, mCollects, mFeedback;
	// phone -> last code sent
	private Map<String, String> mCodes;
	// file name -> bytes, served back by GET
	private Map<String, byte[]> mFiles;
	private int mNextUid, mNextOrder, mNextCollect, mNextFile;

	Shop() throws Exception {
		reset();
	}

	/** Re-seeds the whole state from the data file. */
	synchronized void reset() throws Exception {
		try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)) {
			mData = JsonParser.parseReader(r).getAsJsonObject();
		}
		mCates = list(mData.getAsJsonArray("cates"));
		mProducts = list(mData.getAsJsonArray("products"));
		mComments = list(mData.getAsJsonArray("comments"));
		mUsers = list(mData.getAsJsonArray("users"));
		JsonObject m = mData.getAsJsonObject("merchant");
		mSellers = list(m.getAsJsonArray("sellers"));
		mMProducts = list(m.getAsJsonArray("products"));
		mSubParent.clear();
		for (JsonObject c : mCates) {
			for (JsonObject s : list(c.getAsJsonArray("subs"))) {
				mSubParent.put(i(s, "id"), i(c, "id"));
			}
		}
		mOrders = new ArrayList<JsonObject>();
		mCollects = new ArrayList<JsonObject>();
		mFeedback = new ArrayList<JsonObject>();
		mCodes = new HashMap<String, String>();
		mFiles = new HashMap<String, byte[]>();
		mNextUid = 20001;
		mNextOrder = 1;
		mNextCollect = 1;
		mNextFile = 1;
		putUpdateFile();
		// the contact page the contact action links to
		JsonObject c = mData.getAsJsonObject("contact");
		String web = s(c, "weburl");
		mFiles.put(web.substring(web.lastIndexOf('/') + 1), ("<html><body><p>电话：" + s(c, "tel") + "</p><p>邮箱：" + s(c, "email")
				+ "</p><p>地址：" + s(c, "addr") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** The update package the version check links to. */
	private void putUpdateFile() {
		String lnk = s(mData.getAsJsonObject("version"), "lnk");
		mFiles.put(lnk.substring(lnk.lastIndexOf('/') + 1),
				("Stand-in update package, version " + i(mData.getAsJsonObject("version"), "ver")).getBytes(StandardCharsets.UTF_8));
	}

	synchronized void setVersion(int ver) {
		mData.getAsJsonObject("version").addProperty("ver", ver);
		putUpdateFile();
	}

	synchronized List<String> feedback(String uid) {
		List<String> list = new ArrayList<String>();
		for (JsonObject f : mFeedback) {
			if (s(f, "uid").equals(uid)) {
				list.add(s(f, "con"));
			}
		}
		return list;
	}

	synchronized String smsCode(String phone) {
		return mCodes.get(phone);
	}

	synchronized void setAdFlag(String ad, boolean on) {
		mData.getAsJsonObject(ad).addProperty("openFlag", on ? 1 : 0);
	}

	synchronized byte[] file(String name) {
		return mFiles.get(name);
	}

	/** Runs one action; p holds the query (and multipart text) parameters. */
	synchronized JsonObject handle(String servlet, String action, Map<String, String> p, byte[] upload) {
		JsonObject u = user(p);
		if (u == null && NEED_LOGIN.contains(action)) {
			return fail(NO_LOGIN, "请先登录");
		}
		if ("smsApp".equals(servlet) && "sendCode".equals(action)) {
			return sendCode(p);
		}
		if ("loginThreeApp".equals(servlet) && "login".equals(action)) {
			return thirdLogin(p);
		}
		if ("upData".equals(servlet) && "upfile".equals(action)) {
			return upfile(p, upload);
		}
		if ("loginApp".equals(servlet)) {
			switch (String.valueOf(action)) {
			case "login": return login(p);
			case "reg": return reg(p);
			case "rePwd": return rePwd(p);
			case "pwd": return pwd(p, u);
			case "bindTele": return bindTele(p);
			case "logout": return ok("已退出登录");
			}
		}
		if ("reqData".equals(servlet)) {
			switch (String.valueOf(action)) {
			case "listFocusAd": return items(ok("成功"), mData.getAsJsonArray("focusAds"));
			case "launchAd": return launchAd("launchAd");
			case "launchHomeAd": return launchAd("homeAd");
			case "listCate": return listCate(p);
			case "allCate": return allCate();
			case "listPro": return listPro(p);
			case "ordPro": return ordPro(p);
			case "search": return search(p);
			case "viewPro": return viewPro(p, u);
			case "listComment": return listComment(p);
			case "addComment": return addComment(p, u);
			case "addCollect": return addCollect(p, u);
			case "listCollect": return listCollect(p, u);
			case "sellerListCollect": return sellerListCollect(p, u);
			case "delCollect": return delCollect(p, u);
			case "addOrd": return addOrd(p, u);
			case "payOrd": return payOrd(p, u);
			case "payOrdCallback": return payOrdCallback(p, u);
			case "calOrd": return calOrd(p, u);
			case "listOrd": return listOrd(p, u);
			case "viewOrd": return viewOrd(p, u);
			case "conOrd": return conOrd(p, u);
			case "profile": return profile(p, u);
			case "addProfile": return addProfile(p, u);
			case "addFeedback": return addFeedback(p, u);
			case "contact": return data(ok("成功"), mData.getAsJsonObject("contact").deepCopy());
			case "version": return version(p);
			case "sellerMainFocus": return items(ok("成功"), mData.getAsJsonObject("merchant").getAsJsonArray("focus"));
			case "sellerCate": return sellerCate();
			case "sellerCateFocus": return sellerCateFocus(p);
			case "sellerList": return sellerList(p);
			case "sellerInfo": return sellerInfo(p);
			case "sellerProductInfo": return sellerProductInfo(p, u);
			case "sellerProductSearch": return sellerProductSearch(p);
			}
		}
		return fail(FAIL, "未知的请求：" + servlet + "?action=" + action);
	}

	// ---- users ----

	private JsonObject sendCode(Map<String, String> p) {
		String phone = p.get("un");
		if (phone == null || phone.isEmpty()) {
			return fail(FAIL, "请输入手机号码");
		}
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mCodes.put(phone, code);
		// no SMS gateway here: the code goes to the log
		System.out.println("[stub sms] code for " + phone + ": " + code);
		if (!"1".equals(p.get("type")) && userByPhone(phone) == null) {
			// password recovery and quick buy: the account behind the phone, made if new
			newUser(phone, String.format("%06d", mRandom.nextInt(1000000))).addProperty("telephone", phone);
		}
		return ok("验证码已发送");
	}

	/** True if code is the last one sent to the phone; a code is good for one use. */
	private boolean takeCode(String phone, String code) {
		if (phone == null || code == null || !code.equals(mCodes.get(phone))) {
			return false;
		}
		mCodes.remove(phone);
		return true;
	}

	private JsonObject login(Map<String, String> p) {
		JsonObject u = userByPhone(p.get("un"));
		if (p.containsKey("mcode")) {
			// quick buy: the code sent to the phone stands for the password
			return u == null || !takeCode(p.get("un"), p.get("mcode")) ? fail(FAIL, "验证码不正确") : data(ok("登录成功"), account(u));
		}
		if (u == null || !s(u, "pwd").equals(p.get("pwd"))) {
			return fail(FAIL, "用户名或密码错误");
		}
		return data(ok("登录成功"), account(u));
	}

	private JsonObject thirdLogin(Map<String, String> p) {
		String openid = p.get("uid");
		String type = p.get("loginType");
		if (openid == null || type == null) {
			return fail(FAIL, "第三方登录信息不完整");
		}
		JsonObject u = null;
		for (JsonObject x : mUsers) {
			if (openid.equals(s(x, "openid")) && type.equals(s(x, "loginType"))) {
				u = x;
			}
		}
		if (u == null) {
			u = newUser(("1".equals(type) ? "qq" : "wb") + (100000000 + mUsers.size()),
					String.format("%06d", mRandom.nextInt(1000000)));
			u.addProperty("openid", openid);
			u.addProperty("loginType", type);
			u.addProperty("unm", p.get("nickname") == null ? "" : p.get("nickname"));
		}
		return data(ok("登录成功"), account(u));
	}

	private JsonObject reg(Map<String, String> p) {
		String phone = p.get("un");
		if (!takeCode(phone, p.get("mcode"))) {
			return fail(FAIL, "验证码不正确");
		}
		if (userByPhone(phone) != null) {
			return fail(FAIL, "该手机号已注册");
		}
		if (p.get("pwd") == null || p.get("pwd").isEmpty()) {
			return fail(FAIL, "请输入密码");
		}
		newUser(phone, p.get("pwd")).addProperty("telephone", phone);
		return ok("注册成功");
	}

	private JsonObject rePwd(Map<String, String> p) {
		JsonObject u = userByPhone(p.get("un"));
		if (u == null) {
			return fail(FAIL, "该手机号未注册");
		}
		if (p.get("pwd") == null || p.get("pwd").isEmpty()) {
			return fail(FAIL, "请输入新密码");
		}
		if (!takeCode(p.get("un"), p.get("mcode"))) {
			return fail(FAIL, "验证码不正确");
		}
		u.addProperty("pwd", p.get("pwd"));
		return ok("密码已重置，请登录");
	}

	private JsonObject pwd(Map<String, String> p, JsonObject u) {
		// the app sends the new password in both fields
		if (p.get("repwd") == null || p.get("repwd").isEmpty()) {
			return fail(FAIL, "请输入新密码");
		}
		u.addProperty("pwd", p.get("repwd"));
		return ok("密码修改成功");
	}

	private JsonObject bindTele(Map<String, String> p) {
		JsonObject u = null;
		for (JsonObject x : mUsers) {
			if (s(x, "un").equals(p.get("un"))) {
				u = x;
			}
		}
		if (u == null) {
			return fail(NO_LOGIN, "请先登录");
		}
		String tel = p.get("telephone");
		if (!takeCode(tel, p.get("mcode"))) {
			return fail(FAIL, "验证码不正确");
		}
		u.addProperty("telephone", tel);
		// read at the top level by the app
		JsonObject res = ok("绑定成功");
		for (Map.Entry<String, JsonElement> e : account(u).entrySet()) {
			res.add(e.getKey(), e.getValue());
		}
		return res;
	}

	private JsonObject profile(Map<String, String> p, JsonObject u) {
		JsonObject d = new JsonObject();
		d.addProperty("uid", s(u, "uid"));
		d.addProperty("un", s(u, "un"));
		d.addProperty("unm", s(u, "unm") == null ? "" : s(u, "unm"));
		return data(ok("成功"), d);
	}

	private JsonObject addProfile(Map<String, String> p, JsonObject u) {
		if (p.get("unm") == null || p.get("unm").trim().isEmpty()) {
			return fail(FAIL, "请输入昵称");
		}
		u.addProperty("unm", p.get("unm"));
		return ok("修改成功");
	}

	private JsonObject addFeedback(Map<String, String> p, JsonObject u) {
		if (p.get("con") == null || p.get("con").trim().isEmpty()) {
			return fail(FAIL, "请输入反馈内容");
		}
		JsonObject f = new JsonObject();
		f.addProperty("uid", s(u, "uid"));
		f.addProperty("con", p.get("con"));
		f.addProperty("dt", now("yyyy-MM-dd HH:mm:ss"));
		mFeedback.add(f);
		return ok("感谢您的反馈");
	}

	private JsonObject upfile(Map<String, String> p, byte[] upload) {
		if (upload == null || upload.length == 0) {
			return fail(FAIL, "没有收到图片");
		}
		String name = "u" + (mNextFile++) + ".jpg";
		mFiles.put(name, upload);
		JsonObject res = ok("上传成功");
		// the app shows it as http://images.example/store/ + path
		res.addProperty("path", "upload/" + name);
		res.addProperty("url", "http://images.example/store/upload/" + name);
		return res;
	}

	// ---- categories and products ----

	private JsonObject listCate(Map<String, String> p) {
		String type = p.get("type");
		JsonArray items = new JsonArray();
		if ("3".equals(type)) {
			JsonObject c = find(mCates, "id", intOf(p.get("id"), 0));
			for (JsonObject s : c == null ? new ArrayList<JsonObject>() : list(c.getAsJsonArray("subs"))) {
				int n = productsOfSub(i(s, "id")).size();
				JsonObject o = s.deepCopy();
				o.addProperty("tnum", n);
				o.addProperty("count", n);
				items.add(o);
			}
			return items(ok("成功"), items);
		}
		for (JsonObject c : mCates) {
			if ("1".equals(type) || i(c, "type") != 1) {
				JsonObject o = c.deepCopy();
				o.remove("subs");
				int n = productsOfCate(i(c, "id")).size();
				o.addProperty("tnum", n);
				o.addProperty("count", n);
				items.add(o);
			}
		}
		JsonObject res = items(ok("成功"), items);
		if ("1".equals(type)) {
			res.getAsJsonObject("data").add("adItems", mData.getAsJsonArray("ads").deepCopy());
		} else {
			res.getAsJsonObject("data").addProperty("num", mProducts.size());
		}
		return res;
	}

	private JsonObject allCate() {
		JsonArray parents = new JsonArray();
		for (JsonObject c : mCates) {
			if (i(c, "type") != 1) {
				JsonObject o = new JsonObject();
				o.addProperty("id", i(c, "id"));
				o.addProperty("ti", s(c, "ti"));
				o.add("typeItem", c.getAsJsonArray("subs").deepCopy());
				parents.add(o);
			}
		}
		return data(ok("成功"), obj("parentItem", parents));
	}

	private JsonObject listPro(Map<String, String> p) {
		List<JsonObject> list = new ArrayList<JsonObject>(mProducts);
		if ("4".equals(p.get("type"))) {
			// hot sale: best sellers first
			sort(list, 4);
		}
		return proPage(list, p, PAGE_SIZE);
	}

	private JsonObject ordPro(Map<String, String> p) {
		List<JsonObject> list;
		String type = p.get("type");
		if ("1".equals(type)) {
			list = productsOfCate(intOf(p.get("id"), 0));
		} else if ("2".equals(type)) {
			list = productsOfSub(intOf(p.get("id"), 0));
		} else {
			list = new ArrayList<JsonObject>(mProducts);
		}
		sort(list, intOf(p.get("ord"), 1));
		return proPage(list, p, PAGE_SIZE);
	}

	private JsonObject search(Map<String, String> p) {
		String con = p.get("con") == null ? "" : p.get("con").trim();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject x : mProducts) {
			if (s(x, "ti").contains(con)) {
				list.add(x);
			}
		}
		return proPage(list, p, PAGE_SIZE);
	}

	private JsonObject viewPro(Map<String, String> p, JsonObject u) {
		JsonObject x = product(intOf(p.get("id"), 0));
		if (x == null) {
			return fail(FAIL, "商品不存在");
		}
		JsonObject d = proItem(x);
		JsonObject more = mData.getAsJsonObject("proDetail");
		for (Map.Entry<String, JsonElement> e : more.entrySet()) {
			d.add(e.getKey(), e.getValue());
		}
		d.addProperty("lnk", "http://www.example/pro/" + i(x, "id") + ".html");
		d.addProperty("weburl", "http://www.example/pro/" + i(x, "id") + "/detail.html");
		d.addProperty("scsta", u != null && collect(s(u, "uid"), i(x, "id")) != null ? 1 : 0);
		List<JsonObject> cs = commentsOf(i(x, "id"));
		d.addProperty("score", score(cs));
		d.addProperty("pjper", cs.size());
		return data(ok("成功"), d);
	}

	private JsonObject listComment(Map<String, String> p) {
		List<JsonObject> cs = commentsOf(intOf(p.get("id"), 0));
		int size = "1".equals(p.get("type")) ? PREVIEW_SIZE : PAGE_SIZE;
		JsonArray items = new JsonArray();
		for (JsonObject c : page(cs, intOf(p.get("pgnm"), 1), size)) {
			JsonObject o = c.deepCopy();
			o.remove("pid");
			o.remove("imgurl");
			items.add(o);
		}
		return tnum(items(ok("成功"), items), cs.size());
	}

	private JsonObject addComment(Map<String, String> p, JsonObject u) {
		// the app sends the product id as id and the order id as inid
		JsonObject o = order(u, intOf(p.get("inid"), 0));
		if (o == null || i(o, "state") != PAID) {
			return fail(FAIL, "该订单不能评价");
		}
		if (p.get("con") == null || p.get("con").trim().isEmpty()) {
			return fail(FAIL, "请输入评价内容");
		}
		JsonObject c = new JsonObject();
		c.addProperty("pid", i(o, "inid"));
		String unm = s(u, "unm");
		c.addProperty("unm", unm == null || unm.isEmpty() ? mask(s(u, "un")) : unm);
		c.addProperty("con", p.get("con"));
		c.addProperty("dt", now("yyyy-MM-dd"));
		c.addProperty("star", Math.round(Float.parseFloat(p.get("star") == null ? "5" : p.get("star"))));
		c.addProperty("imgurl", p.get("imgurl") == null ? "" : p.get("imgurl"));
		mComments.add(c);
		o.addProperty("state", COMMENTED);
		return ok("评价成功");
	}

	// ---- favourites (products and merchant products share one id space) ----

	private JsonObject addCollect(Map<String, String> p, JsonObject u) {
		int id = intOf(p.get("id"), 0);
		if (product(id) == null && mProduct(id) == null) {
			return fail(FAIL, "商品不存在");
		}
		if (collect(s(u, "uid"), id) != null) {
			return fail(FAIL, "您已经收藏过了");
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", mNextCollect++);
		c.addProperty("uid", s(u, "uid"));
		c.addProperty("pid", id);
		mCollects.add(c);
		return ok("收藏成功");
	}

	private JsonObject listCollect(Map<String, String> p, JsonObject u) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject c : mCollects) {
			if (s(c, "uid").equals(s(u, "uid")) && product(i(c, "pid")) != null) {
				mine.add(c);
			}
		}
		JsonArray items = new JsonArray();
		for (JsonObject c : page(mine, intOf(p.get("pgnm"), 1), PAGE_SIZE)) {
			JsonObject o = proItem(product(i(c, "pid")));
			o.addProperty("inid", i(c, "pid"));
			o.addProperty("id", i(c, "id"));
			o.remove("dpri");
			items.add(o);
		}
		return tnum(items(ok("成功"), items), mine.size());
	}

	private JsonObject sellerListCollect(Map<String, String> p, JsonObject u) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject c : mCollects) {
			if (s(c, "uid").equals(s(u, "uid")) && mProduct(i(c, "pid")) != null) {
				mine.add(c);
			}
		}
		JsonArray items = new JsonArray();
		for (JsonObject c : page(mine, intOf(p.get("pgnm"), 1), PAGE_SIZE)) {
			JsonObject mp = mProduct(i(c, "pid"));
			JsonObject o = mProItem(mp);
			o.addProperty("collectId", i(c, "id"));
			o.addProperty("name", s(seller(i(mp, "sellerId")), "sellerName"));
			items.add(o);
		}
		JsonObject res = items(ok("成功"), items);
		res.getAsJsonObject("data").addProperty("totalNum", mine.size());
		return res;
	}

	private JsonObject delCollect(Map<String, String> p, JsonObject u) {
		int id = intOf(p.get("id"), 0);
		for (JsonObject c : mCollects) {
			if (i(c, "id") == id && s(c, "uid").equals(s(u, "uid"))) {
				mCollects.remove(c);
				return ok("已取消收藏");
			}
		}
		return fail(FAIL, "收藏不存在");
	}

	// ---- orders: unpaid -> paid -> commented ----

	private JsonObject addOrd(Map<String, String> p, JsonObject u) {
		JsonObject x = product(intOf(p.get("id"), 0));
		if (x == null) {
			return fail(FAIL, "商品不存在");
		}
		int num = intOf(p.get("num"), 0);
		if (num < 1) {
			return fail(FAIL, "购买数量不正确");
		}
		JsonObject o = new JsonObject();
		int id = mNextOrder++;
		o.addProperty("id", id);
		o.addProperty("uid", s(u, "uid"));
		o.addProperty("inid", i(x, "id"));
		o.addProperty("num", num);
		BigDecimal zpri = x.get("fpri").getAsBigDecimal().multiply(new BigDecimal(num));
		o.addProperty("zpri", new BigDecimal(zpri.stripTrailingZeros().toPlainString()));
		o.addProperty("state", UNPAID);
		o.addProperty("numb", now("yyyyMMddHHmmss") + String.format("%04d", id));
		o.addProperty("jt", now("yyyy-MM-dd HH:mm:ss"));
		o.add("myj", new JsonArray());
		mOrders.add(o);
		JsonObject res = ok("下单成功");
		res.addProperty("id", id);
		return res;
	}

	private JsonObject payOrd(Map<String, String> p, JsonObject u) {
		JsonObject o = order(u, intOf(p.get("id"), 0));
		if (o == null || i(o, "state") != UNPAID) {
			return fail(FAIL, "该订单不能支付");
		}
		return data(ok("请完成支付"), mData.getAsJsonObject("alipay").deepCopy());
	}

	private JsonObject payOrdCallback(Map<String, String> p, JsonObject u) {
		JsonObject o = order(u, intOf(p.get("id"), 0));
		if (o == null || i(o, "state") != UNPAID) {
			return fail(FAIL, "该订单不能支付");
		}
		if (!"1".equals(p.get("stat"))) {
			return ok("支付未完成");
		}
		o.addProperty("state", PAID);
		// one coupon a unit bought, unused (sta 0)
		for (int k = 0; k < i(o, "num"); k++) {
			JsonObject c = new JsonObject();
			c.addProperty("con", String.format("%04d%06d", i(o, "id"), mRandom.nextInt(1000000)));
			c.addProperty("sta", 0);
			o.getAsJsonArray("myj").add(c);
		}
		JsonObject x = product(i(o, "inid"));
		x.addProperty("num", i(x, "num") + i(o, "num"));
		return ok("支付成功");
	}

	private JsonObject calOrd(Map<String, String> p, JsonObject u) {
		JsonObject o = order(u, intOf(p.get("id"), 0));
		if (o == null || i(o, "state") != UNPAID) {
			return fail(FAIL, "该订单不能取消");
		}
		mOrders.remove(o);
		return ok("订单已取消");
	}

	private JsonObject listOrd(Map<String, String> p, JsonObject u) {
		String type = p.get("type");
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (int k = mOrders.size() - 1; k >= 0; k--) {
			JsonObject o = mOrders.get(k);
			int st = i(o, "state");
			if (s(o, "uid").equals(s(u, "uid")) && ("1".equals(type)
					|| "2".equals(type) && st == UNPAID
					|| ("3".equals(type) || "4".equals(type)) && st == PAID)) {
				mine.add(o);
			}
		}
		JsonArray items = new JsonArray();
		for (JsonObject o : page(mine, intOf(p.get("pgnm"), 1), PAGE_SIZE)) {
			JsonObject x = product(i(o, "inid"));
			JsonObject b = new JsonObject();
			b.addProperty("id", i(o, "id"));
			b.addProperty("inid", i(x, "id"));
			b.addProperty("ti", s(x, "ti"));
			b.add("fpri", x.get("fpri"));
			b.addProperty("num", i(o, "num"));
			b.addProperty("dt", s(mData.getAsJsonObject("proDetail"), "dt"));
			b.addProperty("img", s(x, "img"));
			b.addProperty("sta", i(x, "sta"));
			if (i(o, "state") != UNPAID) {
				b.add("myj", o.get("myj").deepCopy());
			}
			b.addProperty("score", score(commentsOf(i(x, "id"))));
			items.add(b);
		}
		return tnum(items(ok("成功"), items), mine.size());
	}

	private JsonObject viewOrd(Map<String, String> p, JsonObject u) {
		JsonObject o = order(u, intOf(p.get("id"), 0));
		if (o == null) {
			return fail(FAIL, "订单不存在");
		}
		JsonObject d = new JsonObject();
		d.addProperty("numb", s(o, "numb"));
		d.addProperty("jt", s(o, "jt"));
		d.addProperty("num", i(o, "num"));
		d.add("zpri", o.get("zpri"));
		if (i(o, "state") != UNPAID) {
			d.add("myj", o.get("myj").deepCopy());
		}
		return data(ok("成功"), d);
	}

	private JsonObject conOrd(Map<String, String> p, JsonObject u) {
		int unpaid = 0, paid = 0;
		for (JsonObject o : mOrders) {
			if (s(o, "uid").equals(s(u, "uid"))) {
				if (i(o, "state") == UNPAID) {
					unpaid++;
				} else if (i(o, "state") == PAID) {
					paid++;
				}
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("dfknum", unpaid);
		d.addProperty("dsynum", paid);
		d.addProperty("dpjnum", paid);
		return data(ok("成功"), d);
	}

	// ---- launch ads, version ----

	private JsonObject launchAd(String ad) {
		JsonObject a = mData.getAsJsonObject(ad);
		JsonObject d = new JsonObject();
		d.addProperty("openFlag", i(a, "openFlag"));
		if (i(a, "openFlag") == 1) {
			d = a.deepCopy();
		}
		return data(ok("成功"), d);
	}

	private JsonObject version(Map<String, String> p) {
		JsonObject v = mData.getAsJsonObject("version");
		float ver = p.get("ver") == null ? 0 : Float.parseFloat(p.get("ver"));
		JsonObject res = ok(ver >= v.get("ver").getAsFloat() ? "已是最新版本" : "发现新版本");
		res.add("ver", v.get("ver"));
		res.add("lnk", v.get("lnk"));
		return res;
	}

	// ---- merchants ----

	private JsonObject sellerCate() {
		JsonArray items = new JsonArray();
		for (JsonElement e : mData.getAsJsonObject("merchant").getAsJsonArray("cates")) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			o.remove("focus");
			items.add(o);
		}
		return items(ok("成功"), items);
	}

	private JsonObject sellerCateFocus(Map<String, String> p) {
		int id = intOf(p.get("cateId"), 0);
		for (JsonElement e : mData.getAsJsonObject("merchant").getAsJsonArray("cates")) {
			if (i(e.getAsJsonObject(), "cateId") == id) {
				return items(ok("成功"), e.getAsJsonObject().getAsJsonArray("focus"));
			}
		}
		return fail(FAIL, "分类不存在");
	}

	private JsonObject sellerList(Map<String, String> p) {
		int id = intOf(p.get("cateId"), 0);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject s : mSellers) {
			if (i(s, "cateId") == id) {
				list.add(s);
			}
		}
		JsonArray items = new JsonArray();
		for (JsonObject s : page(list, intOf(p.get("pgnm"), 1), PAGE_SIZE)) {
			items.add(s.deepCopy());
		}
		JsonObject res = items(ok("成功"), items);
		res.getAsJsonObject("data").addProperty("totalNum", list.size());
		return res;
	}

	private JsonObject sellerInfo(Map<String, String> p) {
		JsonObject s = seller(intOf(p.get("sellerId"), 0));
		if (s == null) {
			return fail(FAIL, "商家不存在");
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject mp : mMProducts) {
			if (i(mp, "sellerId") == i(s, "sellerId")) {
				list.add(mp);
			}
		}
		JsonObject obj = new JsonObject();
		for (String k : new String[] { "sellerName", "sellerPhone", "sellerAddr", "imgAdUrl", "logoUrl" }) {
			obj.add(k, s.get(k));
		}
		obj.addProperty("productCount", list.size());
		JsonObject res = mProPage(list, p);
		res.getAsJsonObject("data").add("obj", obj);
		return res;
	}

	private JsonObject sellerProductInfo(Map<String, String> p, JsonObject u) {
		JsonObject mp = mProduct(intOf(p.get("productId"), 0));
		if (mp == null) {
			return fail(FAIL, "商品不存在");
		}
		JsonObject obj = mp.deepCopy();
		obj.remove("imgs");
		obj.addProperty("isCollect", u != null && collect(s(u, "uid"), i(mp, "productId")) != null ? 1 : 0);
		JsonArray imgs = new JsonArray();
		for (JsonElement e : mp.getAsJsonArray("imgs")) {
			imgs.add(obj("imgUrl", e));
		}
		JsonObject res = items(ok("成功"), imgs);
		res.getAsJsonObject("data").add("obj", obj);
		return res;
	}

	private JsonObject sellerProductSearch(Map<String, String> p) {
		String key = p.get("keyword") == null ? "" : p.get("keyword").trim();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject mp : mMProducts) {
			if (s(mp, "title").contains(key)) {
				list.add(mp);
			}
		}
		return mProPage(list, p);
	}

	// ---- helpers ----

	private JsonObject proPage(List<JsonObject> list, Map<String, String> p, int size) {
		JsonArray items = new JsonArray();
		for (JsonObject x : page(list, intOf(p.get("pgnm"), 1), size)) {
			items.add(proItem(x));
		}
		return tnum(items(ok("成功"), items), list.size());
	}

	private JsonObject mProPage(List<JsonObject> list, Map<String, String> p) {
		JsonArray items = new JsonArray();
		for (JsonObject mp : page(list, intOf(p.get("pgnm"), 1), PAGE_SIZE)) {
			items.add(mProItem(mp));
		}
		JsonObject res = items(ok("成功"), items);
		res.getAsJsonObject("data").addProperty("totalNum", list.size());
		return res;
	}

	private static JsonObject proItem(JsonObject x) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "ti", "con", "fpri", "pri", "num", "img", "sta" }) {
			o.add(k, x.get(k));
		}
		o.add("dpri", x.get("fpri"));
		return o;
	}

	private static JsonObject mProItem(JsonObject mp) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "productId", "title", "summary", "price", "imgUrl" }) {
			o.add(k, mp.get(k));
		}
		return o;
	}

	/** ord: 1 default, 2 price ascending, 3 price descending, 4 sales, 5 newest. */
	private static void sort(List<JsonObject> list, int ord) {
		Comparator<JsonObject> c;
		switch (ord) {
		case 2: c = Comparator.comparing((JsonObject x) -> x.get("fpri").getAsBigDecimal()); break;
		case 3: c = Comparator.comparing((JsonObject x) -> x.get("fpri").getAsBigDecimal()).reversed(); break;
		case 4: c = Comparator.comparingInt((JsonObject x) -> i(x, "num")).reversed(); break;
		case 5: c = Comparator.comparing((JsonObject x) -> s(x, "pt")).reversed(); break;
		default: c = Comparator.comparingInt((JsonObject x) -> i(x, "id"));
		}
		list.sort(c.thenComparingInt(x -> i(x, "id")));
	}

	private static <T> List<T> page(List<T> list, int pgnm, int size) {
		int from = Math.min(Math.max(pgnm - 1, 0) * size, list.size());
		return list.subList(from, Math.min(from + size, list.size()));
	}

	private List<JsonObject> productsOfSub(int sub) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject x : mProducts) {
			if (i(x, "sub") == sub) {
				list.add(x);
			}
		}
		return list;
	}

	private List<JsonObject> productsOfCate(int cate) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject x : mProducts) {
			if (Integer.valueOf(cate).equals(mSubParent.get(i(x, "sub")))) {
				list.add(x);
			}
		}
		return list;
	}

	/** Newest first. */
	private List<JsonObject> commentsOf(int pid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int k = mComments.size() - 1; k >= 0; k--) {
			if (i(mComments.get(k), "pid") == pid) {
				list.add(mComments.get(k));
			}
		}
		return list;
	}

	/** Average star, rounded to a whole number. */
	private static int score(List<JsonObject> cs) {
		int sum = 0;
		for (JsonObject c : cs) {
			sum += i(c, "star");
		}
		return cs.isEmpty() ? 0 : Math.round((float) sum / cs.size());
	}

	private JsonObject product(int id) {
		return find(mProducts, "id", id);
	}

	private JsonObject mProduct(int id) {
		return find(mMProducts, "productId", id);
	}

	private JsonObject seller(int id) {
		return find(mSellers, "sellerId", id);
	}

	private JsonObject order(JsonObject u, int id) {
		JsonObject o = find(mOrders, "id", id);
		return o != null && s(o, "uid").equals(s(u, "uid")) ? o : null;
	}

	private JsonObject collect(String uid, int pid) {
		for (JsonObject c : mCollects) {
			if (s(c, "uid").equals(uid) && i(c, "pid") == pid) {
				return c;
			}
		}
		return null;
	}

	private static JsonObject find(List<JsonObject> list, String key, int id) {
		for (JsonObject x : list) {
			if (i(x, key) == id) {
				return x;
			}
		}
		return null;
	}

	/** The logged-in user named by the uid parameter, or null. */
	private JsonObject user(Map<String, String> p) {
		String uid = p.get("uid");
		for (JsonObject u : mUsers) {
			if (s(u, "uid").equals(uid)) {
				return u;
			}
		}
		return null;
	}

	/** The account whose name or bound phone is the given one, the name first. */
	private JsonObject userByPhone(String phone) {
		JsonObject bound = null;
		for (JsonObject u : mUsers) {
			if (s(u, "un").equals(phone)) {
				return u;
			}
			if (phone != null && phone.equals(s(u, "telephone")) && bound == null) {
				bound = u;
			}
		}
		return bound;
	}

	private JsonObject newUser(String un, String pwd) {
		JsonObject u = new JsonObject();
		u.addProperty("uid", String.valueOf(mNextUid++));
		u.addProperty("un", un);
		u.addProperty("pwd", pwd);
		u.addProperty("unm", "");
		mUsers.add(u);
		return u;
	}

	private static JsonObject account(JsonObject u) {
		JsonObject d = new JsonObject();
		d.addProperty("uid", s(u, "uid"));
		d.addProperty("un", s(u, "un"));
		d.addProperty("pwd", s(u, "pwd"));
		if (u.has("telephone")) {
			d.addProperty("telephone", s(u, "telephone"));
		}
		return d;
	}

	private static String mask(String un) {
		return un.length() > 7 ? un.substring(0, 3) + "****" + un.substring(7) : un;
	}

	private static String now(String fmt) {
		return new SimpleDateFormat(fmt).format(new Date());
	}

	static JsonObject ok(String msg) {
		JsonObject res = new JsonObject();
		res.addProperty("code", OK);
		res.addProperty("msg", msg);
		res.add("data", new JsonObject());
		return res;
	}

	/** Error answers carry tnum too, since list callers read it before the code check. */
	static JsonObject fail(int code, String msg) {
		JsonObject res = new JsonObject();
		res.addProperty("code", code);
		res.addProperty("msg", msg);
		res.addProperty("tnum", 0);
		res.add("data", new JsonObject());
		return res;
	}

	private static JsonObject data(JsonObject res, JsonObject d) {
		res.add("data", d);
		return res;
	}

	private static JsonObject items(JsonObject res, JsonArray items) {
		return data(res, obj("items", items.deepCopy()));
	}

	private static JsonObject tnum(JsonObject res, int tnum) {
		res.addProperty("tnum", tnum);
		return res;
	}

	private static JsonObject obj(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	private static List<JsonObject> list(JsonArray a) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static int i(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}

	/** The string value, or null if absent. */
	private static String s(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : null;
	}

	private static int intOf(String v, int def) {
		return v == null || v.isEmpty() ? def : Integer.parseInt(v);
	}
}
