// Stand-in for the dispatch centre's legacy socket, which the app's util.JTJClient / util.MakeCMD and the
// com.wanxie.android.socket stand-ins talk to: one request line, one reply line (frames: see util.MakeCMD),
// answered from DispatchServer's state. Listens on 127.0.0.1:<dispatch.socket.port> (default 18090).
//   AA01 login       version|phone|password   -> AA01|<latest version>|#
//   AA02 update      version|phone|password   -> AA02|0|apk|<package URL>#
//   AA03 cancel      phone|orderCode          -> AA03#   a waiting order, or one whose driver is coming
//   AA04 comment     phone|orderCode|A-D      -> AA04#   an order with its fare set; A counts as a good review
//   AA05 complete    phone|pLat|pLng|dLat|dLng|orderCode -> AA05#  on board: the trip ends, fare as /driver?step=fare
//   AA06 finish      orderId or orderCode     -> AA06|00#  paid (as /driver?step=finish), 01 not payable, 02 unknown
//   AA07 upload      phone|password|type|startAddr|startLat|startLng -> AA07|<orderId>#  a new immediate order
//   AA08 reservations phone|password          -> AA08|<JSON array of the passenger's open reservations>#
// A refusal: AA00|<reason>#.
package dispatch;

import dispatch.DispatchServer.Fail;
import dispatch.State.Order;
import dispatch.State.Passenger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LineServer {
	private final DispatchServer srv;
	private final State st;
	private final int httpPort;

	private LineServer(DispatchServer srv, int httpPort) {
		this.srv = srv;
		this.st = srv.st;
		this.httpPort = httpPort;
	}

	private static ServerSocket listening;

	static synchronized void start(DispatchServer srv, int httpPort) {
		if (listening != null)
			return;
		int port = Integer.getInteger("dispatch.socket.port", 18090);
		LineServer ls = new LineServer(srv, httpPort);
		try {
			ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			listening = ss;
			DispatchServer.DAEMON.newThread(() -> {
				try {
					while (true) {
						Socket s = ss.accept();
						DispatchServer.DAEMON.newThread(() -> ls.serve(s)).start();
					}
				} catch (IOException e) {
					if (!ss.isClosed())
						e.printStackTrace();
				}
			}).start();
		} catch (IOException e) {
			System.err.println("line server: port " + port + ": " + e);
		}
	}

	/** Stops listening, as when the dispatch centre's socket is down; connections already made stay. */
	static synchronized void stop() {
		try {
			if (listening != null)
				listening.close();
		} catch (IOException e) {
		}
		listening = null;
	}

	private void serve(Socket s) {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			for (String line; (line = in.readLine()) != null;) {
				out.write((answer(line) + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
			// the app went away
		}
	}

	String answer(String line) {
		String[] f = line.replaceFirst("#$", "").split("\\|", -1);
		try {
			synchronized (st) {
				String r = run(f);
				return f[0] + (r.isEmpty() ? "" : "|" + r) + "#";
			}
		} catch (RuntimeException e) {
			return "AA00|" + (e instanceof Fail ? e.getMessage() : "bad request") + "#";
		}
	}

	private String run(String[] f) {
		switch (f[0]) {
		case "AA01":
			login(f[2], f[3]);
			return st.versionNo + "|";
		case "AA02":
			login(f[2], f[3]);
			return "0|apk|http://127.0.0.1:" + httpPort + "/api/taxi_passenger/taxi_passenger.apk";
		case "AA03": {
			Order o = order(f[1], f[2]);
			if (o.status.matches("[04]"))
				st.cancel(o, "passenger");
			else if (!o.status.equals("2"))
				throw new Fail("order " + o.id + " has status " + o.status);
			return "";
		}
		case "AA04": {
			Order o = order(f[1], f[2]);
			if (!o.status.equals("1") || !f[3].matches("[A-D]"))
				throw new Fail("cannot rate order " + o.id + " with " + f[3]);
			o.comment = f[3];
			if (f[3].equals("A"))
				o.driver.good++;
			return "";
		}
		case "AA05": {
			Order o = order(f[1], f[6]);
			if (!o.status.equals("1"))
				srv.driver(Map.of("step", "fare", "orderId", o.id + ""));
			return "";
		}
		case "AA06": {
			Order o = st.orders.get(DispatchServer.num(f[1].replaceFirst("^T", "")));
			if (o == null)
				return "02";
			if (!o.status.equals("1"))
				return "01";
			srv.driver(Map.of("step", "finish", "orderId", o.id + ""));
			return "00";
		}
		case "AA07": {
			Map<String, String> p = new HashMap<>();
			p.put("startAddr", f[4]);
			p.put("startLati", f[5]);
			p.put("startLongti", f[6]);
			String r = srv.newOrder(login(f[1], f[2]), p).toString();
			if (!r.startsWith("ok,"))
				throw new Fail(r);
			return r.substring(3);
		}
		case "AA08": {
			Passenger x = login(f[1], f[2]);
			List<String> l = new ArrayList<>();
			for (Order o : st.orders.values())
				if (o.passenger == x && o.useTime != null && o.status.matches("[04]"))
					l.add(State.obj("index", o.id + "", "time", millis(o.useTime) + "", "passenger_id", x.id, "type", x.sex,
							"name", x.name, "label", o.startAddr, "destination", o.endAddr,
							"distance", String.format("%.1f", o.tripMetres() / 1000), "driver_id",
							o.driver == null ? "0" : o.driver.id + "", "image_type",
							x.iconPath.replaceFirst(".*\\.|^[^.]*$", ""), "new_request_num", "0"));
			return State.arr(l);
		}
		}
		throw new Fail("unknown command " + f[0]);
	}

	private Passenger login(String phone, String password) {
		Passenger x = st.byPhone.get(phone);
		if (x == null || !State.same(password, x.password))
			throw new Fail("login_error");
		return x;
	}

	private Order order(String phone, String code) {
		Order o = st.orders.get(DispatchServer.num(code.replaceFirst("^T", "")));
		if (o == null || !o.passenger.phone.equals(phone))
			throw new Fail("no order " + code);
		return o;
	}

	private static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
