/*
 * Tests how pushes from the dispatch centre over XMPP reach the passenger app and which screen
 * each one opens. start() logs a fresh passenger in, waits for the XMPP account file, starts
 * ServiceIm from the intent ActivityFirstInterface issues and waits until it is logged in with a
 * chat listener. Driver steps go through Stage.get, and step() waits for MyApp's message id to
 * change before a test reads the next started screen. next() checks that screen's class and order
 * id, and noneStarted() idles the main looper to show nothing further opened.
 * baseActivityRoutesEachOrderEvent sends its order events as local broadcasts, without XMPP.
 */
package com.ralveren.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ralveren.taxi.passenger.activity.*;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.im.ActivityFormClient;
import com.ralveren.taxi.passenger.im.DatabaseHelper;
import com.ralveren.taxi.passenger.im.ServiceIm;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.File;
import java.util.Objects;

import org.json.JSONObject;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the dispatch centre's pushes over XMPP (prosody, started by .ci/run) and BaseActivity's routing (B1). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * One order payload reused for pushes and broadcasts; the cash case swaps its payType "M" for
	 * "C".
	 */
	private static final String ORDER = "{\"orderId\":\"41\",\"orderCode\":\"C41\",\"payType\":\"M\"}";
	private MyApp app;
	private Passenger me;
	private ServiceController<ServiceIm> im;

	@After
	public void stopIm() {
		if (im != null)
			im.destroy();
	}

	/** An XMPP session of the user's at prosody, as the dispatch centre or a driver holds one. */
	private static XMPPTCPConnection session(String user, String password) throws Exception {
		// Connects to the local XMPP server on port 15222 with TLS required, using resource
		// "test".
		ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", 15222, "127.0.0.1");
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPTCPConnection c = new XMPPTCPConnection(cc);
		c.connect();
		c.login(user, password, "test");
		return c;
	}

	/** A new passenger on the start screen, which starts ServiceIm; returns once that is logged in and listening. */
	private ActivityController<ActivityFirstInterface> start() {
		Stage.server();
		app = (MyApp) RuntimeEnvironment.getApplication();
		me = Stage.loggedIn(app);
		hasXmppAccount(me.getPhoneNum());
		ActivityController<ActivityFirstInterface> first = Robolectric.buildActivity(ActivityFirstInterface.class).setup();
		// The start screen asks for ServiceIm, but Robolectric does not run services, so the
		// service is built from that intent and started by hand.
		Intent si = shadowOf(app).getNextStartedService();
		assertEquals(ServiceIm.class.getName(), si.getComponent().getClassName());
		im = Robolectric.buildService(ServiceIm.class, si).create().startCommand(0, 1);
		// Login alone is not enough: the chat listener must be registered before pushes can be
		// handled.
		Stage.until(() -> im.get().isLoginOpenfire
				&& !ChatManager.getInstanceFor(ServiceIm.openFireConnection).getChatListeners().isEmpty());
		// Drains the screens started so far, so next() sees only those that later pushes open.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		return first;
	}

	private static void hasXmppAccount(String phone) {
		// The account file is named after the phone number plus "p", the same local part as the
		// session's JID.
		File account = new File("target/prosody/data/127%2e0%2e0%2e1/accounts/" + phone + "p.dat");
		Stage.until(account::exists); // the stand-in creates the XMPP account in the background
	}

	private String newOrder() {
		String r = Stage.get("/api/taxi_passenger/newOrder.faces?phoneNum=" + me.getPhoneNum() + "&password="
				+ me.getPassword() + "&startLati=39.915&startLongti=116.404&endLati=39.95&endLongti=116.45");
		// The reply is "ok," followed by the order id.
		assertTrue(r, r.startsWith("ok,"));
		return r.substring(3);
	}

	/** A driver's step at the stand-in; waits until ServiceIm has taken its push. */
	private String step(String step, String orderId) throws Exception {
		// ServiceIm changes MyApp's message id when it handles a push, so a change after the step
		// shows its push was taken. The JSONObject constructor throws if the reply is not JSON.
		String before = app.getMsgID();
		String json = Stage.get("/driver?step=" + step + "&orderId=" + orderId);
		new JSONObject(json);
		Stage.until(() -> !Objects.equals(before, app.getMsgID()));
		return json;
	}

	/** The next screen started, which must be of class c, showing order id. */
	private Intent next(Class<?> c, String id) {
		Stage.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// The order travels under "order" or "taxiOrder", or only as an "orderId" string; a null
		// id expects no order at all.
		TaxiOrder o = (TaxiOrder) (i.hasExtra("order") ? i.getSerializableExtra("order") : i.getSerializableExtra("taxiOrder"));
		assertEquals(id, o != null ? o.getOrderId() : i.getStringExtra("orderId"));
		return i;
	}

	private void noneStarted() {
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void startScreenLogsImInAndAcceptReachesWaitingScreen() throws Exception {
		start();
		assertEquals(me.getPhoneNum() + "p@127.0.0.1/Smack", ServiceIm.openFireConnection.getUser());
		String id = newOrder();
		app.setCurTaxiOrder(new TaxiOrder(new JSONObject(Stage.get("/api/taxi_passenger/orderDetail.faces?phoneNum="
				+ me.getPhoneNum() + "&password=" + me.getPassword() + "&orderId=" + id))));
		ActivityController<OrderWaitingActivity> waiting = Robolectric.buildActivity(OrderWaitingActivity.class).setup();
		step("accept", id);
		next(OrderGetOnActivity.class, id);
		assertTrue(waiting.get().isFinishing());

		// logging out stops the service: the session ends and is not opened again, even with a
		// reconnect pending from a connection error just before
		XMPPConnection c = ServiceIm.openFireConnection;
		// Simulates a connection error, then destroys the service. The 3.5 s sleep gives any
		// pending reconnect time to run, and the same connection object must stay closed.
		im.get().getConnectionListener().connectionClosedOnError(new java.io.IOException("Connection reset"));
		im.destroy();
		im = null;
		Thread.sleep(3500);
		assertSame(c, ServiceIm.openFireConnection);
		assertFalse(c.isConnected());
	}

	@Test
	public void driverStepsOpenTheirScreensAndEachMsgIdCountsOnce() throws Exception {
		start();
		String id = newOrder();
		step("accept", id);
		// With no waiting screen open, the first screen started after accept and arrive is the
		// get-on screen.
		step("arrive", id);
		next(OrderGetOnActivity.class, id);
		step("geton", id);
		next(OrderOnHandlerActivity.class, id);
		step("fare", id);
		// A fare pushed with payType "M" opens OrderFee; with cash=1 it opens OrderFinishActivity
		// instead.
		assertEquals("M", ((TaxiOrder) next(OrderFee.class, id).getSerializableExtra("taxiOrder")).getPayType());
		Stage.get("/driver?step=finish&orderId=" + id);

		id = newOrder();
		step("accept", id);
		step("geton", id);
		next(OrderOnHandlerActivity.class, id);
		step("fare&cash=1", id);
		next(OrderFinishActivity.class, id);
		Stage.get("/driver?step=finish&orderId=" + id);

		id = newOrder();
		step("accept", id);
		step("cancel", id);
		// A driver's cancel opens DriverCancelOrderActivity and nothing after it.
		next(DriverCancelOrderActivity.class, id);
		noneStarted();

		// the same msg_id twice is handled once; a plain chat message after it (no properties, no msg_id) is kept
		XMPPTCPConnection desk = session("dispatchdesk", System.getProperty("dispatch.xmpp.password", "dispatch1"));
		String to = me.getPhoneNum() + "p@127.0.0.1";
		// Sends the same pay_order push twice under one msg_id; only one OrderFee may follow.
		for (int k = 0; k < 2; k++) {
			Message m = new Message(to, Message.Type.chat);
			m.setBody("pay_order");
			JivePropertiesManager.addProperty(m, "pay_order", ORDER);
			JivePropertiesManager.addProperty(m, "msg_id", "dup-" + id);
			desk.sendPacket(m);
		}
		Message plain = new Message(to, Message.Type.chat);
		String hello = "hello " + id;
		plain.setBody(hello);
		desk.sendPacket(plain);
		// The plain message must be stored exactly once in the chat_message table, which shows
		// that messages without a msg_id are not deduplicated away.
		DatabaseHelper db = new DatabaseHelper(app, "wanxie_database", 1);
		Stage.until(() -> DatabaseUtils.longForQuery(db.getReadableDatabase(),
				"select count(*) from chat_message where body=?", new String[] { hello }) == 1);
		desk.disconnect();
		next(OrderFee.class, "41");
		noneStarted();
	}

	@Test
	public void backgroundPushIsKeptUntilHomeResumes() throws Exception {
		start().pause().stop();
		String id = newOrder();
		step("accept", id);
		step("geton", id);
		// In the background, the fare is kept as MyApp's pay order and HomeActivity is started as
		// a new task.
		app.setBackground(true);
		String fare = step("fare", id);
		assertEquals(fare, app.getPayOrder());
		Intent home = next(HomeActivity.class, null);
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		app.setBackground(false);
		// Bringing the home screen up in the foreground replays the kept fare into OrderFee and
		// clears it.
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		next(OrderFee.class, id);
		assertNull(app.getPayOrder());
	}

	@Test
	public void baseActivityRoutesEachOrderEvent() throws Exception {
		Stage.server();
		app = (MyApp) RuntimeEnvironment.getApplication();
		Stage.loggedIn(app);
		String cash = ORDER.replace("\"M\"", "\"C\"");
		// Each row gives a broadcast action, its payload and the screen it must open. The payload
		// goes under both extras each action may read.
		Object[][] cases = { { "receive_car_price", ORDER, OrderFee.class },
				{ "receive_car_price", cash, OrderFinishActivity.class },
				{ "receive_driver_cancel_order", ORDER, DriverCancelOrderActivity.class },
				{ "receive_driver_confirm_get_on", ORDER, OrderOnHandlerActivity.class },
				{ "driver_go_to_get_passenger", ORDER, OrderGetOnActivity.class },
				{ "receive_driver_finish_order", null, StatusFinishOrder.class },
				{ "finish_order", "00", StatusFinishOrder.class } };
		for (Object[] c : cases) {
			// A fresh host per row; the previous one is paused, so only this one is in front.
			ActivityController<OrderFee> host = Robolectric.buildActivity(OrderFee.class).setup();
			app.setCurTaxiOrder(new TaxiOrder(new JSONObject(ORDER)));
			app.setLastOrderId("41");
			app.sendBroadcast(new Intent((String) c[0]).putExtra("response_for_new_order", (String) c[1])
					.putExtra("orderId", "41").putExtra("result", (String) c[1]));
			next((Class<?>) c[2], "41");
			assertTrue(c[0] + "", host.get().isFinishing());
			// The last order id is cleared only after a cash fare and after finish_order, and is
			// kept as "41" for the others. The cash row is matched by reference, since it passes
			// the same String object.
			assertEquals(c[1] == cash || c[0].equals("finish_order") ? null : "41", app.getLastOrderId());
			host.pause();
		}
		app.sendBroadcast(new Intent("finish_order").putExtra("result", "01"));
		noneStarted(); // every host above is paused: only the screen in front routes
		ActivityController<OrderFee> host = Robolectric.buildActivity(OrderFee.class).setup();
		// A resumed host shows the failure toast for result "01" and stays open.
		app.sendBroadcast(new Intent("finish_order").putExtra("result", "01"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("完成失败，请重试。", ShadowToast.getTextOfLatestToast());
		assertFalse(host.get().isFinishing());

		// the start screen is the home screen: it stays beneath the screen it opens
		ActivityController<ActivityFirstInterface> first = Robolectric.buildActivity(ActivityFirstInterface.class).setup();
		// Pausing the host leaves the start screen in front to route the next broadcast.
		host.pause();
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		app.sendBroadcast(new Intent("receive_driver_cancel_order").putExtra("response_for_new_order", ORDER));
		next(DriverCancelOrderActivity.class, "41");
		assertFalse(first.get().isFinishing());

		// a waiting order kept while in the background opens once, on the next resume
		app.setWaitingOrder(ORDER);
		first.pause().resume();
		next(OrderGetOnActivity.class, "41");
		assertNull(app.getWaitingOrder());
		// The second resume opens nothing, because the kept order was cleared by the first.
		first.pause().resume();
		noneStarted();
	}

	@Test
	public void chatScreenSendsOverTheSession() throws Exception {
		start();
		// A second registered user with its own session collects the chat messages the chat screen
		// sends.
		String other = Stage.newPhone();
		Stage.register(other);
		hasXmppAccount(other);
		XMPPTCPConnection peer = session(other + "p", "123456");
		PacketCollector got = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ActivityFormClient a = Robolectric.buildActivity(ActivityFormClient.class, new Intent().putExtra("phone", other))
				.setup().get();
		EditText edit = (EditText) a.findViewById(R.id.msgEdit);
		edit.setText("我在门口");
		a.findViewById(R.id.sendBtn).performClick();
		// Waits up to ten seconds for the message to arrive at the peer.
		Message m = (Message) got.nextResult(10000);
		peer.disconnect();
		assertEquals("我在门口", m.getBody());
		ListView l = (ListView) a.findViewById(R.id.listView);
		// After sending, the message is listed once and the input is cleared.
		Stage.until(() -> l.getCount() == 1);
		assertEquals("", edit.getText().toString());
	}
}
