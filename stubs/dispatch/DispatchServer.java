// Stand-in for the taxi dispatch centre's server, which the passenger app talks to (HTTP here, XMPP pushes
// through XmppPusher). Listens on 127.0.0.1 and keeps its state in memory (State).
// Start: java -cp target/classes:<class path> dispatch.DispatchServer [port]   (port default 18089)
// Tests: DispatchServer.start(port) once per JVM (returns null if the port is already served, e.g. by the copy
// of another class loader).
// Routes on the raw path: /api/taxi_passenger/<name>.faces|.jsp|.html|.apk?..., /api&module=M&action=A&...,
// /api__from=android&module=..., POST /api with module/action fields, /api/service/updateMsgReceiveSuccess.jsp,
// /api/photo/<passengerId>.<type>, /api/icon/..., /api/voice/... (uploads), /api/confirmGetOn,
// /api/cancelReservationOrder. App requests always get 200 with a word or JSON in the body.
// Drivers are played by a person or a test:
//   GET /driver?step=accept&orderId=N[&driverId=D]  a driver takes the order: the given one, else the first free
//                                                   one it was pushed to, else the nearest free one (status 4)
//   GET /driver?step=arrive&orderId=N               the driver is at the start (status stays 4)
//   GET /driver?step=geton&orderId=N                the passenger is on board (status 3)
//   GET /driver?step=fare&orderId=N[&fee=F][&cash=1] trip over, fare set (status 1; payType C with cash=1, else M;
//                                                   no fee: from the trip's distance and minutes by car type)
//   GET /driver?step=finish&orderId=N               the fare is paid (payTime set)
//   GET /driver?step=cancel&orderId=N               the driver cancels (status 2)
// Each answers the order's JSON (as orderDetail.faces gives it), or 400 with the reason, and sends the push
// accept_order, driver_go_to_get_passenger, driver_confirm_get_on, pay_order or driver_cancel_order.
// GET /sms?phone=P gives the last code "sent" to P (also printed as "SMS to P: code").
// System properties: stub.location "lat,lng" (where the drivers wait; default 39.915,116.404), dispatch.push=false
// (no XMPP), dispatch.appVersion / dispatch.appNotes (the latest app version and its notes; "1.0" / a line),
// dispatch.xmpp.host / dispatch.xmpp.port / dispatch.xmpp.domain (127.0.0.1 / 15222 / 127.0.0.1).
// The customer service is passenger 10000000000 (password 123456; XMPP user 10000000000p).
// Result codes of its own, where the app only knows the success code: SM0010 wrong SMS code, US0011 no such phone.
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import dispatch.State.Coupon;
import dispatch.State.Driver;
import dispatch.State.Order;
import dispatch.State.Passenger;
import dispatch.State.Raw;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import static dispatch.State.dbl;
import static dispatch.State.obj;

public class DispatchServer implements HttpHandler {

	static final ThreadFactory DAEMON = r -> {
		Thread t = new Thread(r, "dispatch");
		t.setDaemon(true);
		return t;
	};
	// an empty zip archive, served as the app's package
	static final byte[] APK = { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private static DispatchServer running;
	final State st;
	private final int port;
	private final ExecutorService pushes = Executors.newSingleThreadExecutor(DAEMON);
	private final boolean pushOn = !"false".equals(System.getProperty("dispatch.push"));
	private XmppPusher pusher;

	static class Fail extends RuntimeException {
		Fail(String m) {
			super(m);
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		if (start(port) == null) {
			System.err.println("port " + port + " is taken");
			System.exit(1);
		}
		System.out.println("dispatch server on http://127.0.0.1:" + port + "/api");
	}

	public static synchronized DispatchServer start(int port) {
		if (running == null) {
			try {
				running = new DispatchServer(port);
			} catch (BindException e) {
				return null;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	/** Takes the legacy socket line down (false) or brings it up again (true). */
	public static synchronized void line(boolean up) {
		if (!up)
			LineServer.stop();
		else if (running != null)
			LineServer.start(running, running.port);
	}

	private DispatchServer(int port) throws IOException {
		String[] at = System.getProperty("stub.location", "39.915,116.404").split(",");
		this.port = port;
		st = new State(Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newFixedThreadPool(8, DAEMON));
		server.start();
		register(st.byPhone.get(State.DEMO_PHONE));
		register(st.byPhone.get(State.SERVICE_PHONE));
		LineServer.start(this, port);
	}

	private void later(Runnable r) {
		if (!pushOn) return;
		pushes.execute(() -> {
			if (pusher == null)
				pusher = new XmppPusher(System.getProperty("dispatch.xmpp.host", "127.0.0.1"),
						Integer.parseInt(System.getProperty("dispatch.xmpp.port", "15222")),
						System.getProperty("dispatch.xmpp.domain", "127.0.0.1"));
			r.run();
		});
	}

	/** Creates the passenger's XMPP account: user <phone>p with the password the app logs in with. */
	void register(Passenger p) {
		String user = p.phone + "p", password = p.password;
		later(() -> pusher.register(user, password));
	}

	void push(Order o, String key) {
		String user = o.passenger.phone + "p", json = o.json();
		later(() -> pusher.push(user, key, json));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object r;
		try {
			URI u = ex.getRequestURI();
			String path = u.getRawPath();
			Map<String, String> p = new HashMap<>();
			if (path.startsWith("/api&") || path.startsWith("/api__from=")) {
				form(p, path.substring(4));
				path = "/api";
			}
			form(p, u.getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) form(p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			synchronized (st) {
				r = route(path, p);
			}
			if (r == null) {
				code = 404;
				r = "not found";
			}
		} catch (Fail e) {
			code = 400;
			r = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			r = "error";
		}
		byte[] b;
		String type;
		if (r instanceof byte[] a) {
			b = a;
			type = a[0] == (byte) 0x89 ? "image/png" : a[0] == (byte) 0xFF ? "image/jpeg" : a[0] == '#' ? "audio/amr"
					: a[0] == 'P' ? "application/vnd.android.package-archive" : "application/octet-stream";
		} else {
			String s = r.toString();
			b = s.getBytes(StandardCharsets.UTF_8);
			type = (s.startsWith("<") ? "text/html" : s.startsWith("{") || s.startsWith("[") ? "application/json" : "text/plain")
					+ "; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	static void form(Map<String, String> p, String s) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = dec(i < 0 ? kv : kv.substring(0, i));
			if (!k.isEmpty()) p.put(k, i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** A parameter, "" when absent or sent as the text "null" (how the app sends unset fields). */
	static String v(Map<String, String> p, String k) {
		String s = p.get(k);
		return s == null || s.equals("null") ? "" : s;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String result(String r) {
		return obj("Result", r);
	}

	Object route(String path, Map<String, String> p) {
		if (path.startsWith("/api/taxi_passenger/")) return app(path.substring(20), p);
		if (path.startsWith("/api/icon/") || path.startsWith("/api/voice/")) return st.files.get(path.substring(4));
		if (path.startsWith("/api/photo/")) {
			Passenger x = st.byId(path.substring(11).replaceFirst("\\..*", ""));
			return x == null ? null : st.files.get(x.iconPath);
		}
		switch (path) {
		case "/api":
			return module(p.get("module") + "/" + p.get("action"), p);
		case "/api/service/updateMsgReceiveSuccess.jsp":
			st.acks.add(p.get("msgId"));
			return "{}";
		case "/api/confirmGetOn":
			return "ok";
		case "/api/cancelReservationOrder": {
			Passenger x = st.byPhone.get(p.get("phone_num"));
			Order o = st.orders.get(num(v(p, "reservation_order_id")));
			if (x == null || o == null || o.passenger != x || !x.id.equals(p.get("passenger_id"))
					|| !(State.same(p.get("password"), x.password) || md5(x.password).equalsIgnoreCase(v(p, "password")))
					|| !o.status.matches("[04]"))
				return "error";
			st.cancel(o, "reservation");
			return "ok";
		}
		case "/driver":
			return driver(p);
		case "/sms":
			return st.sms.getOrDefault(p.get("phone"), "no_data");
		}
		return null;
	}

	/** Path-style requests: /api/taxi_passenger/<name>. */
	Object app(String name, Map<String, String> p) {
		if (name.endsWith(".apk")) return APK;
		switch (name) {
		case "login_android.faces": {
			Passenger x = st.byPhone.get(p.get("phone_num"));
			return x == null ? "passenger_not_exists" : State.same(p.get("password"), x.password) ? x.json() : "password_error";
		}
		case "login_regist.faces": {
			String phone = p.get("phoneNum");
			if (!st.codeOk(phone, p.get("verificationCode"))) return "code_error";
			Passenger x = st.byPhone.get(phone);
			if (x == null) register(x = st.addPassenger(phone, st.token()));
			return x.json();
		}
		case "registe_android.faces": {
			String phone = p.get("phone_num"), pw = v(p, "password");
			if (pw.isEmpty() || !st.codeOk(phone, p.get("verificationCode"))) return "error";
			if (st.byPhone.containsKey(phone)) return "phone_num_exists";
			Passenger x = st.addPassenger(phone, pw);
			register(x);
			return x.json();
		}
		case "send_sms.faces":
			return st.sendSms(p.get("phoneNum")) ? "ok" : "error";
		case "chk_phone_num.faces":
			return v(p, "phone_num").isEmpty() ? "error" : st.byPhone.containsKey(p.get("phone_num")) ? "phone_num_exists" : "ok";
		case "getCarTypeList.faces": {
			List<String> l = new ArrayList<>();
			for (String[] t : st.carTypes)
				l.add(obj("id", t[0], "name", t[1]));
			return State.arr(l);
		}
		case "online_drivers_list_android.faces": {
			List<String> l = new ArrayList<>();
			for (Driver d : st.free(dbl(p.get("latitude")), dbl(p.get("longtitude")), v(p, "carTypeId")))
				l.add(d.json());
			return State.arr(l);
		}
		case "count_price.faces": {
			double m = dbl(p.get("distance")), min = dbl(p.get("useMinute"));
			if (Double.isNaN(m + min)) return "error";
			Passenger x = st.byId(p.get("passengerId"));
			Coupon c = x == null ? null : st.bestCoupon(x);
			return obj("countPrice", st.fare(p.get("carTypeId"), m, min), "couponPrice", c == null ? null : c.money);
		}
		case "query_driver_location.faces":
		case "query_driver_location.jsp": {
			Order o = st.orders.get(num(v(p, "orderId")));
			if (o == null || o.driver == null) return "error";
			st.move(o);
			boolean jsp = name.endsWith("jsp");
			return obj("driver", new Raw(o.driver.json()), "orderStatus", o.status, "distance", jsp ? o.distance + "" : null,
					"price", jsp ? (o.status.equals("1") ? o.price : st.fare(o.carTypeId, o.distance, o.longTime / 60.0)) + "" : null,
					"payType", o.payType);
		}
		case "uploadPic.faces": {
			Passenger x = st.byId(p.get("passengerId"));
			if (x == null || v(p, "strbase64").isEmpty()) return result("server_error");
			x.iconPath = st.save("icon", p.get("strbase64"));
			return obj("Result", "OK", "Msg", x.iconPath);
		}
		case "saveMessage.faces":
			st.messages.add(new String[] { v(p, "sendTel"), v(p, "receiveTel"), v(p, "content"), State.now() });
			return "ok";
		case "newsShow.faces": {
			StringBuilder b = new StringBuilder(), all = new StringBuilder();
			for (String[] n : st.news) {
				String h = "<h3>" + esc(n[1]) + "</h3><p>" + n[2] + "</p><p>" + esc(n[3]) + "</p>";
				all.append(h);
				if (n[0].equals(p.get("newsId"))) b.append(h);
			}
			return page("消息", b.length() > 0 ? b.toString() : all.toString()); // an unknown id: every item
		}
		case "getSysInfo.faces": {
			Passenger s = st.byPhone.get(State.SERVICE_PHONE);
			return obj("md5Key", st.md5Key, "systemChatInfoPhone", s.phone, "systemChatInfoId", num(s.id),
					"newIds", num(st.news.get(st.news.size() - 1)[0]), "version", new Raw(obj("versionNo", st.versionNo,
							"introductions", st.versionNotes, "fileSize", APK.length + "B",
							"downloadHttp", "http://127.0.0.1:" + port + "/api/taxi_passenger/taxi_passenger.apk")));
		}
		case "materialList.faces": {
			List<String> l = new ArrayList<>();
			for (String[] g : st.goods)
				l.add(obj("materialID", g[0], "materialName", g[1], "kingtouAmount", g[2]));
			return list(l);
		}
		case "getChatUserInfo.faces": {
			Driver d = "2".equals(p.get("userType")) ? st.driver(p.get("phoneNum")) : null;
			if (d != null) return obj("id", d.id, "name", d.name, "sex", "1", "imageType", "png");
			Passenger x = "2".equals(p.get("userType")) ? null : st.byPhone.get(p.get("phoneNum"));
			return x == null ? "no_data" : obj("id", num(x.id), "name", x.name, "sex", x.sex,
					"imageType", x.iconPath.isEmpty() ? null : x.iconPath.substring(x.iconPath.lastIndexOf('.') + 1));
		}
		case "versionInfo.html":
			return page("版本信息", "<p>当前版本 " + st.versionNo + "</p>");
		case "balanceIntroductions.html": {
			StringBuilder b = new StringBuilder("<p>余额可用于支付车费（钱包支付）。</p><table>");
			for (String[] t : st.carTypes)
				b.append("<tr><td>").append(t[1]).append("</td><td>起步价").append(t[2]).append("元（3公里）</td><td>")
						.append(t[3]).append("元/公里</td><td>").append(t[4]).append("元/分钟</td></tr>");
			return page("余额说明", b + "</table>");
		}
		}
		Passenger x = st.byPhone.get(p.get("phoneNum"));
		if (x == null || !State.same(p.get("password"), x.password)) return "login_error";
		Order o = st.orders.get(num(v(p, "orderId")));
		if (o != null && o.passenger != x) o = null;
		switch (name) {
		case "getPassengerInfo.faces": {
			Order u = st.unfinished(x);
			return obj("passenger", new Raw(x.json()), "notPayOrderId", u != null && u.status.equals("1") ? u.id : null);
		}
		case "newOrder.faces":
			return newOrder(x, p);
		case "pushOrderToDriver.faces": {
			Driver d = st.driver(p.get("driverPhoneNum"));
			if (o == null || d == null || o.status.equals("2")) return "error";
			if (!o.offered.contains(d)) o.offered.add(d);
			return "ok";
		}
		case "orderDetail.faces":
			return o == null ? "error" : o.json();
		case "cancel_order.faces":
		case "cancel_order.jsp":
			if (o == null) return "error";
			if (o.status.equals("2")) return "ok";
			if (o.status.equals("0") || name.endsWith("jsp") && o.status.equals("4")) {
				st.cancel(o, v(p, "reason"));
				return "ok";
			}
			return name.endsWith("faces") && o.status.matches("[43]") ? "had_driver" : "error";
		case "comment_driver.faces": {
			if (o == null || !o.status.equals("1")) return "error";
			String c = v(p, "comment"), t = v(p, "content");
			o.comment = !t.isEmpty() ? t : !c.isEmpty() ? c : "neutral";
			if (c.equals("good")) o.driver.good++;
			return "ok";
		}
		case "updateProfile.faces":
			if (p.containsKey("name")) x.name = p.get("name");
			if (!v(p, "newPasswd").isEmpty()) {
				x.password = p.get("newPasswd");
				register(x);
			}
			return "success";
		case "getLineList.faces":
			return page(st.lines, p);
		case "myCouponList.faces": {
			List<String> l = new ArrayList<>();
			for (Coupon c : x.coupons)
				l.add(c.json());
			return page(l, p);
		}
		case "myOrderList.faces": {
			List<String> l = new ArrayList<>();
			for (Order e : st.orders.values())
				if (e.passenger == x) l.add(0, e.json());
			return list(l);
		}
		case "myAccountDetail.faces": {
			List<String> l = new ArrayList<>(x.records);
			Collections.reverse(l);
			return list(l);
		}
		case "myCollectList.faces": {
			List<String> l = new ArrayList<>();
			for (String f : x.favourites)
				l.add(st.driver(f).json());
			return list(l);
		}
		case "get_bond.faces": {
			Coupon c = st.bestCoupon(x);
			return c == null ? "no_data" : c.id;
		}
		case "complaint.faces":
			if (o == null) return "error";
			st.complaints.add(new String[] { o.id + "", v(p, "complaint"), v(p, "reason"), State.now() });
			return "ok";
		case "update_order_type.faces":
			if (o == null || !o.status.equals("0")) return "error";
			if (!v(p, "type").isEmpty()) o.type = p.get("type");
			return "ok";
		case "update_price_order.faces":
			if (o == null || !o.status.equals("0") || Double.isNaN(dbl(p.get("price")))) return "error";
			o.price = dbl(p.get("price"));
			if (p.containsKey("tip")) o.tip = v(p, "tip");
			return "ok";
		}
		return null;
	}

	Object newOrder(Passenger x, Map<String, String> p) {
		Order u = st.unfinished(x);
		if (u != null) return "notPayOrder," + u.id + "," + u.status;
		if (Double.isNaN(dbl(p.get("startLati")) + dbl(p.get("startLongti")))) return "error";
		Order o = st.newOrder(x);
		o.startLat = p.get("startLati");
		o.startLng = p.get("startLongti");
		o.startAddr = v(p, "startAddr");
		o.endAddr = v(p, "endAddr");
		o.endLat = v(p, "endLati");
		o.endLng = v(p, "endLongti");
		o.tip = v(p, "tip");
		o.peopleCount = v(p, "peopleCount");
		o.carTypeId = v(p, "carTypeId").isEmpty() ? "1" : p.get("carTypeId");
		double price = dbl(p.get("price"));
		o.price = Double.isNaN(price) ? 0 : price;
		o.useTime = v(p, "useTime").isEmpty() ? null : p.get("useTime");
		o.type = o.useTime == null ? "p" : "r";
		Coupon c = x.coupon(v(p, "bondId"));
		if (c != null && c.status.equals("0")) {
			c.status = "1";
			o.bondId = Integer.parseInt(c.id);
		}
		return "ok," + o.id;
	}

	/** Module-style requests: module/action. */
	Object module(String action, Map<String, String> p) {
		Passenger u = st.byId(p.get("userID"));
		switch (action) {
		case "Public/SendAuthCode":
			return st.sendSms(p.get("PhoneNo")) ? result("SM0002") : "error";
		case "Public/AuthenticatePhoneByCode":
			return result(st.codeOk(p.get("PhoneNo"), p.get("key")) ? "SM0009" : "SM0010");
		case "User/AuthenticatePhoneRegister": {
			String phone = p.get("PhoneNo");
			if (!st.codeOk(phone, p.get("key"))) return result("SM0010");
			Passenger x = st.byPhone.get(phone);
			if (x == null) register(x = st.addPassenger(phone, st.token()));
			return result(x.id + "," + x.phone);
		}
		case "User/ResetPassword": {
			Passenger x = st.byPhone.get(p.get("PhoneNo"));
			if (x == null || v(p, "newpwd").isEmpty()) return result("US0011");
			x.password = p.get("newpwd");
			register(x);
			return result("US0010");
		}
		case "Public/DesEncrypt":
			return result(State.enc(v(p, "text")));
		case "Public/DesDecrypt":
			return result(State.plain(v(p, "text")));
		case "User/GetClientDetail": {
			Passenger x = st.byId(p.get("WorkNo"));
			return x == null ? "error" : x.json();
		}
		case "User/StoreDrivers":
			if (u == null || st.driver(p.get("driversID")) == null) return "error";
			u.favourites.add(p.get("driversID"));
			return result("ok");
		case "User/AbolirDriverStore":
			if (u == null) return "error";
			return result(u.favourites.remove(p.get("driversID")) ? "US0015" : "US0016");
		case "KongtouStore/UpdateCredits": {
			String c = v(p, "credit");
			if (u == null || !c.matches("-?\\d{1,6}")) return "error";
			u.credits += Integer.parseInt(c);
			return result("ok");
		}
		case "KongtouStore/MaterialEntityPurchase": {
			if (u == null) return result("KS0001");
			int cost = num(v(p, "chargeKingtou")) * Math.max(1, num(v(p, "amounts")));
			if (cost < 0 || cost > u.credits) return result("KS0002");
			u.credits -= cost;
			st.purchases.add(new String[] { u.id, v(p, "materialID"), cost + "", v(p, "name"), v(p, "address"), v(p, "phone"), v(p, "marks") });
			return result("ok");
		}
		case "Complaint/ComplaintionReply":
			st.complaints.add(new String[] { v(p, "complaintID"), v(p, "contentOfReply"), "reply", State.now() });
			return result("CP0005");
		case "Pocket/PayRecord": {
			Order o = st.orders.get(num(v(p, "orderID")));
			if (o == null || !o.status.equals("1")) return result("PK0002");
			double w = dbl(p.get("wallet"));
			if (!Double.isNaN(w) && w > 0) o.passenger.record("订单" + o.id, -w);
			if (!v(p, "payMode").isEmpty()) o.payType = p.get("payMode");
			o.payTime = State.now();
			return result("PK0001");
		}
		case "Pocket/UpdateWallet": {
			double w = dbl(p.get("wallet"));
			if (u == null || Double.isNaN(w)) return "error";
			u.record("充值", w);
			return result("ok");
		}
		case "Public/UpVoice":
			return result(st.save("voice", v(p, "strbase64")));
		case "Public/UpImage":
			return obj("Result", "OK", "Msg", st.save("icon", v(p, "strbase64")));
		case "Order/GetDriverInfoByTerminal": {
			Driver d = st.driver(p.get("carNo"));
			return d == null ? "{}" : obj("Msg", new Raw(obj("Latitude", d.lat + "", "Longitude", d.lng + "")));
		}
		}
		return null;
	}

	/** A driver's step on an order (see the top of this file). */
	Object driver(Map<String, String> p) {
		Order o = st.orders.get(num(v(p, "orderId")));
		if (o == null) throw new Fail("no order " + p.get("orderId"));
		String step = v(p, "step");
		Driver d = o.driver;
		switch (step) {
		case "accept":
			need(o, "0");
			d = st.driver(p.get("driverId"));
			if (d == null)
				for (Driver f : o.offered)
					if (f.order == null) {
						d = f;
						break;
					}
			if (d == null && !p.containsKey("driverId")) {
				List<Driver> l = st.free(o.sLat(), o.sLng(), o.carTypeId);
				d = l.isEmpty() ? null : l.get(0);
			}
			if (d == null || d.order != null) throw new Fail("no free driver");
			o.driver = d;
			d.order = o;
			o.status = "4";
			push(o, "accept_order");
			break;
		case "arrive":
			need(o, "4");
			d.lat = o.sLat();
			d.lng = o.sLng();
			push(o, "driver_go_to_get_passenger");
			break;
		case "geton":
			need(o, "4");
			o.status = "3";
			o.getOnAt = System.currentTimeMillis();
			d.lat = o.sLat();
			d.lng = o.sLng();
			push(o, "driver_confirm_get_on");
			break;
		case "fare": {
			need(o, "3");
			double fee = p.containsKey("fee") ? dbl(p.get("fee")) : -1;
			if (Double.isNaN(fee)) throw new Fail("bad fee");
			o.distance = (long) o.tripMetres();
			o.longTime = Math.max(60, (System.currentTimeMillis() - o.getOnAt) / 1000);
			o.price = fee >= 0 ? fee : st.fare(o.carTypeId, o.distance, o.longTime / 60.0);
			Coupon c = o.passenger.coupon(o.bondId + "");
			o.payPrice = Math.max(0, o.price - (c == null ? 0 : c.money));
			o.payType = "1".equals(p.get("cash")) ? "C" : "M";
			o.status = "1";
			d.lat = o.eLat();
			d.lng = o.eLng();
			d.order = null;
			push(o, "pay_order");
			break;
		}
		case "finish":
			need(o, "1");
			if (o.payTime.isEmpty()) o.payTime = State.now();
			break;
		case "cancel":
			if (d == null || !o.status.matches("[43]")) throw new Fail("order " + o.id + " has no driver on the way");
			st.cancel(o, "driver");
			push(o, "driver_cancel_order");
			break;
		default:
			throw new Fail("unknown step " + step);
		}
		return o.json();
	}

	static void need(Order o, String status) {
		if (!o.status.equals(status)) throw new Fail("order " + o.id + " has status " + o.status + ", not " + status);
	}

	static String page(List<String> items, Map<String, String> p) {
		int page = Math.max(1, num(v(p, "curPage"))), size = num(v(p, "pageSize"));
		if (size <= 0) size = 10;
		int from = (page - 1) * size;
		return from >= items.size() ? "no_data" : State.arr(items.subList(from, Math.min(items.size(), from + size)));
	}

	static String list(List<String> items) {
		return items.isEmpty() ? "no_data" : State.arr(items);
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body
				+ "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte c : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", c));
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
