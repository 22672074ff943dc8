/*
 * Drives the passenger app's ride screens under Robolectric against a local dispatch server that
 * also acts as the driver. Each test creates an order over HTTP, moves it along with driver
 * commands (accept, geton, fare, finish, cancel), then opens the screen for that stage. It checks
 * what the screen shows and which screen or result it hands on to. setUp logs in a fresh passenger
 * and waits for a location, which every order starts from. Screens go through open and orders
 * through order so that tearDown can destroy and cancel them, and Stage.until pumps the main
 * looper while background requests and polls finish.
 */
package com.ralveren.taxi.passenger;

import static com.ralveren.taxi.passenger.Stage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.ralveren.taxi.passenger.activity.ComplaintActivity;
import com.ralveren.taxi.passenger.activity.DriverCancelOrderActivity;
import com.ralveren.taxi.passenger.activity.EvaluationAddActivity;
import com.ralveren.taxi.passenger.activity.NoGetOnReasonActivity;
import com.ralveren.taxi.passenger.activity.OrderFee;
import com.ralveren.taxi.passenger.activity.OrderFinishActivity;
import com.ralveren.taxi.passenger.activity.OrderGetOnActivity;
import com.ralveren.taxi.passenger.activity.OrderOnHandlerActivity;
import com.ralveren.taxi.passenger.activity.PassengerComplaint;
import com.ralveren.taxi.passenger.activity.PayResultActivity;
import com.ralveren.taxi.passenger.activity.SelectPayTypeActivity;
import com.ralveren.taxi.passenger.activity.StatusFinishOrder;
import com.ralveren.taxi.passenger.activity.StatusNoFinishOrder;
import com.ralveren.taxi.passenger.activity.WallectPayWayActivity;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.MyUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ride (G1-G4, H1-H2, F1-F3, E1-E3, X1-X3) against the dispatch stand-in, which plays the driver. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
	private MyApp app;
	private Passenger me;
	/**
	 * The location reported in setUp; every order starts here and ends .02 degrees of latitude
	 * away.
	 */
	private double lat, lng;
	/**
	 * Every controller that open built, in order; tearDown destroys them all, and destroyed relies
	 * on index 0 being the test's first screen.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * Order ids from order and from tapsWithoutTheOrderOrItsDriver, cancelled by tearDown.
	 */
	private final List<String> orders = new ArrayList<>();

	@Before
	public void setUp() {
		Stage.server();
		app = (MyApp) RuntimeEnvironment.getApplication();
		// A freshly registered passenger for each test, so orders from other tests never belong to
		// it.
		me = Stage.loggedIn(app);
		LocationClient lc = new LocationClient(app);
		// The listener stores each location in app, so tests read the location through app rather
		// than through lc.
		lc.registerLocationListener(app::setCurLocation);
		lc.start();
		// Waits up to 15 s; without a location the two reads below would fail on null.
		Stage.until(() -> app.getCurLocation() != null);
		lat = app.getCurLocation().getLatitude();
		lng = app.getCurLocation().getLongitude();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened)
			try {
				// Screens that destroyed already tore down throw here, and the catch ignores that.
				c.pause().stop().destroy(); // stops the screens' timers
			} catch (RuntimeException e) {
				// already gone
			}
		// Screens are destroyed first, so their timers have stopped before the orders change.
		for (String id : orders)
			driver("cancel", id); // frees the driver for the next test
	}

	private <T extends Activity> T open(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i);
		opened.add(a);
		// setup takes the activity through create, start and resume before it is returned.
		return a.setup().get();
	}

	/**
	 * q must already hold the query's "?", since the credentials follow with "&". The password is
	 * URL-encoded so that one holding & or + reaches the server intact.
	 */
	private String api(String q) {
		return Stage.get("/api/taxi_passenger/" + q + "&phoneNum=" + me.getPhoneNum() + "&password="
				+ URLEncoder.encode(me.getPassword(), StandardCharsets.UTF_8));
	}

	private JSONObject detail(String id) throws Exception {
		// The server's current view of the order, used as the expected values the screens must
		// match.
		return new JSONObject(api("orderDetail.faces?orderId=" + id));
	}

	private static String driver(String step, String id) {
		// Driver commands go to /driver rather than the passenger API and carry no credentials.
		return Stage.get("/driver?step=" + step + "&orderId=" + id);
	}

	/** A new order from here, taken by a free driver; its id. */
	private String order() {
		// The id follows the first three characters of the reply, and the destination lies .02
		// degrees of latitude north of the start.
		String id = api("newOrder.faces?startLati=" + lat + "&startLongti=" + lng + "&startAddr=StartA&endAddr=EndB&endLati="
				+ (lat + .02) + "&endLongti=" + lng).substring(3);
		// Tries drivers 1 to 6 in turn, and a reply starting with "{" means that driver took the
		// order, which ends the loop. If none does, the id is still returned, with no driver.
		for (int d = 1; d <= 6 && !driver("accept&driverId=" + d, id).startsWith("{"); d++);
		// Recorded so that tearDown cancels it and the driver is free for the next test.
		orders.add(id);
		return id;
	}

	/** An order whose trip is over with the given fare ("23.5", or "23.5&cash=1"). */
	private String fared(String fee) {
		String id = order();
		driver("geton", id);
		driver("fare&fee=" + fee, id);
		return id;
	}

	private static Intent orderId(String id) {
		return new Intent().putExtra("orderId", id);
	}

	private static void next(Activity a, Class<?> c) {
		// peek leaves the intent queued, so a later getNextStartedActivity still returns the same
		// one.
		assertEquals(c.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void waitForPickupShowsTracksAndCallsTheDriver() throws Exception {
		String id = order();
		JSONObject d = detail(id).getJSONObject("driver");
		OrderGetOnActivity a = open(OrderGetOnActivity.class, orderId(id));
		// The driver's name appears only once the order details have loaded.
		Stage.until(() -> text(a, R.id.driverNameTv).length() > 0);
		assertEquals("等待接驾", text(a, R.id.title));
		assertEquals(MyUtil.shieldName(d.getString("driverName")), text(a, R.id.driverNameTv));
		assertEquals(MyUtil.shieldCarNumber(d.getString("carCode")), text(a, R.id.carCodeTv));
		assertEquals("好评数" + d.getString("goodCount"), text(a, R.id.goodCountTv));
		assertEquals("请稍等，司机正赶来接您！", text(a, R.id.waitview));
		String first = text(a, R.id.distanct); // from the first route search, before any poll
		assertFalse(first.isEmpty());
		Stage.until(() -> !text(a, R.id.distanct).equals(first)); // the poll: the driver came closer

		a.findViewById(R.id.callDriverImage).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("呼叫司机：" + d.getString("tel") + "？", shadowOf(call).getMessage().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The call intent is started only after the main looper runs the button's handler.
		shadowOf(Looper.getMainLooper()).idle();
		Intent tel = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, tel.getAction());
		assertEquals("tel:" + d.getString("tel"), tel.getDataString());

		driver("geton", id);
		// The screen's poll sees the boarding and finishes itself; until keeps the looper running
		// meanwhile.
		Stage.until(a::isFinishing);
		next(a, OrderOnHandlerActivity.class);
		// The same intent that next only peeked at.
		assertEquals(id, shadowOf(a).getNextStartedActivity().getStringExtra("orderId"));
		// a is the first screen opened in this test, as destroyed requires.
		destroyed(a);
	}

	/** Destroys the screen a, opened first, and checks that its map let go of what it showed. */
	private void destroyed(Activity a) {
		ViewGroup map = (ViewGroup) a.findViewById(R.id.bmapsView);
		assertTrue(map.getChildCount() > 0); // the car's info window
		// Index 0 is a's controller only because a was opened first. tearDown meets this
		// controller again later and ignores the error.
		opened.get(0).pause().stop().destroy();
		assertEquals(0, map.getChildCount());
	}

	@Test
	public void tripShowsDistanceAndFeeThenAsksToPay() throws Exception {
		String id = order();
		driver("geton", id);
		OrderOnHandlerActivity a = open(OrderOnHandlerActivity.class, orderId(id));
		Stage.until(() -> text(a, R.id.starttextview).length() > 0);
		assertEquals("行驶中", text(a, R.id.title));
		assertEquals("EndB", text(a, R.id.endtextview));
		// The fare command replies with the order's JSON, including the distance checked below.
		JSONObject o = new JSONObject(driver("fare&fee=23.5", id));
		Stage.until(a::isFinishing); // the poll 5 s in
		assertEquals("费用  23.5元", text(a, R.id.useTime));
		// Rounds to one decimal: a distance of 12345 gives round(123.45) = 123, then 12.3.
		assertEquals(String.valueOf(Math.round(o.getDouble("distance") / 100) / 10.0), text(a, R.id.distanct));
		next(a, OrderFee.class);
		assertEquals(id, shadowOf(a).getNextStartedActivity().getStringExtra("orderId"));
		destroyed(a);
	}

	/** The trip screens load their order for a passenger whose password holds an & (sent in a form body, not the URL). */
	@Test
	public void tripScreensLoadTheOrderForAPasswordWithAnAmpersand() throws Exception {
		// Replaces the passenger from setUp with one whose password needs URL encoding.
		me = Stage.loggedIn(app, "12&34");
		String id = order();
		driver("geton", id);
		OrderOnHandlerActivity h = open(OrderOnHandlerActivity.class, orderId(id));
		Stage.until(() -> text(h, R.id.starttextview).length() > 0);
		driver("fare&fee=23.5", id);
		OrderFee f = open(OrderFee.class, orderId(id));
		OrderFinishActivity e = open(OrderFinishActivity.class, orderId(id));
		// Both screens can show the fare only by loading the order with that password; note their
		// different spacing before the unit.
		Stage.until(() -> text(f, R.id.priceTxt).equals("23.5元") && text(e, R.id.costview).equals("23.5 元"));
	}

	/** Taps on the trip screens while their order is missing (its details did not come) or has no driver do nothing. */
	@Test
	public void tapsWithoutTheOrderOrItsDriver() throws Exception {
		// Baseline, so that only the three failure toasts below are counted.
		int toasts = ShadowToast.shownToastCount();
		OrderFee f = open(OrderFee.class, orderId("0")); // no such order: the details fail
		OrderFinishActivity e = open(OrderFinishActivity.class, orderId("0"));
		OrderGetOnActivity g = open(OrderGetOnActivity.class, orderId("0"));
		// One toast per screen when its order details fail to load.
		Stage.until(() -> ShadowToast.shownToastCount() >= toasts + 3);
		for (int b : new int[] { R.id.btn_pay, R.id.callDriverLayout })
			f.findViewById(b).performClick();
		for (int b : new int[] { R.id.btn_return, R.id.btn_bad_review, R.id.callDriverImage })
			e.findViewById(b).performClick();
		g.findViewById(R.id.callDriverImage).performClick();
		// None of the taps started a screen, and the finished screen stayed open.
		assertNull(shadowOf(f).getNextStartedActivity());
		assertNull(shadowOf(e).getNextStartedActivity());
		assertFalse(e.isFinishing());
		// Cancelling needs only the id from the intent, so it still opens the next screen.
		g.findViewById(R.id.rightTv).performClick();
		assertEquals("0", shadowOf(g).getNextStartedActivity().getStringExtra("orderId"));

		// An order with only a start point that no driver accepted; its details load but carry no
		// driver.
		String bare = api("newOrder.faces?startLati=" + lat + "&startLongti=" + lng).substring(3); // no driver took it
		orders.add(bare);
		OrderFinishActivity e2 = open(OrderFinishActivity.class, orderId(bare));
		OrderFee f2 = open(OrderFee.class, orderId(bare));
		Stage.until(() -> text(e2, R.id.costview).length() > 0 && text(f2, R.id.priceTxt).length() > 0);
		// With no driver, the car number stays empty instead of failing.
		assertEquals("", text(e2, R.id.carCodeTv));
	}

	@Test
	public void payTheFareFromTheWallet() throws Exception {
		String id = fared("23.5");
		OrderFee f = open(OrderFee.class, orderId(id));
		Stage.until(() -> text(f, R.id.priceTxt).length() > 0);
		assertEquals("确认支付", text(f, R.id.title));
		assertEquals("23.5元", text(f, R.id.priceTxt));
		// The same rounding as on the trip screen, applied to the server's distance.
		double km = Math.round(detail(id).getDouble("distance") / 100) / 10.0;
		assertEquals("里程 " + km + " 公里,用时 1分0秒", text(f, R.id.usetimeview));
		f.findViewById(R.id.btn_pay).performClick();
		assertFalse(f.isFinishing());
		// Paying opens the wallet screen for result with request code 910 and the price as a
		// string extra.
		IntentForResult s = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(910, s.requestCode);
		assertEquals("23.5", s.intent.getStringExtra("payPrice"));
		WallectPayWayActivity w = open(WallectPayWayActivity.class, s.intent);
		w.findViewById(R.id.payBtn).performClick();
		// An empty password is refused before any request.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.passwordEdit)).setText("123456");
		w.findViewById(R.id.payBtn).performClick();
		Stage.until(w::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		assertNotEquals("", detail(id).getString("payTime"));
		// Passing the wallet's OK back finishes the fee screen with OK as well.
		shadowOf(f).receiveResult(s.intent, Activity.RESULT_OK, null);
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());

		// A zero fare is refused with a toast and opens nothing.
		OrderFee zero = open(OrderFee.class, orderId(fared("0")));
		Stage.until(() -> text(zero, R.id.priceTxt).length() > 0);
		zero.findViewById(R.id.btn_pay).performClick();
		assertEquals("支付金额为0。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(zero).getNextStartedActivityForResult());
	}

	@Test
	public void choosePayType() {
		// The order id and price come straight from the intent, and choosing a pay type needs no
		// server.
		WallectPayWayActivity w = open(WallectPayWayActivity.class, orderId("1").putExtra("payPrice", "23.5"));
		w.findViewById(R.id.payWayLayout).performClick();
		IntentForResult s = shadowOf(w).getNextStartedActivityForResult();
		assertEquals(SelectPayTypeActivity.class.getName(), s.intent.getComponent().getClassName());
		SelectPayTypeActivity t = open(SelectPayTypeActivity.class, s.intent);
		t.findViewById(R.id.zhifubaoLv).performClick();
		assertTrue(t.isFinishing());
		// 1561 is the result code this row returns; the wallet screen maps it back to the alipay
		// label.
		assertEquals(1561, shadowOf(t).getResultCode());
		shadowOf(w).receiveResult(s.intent, 1561, null);
		assertEquals(app.getString(R.string.alipay), text(w, R.id.payWayTv));
	}

	@Test
	public void payResultRecordsThePay() throws Exception {
		String id = order();
		driver("geton", id);
		// The same intent opens both result screens, before and after the fare is set.
		Intent i = orderId(id).putExtra("payPrice", "23.5").putExtra("payModel", "taxi_price");
		PayResultActivity early = open(PayResultActivity.class, i);
		Stage.until(() -> !text(early, R.id.resultTv).equals(app.getString(R.string.ord_loading))); // the layout shows the loading text until the answer
		assertEquals("支付失败", text(early, R.id.resultTv)); // no fare yet
		assertEquals(Activity.RESULT_CANCELED, shadowOf(early).getResultCode());

		driver("fare&fee=23.5", id);
		PayResultActivity p = open(PayResultActivity.class, i);
		Stage.until(() -> !text(p, R.id.resultTv).equals(app.getString(R.string.ord_loading)));
		assertEquals("已支付 ¥23.5", text(p, R.id.resultTv));
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// A non-empty payTime shows that the pay was recorded at the server.
		assertNotEquals("", detail(id).getString("payTime"));
	}

	@Test
	public void finishedScreenGoodReviewOnce() throws Exception {
		// A cash fare that the driver then finishes; the fee screen sees this, finishes, and opens
		// the finished screen.
		String id = fared("23.5&cash=1");
		driver("finish", id);
		OrderFee f = open(OrderFee.class, orderId(id));
		Stage.until(f::isFinishing);
		Intent fin = shadowOf(f).getNextStartedActivity();
		assertEquals(OrderFinishActivity.class.getName(), fin.getComponent().getClassName());
		assertNull(shadowOf(f).getNextStartedActivity()); // opened once

		OrderFinishActivity e = open(OrderFinishActivity.class, fin);
		e.findViewById(R.id.callDriverImage).performClick(); // before the details came: nothing
		Stage.until(() -> text(e, R.id.costview).length() > 0);
		assertEquals("支付完成", text(e, R.id.title));
		assertEquals("23.5 元", text(e, R.id.costview));
		String tel = detail(id).getJSONObject("driver").getString("tel");
		e.findViewById(R.id.callDriverImage).performClick();
		assertEquals("呼叫司机：" + tel + "？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// btn_return sends the good review and closes the screen; the server then stores the
		// comment text good.
		e.findViewById(R.id.btn_return).performClick();
		Stage.until(e::isFinishing);
		assertEquals("感谢您的好评，欢迎您再次使用易行约车！", ShadowToast.getTextOfLatestToast());
		assertEquals("good", detail(id).getString("fromPassengerCommentText"));

		// A second screen for the same order finds the review already given.
		OrderFinishActivity again = open(OrderFinishActivity.class, orderId(id));
		Stage.until(() -> text(again, R.id.costview).length() > 0);
		for (int b : new int[] { R.id.btn_return, R.id.btn_bad_review }) {
			int toasts = ShadowToast.shownToastCount();
			again.findViewById(b).performClick();
			// Exactly one toast per tap, and no screen is started and the screen does not finish.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("您已提交过评价，请不要重复提交！", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	@Test
	public void rateWithAComment() throws Exception {
		String id = fared("23.5&cash=1");
		OrderFinishActivity e = open(OrderFinishActivity.class, orderId(id));
		Stage.until(() -> text(e, R.id.costview).length() > 0);
		// btn_bad_review opens the rating screen for result without closing this one.
		e.findViewById(R.id.btn_bad_review).performClick();
		assertFalse(e.isFinishing());
		IntentForResult s = shadowOf(e).getNextStartedActivityForResult();
		EvaluationAddActivity v = open(EvaluationAddActivity.class, s.intent);
		// The rating screen shows the same car number, taken from the order passed in the intent.
		assertEquals(text(e, R.id.carCodeTv), text(v, R.id.carCodeTv));
		v.findViewById(R.id.generalLayout).performClick();
		v.findViewById(R.id.submitBtn).performClick(); // a general rating with no text is not sent
		// No dialog appeared, so nothing was sent.
		assertNull(ShadowDialog.getLatestDialog());
		// A bad rating with text is sent and stored at the server as the comment.
		v.findViewById(R.id.badLayout).performClick();
		((EditText) v.findViewById(R.id.evaluationET)).setText("Detour");
		v.findViewById(R.id.submitBtn).performClick();
		Stage.until(v::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		assertEquals("Detour", detail(id).getString("fromPassengerCommentText"));
		// Passing OK back finishes the finished screen.
		shadowOf(e).receiveResult(s.intent, Activity.RESULT_OK, null);
		assertTrue(e.isFinishing());

		// the key the trip screens use
		EvaluationAddActivity w = open(EvaluationAddActivity.class, new Intent().putExtra("orderDetail", new TaxiOrder(detail(id))));
		// The car number matches here too, so both intent keys carry a usable order.
		assertEquals(text(e, R.id.carCodeTv), text(w, R.id.carCodeTv));
	}

	@Test
	public void shareTheApp() throws Exception {
		EvaluationAddActivity v = open(EvaluationAddActivity.class,
				new Intent().putExtra("taxiOrder", new TaxiOrder(new JSONObject("{\"orderId\":\"1\"}"))));
		v.findViewById(R.id.shareBtn).performClick();
		// The share button starts a chooser, and the send intent is its EXTRA_INTENT.
		Intent send = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the app's download address under BASE.
		assertEquals(Stage.BASE + "/api/taxi_passenger/taxi_passenger_wanxie.apk", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void cancelWithAReason() throws Exception {
		String id = order();
		OrderGetOnActivity a = open(OrderGetOnActivity.class, orderId(id));
		Stage.until(() -> text(a, R.id.driverNameTv).length() > 0);
		// rightTv closes the waiting screen and opens the reason screen with the order id.
		a.findViewById(R.id.rightTv).performClick();
		assertTrue(a.isFinishing());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(id, i.getStringExtra("orderId"));
		NoGetOnReasonActivity r = open(NoGetOnReasonActivity.class, i);
		r.findViewById(R.id.reason1Layout).performClick();
		r.findViewById(R.id.submitBtn).performClick();
		// The confirm dialog's submitLayout sends the cancel.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.submitLayout).performClick();
		Stage.until(r::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		assertEquals("cancel", shadowOf(r).getResultIntent().getStringExtra("returnResult"));
		// The server now holds the order with status "2".
		assertEquals("2", detail(id).getString("status"));
	}

	@Test
	public void driverCancelledThenComplain() throws Exception {
		// The cancel command replies with the order's JSON, which builds the extra this screen
		// reads.
		TaxiOrder o = new TaxiOrder(new JSONObject(driver("cancel", order())));
		DriverCancelOrderActivity c = open(DriverCancelOrderActivity.class, new Intent().putExtra("order", o));
		assertEquals("StartA", text(c, R.id.tv_start_addr));
		assertEquals(o.getCreateTimeStr(), text(c, R.id.tv_reserve_time));
		// No reason was given, so the field stays empty.
		assertEquals("", text(c, R.id.reasonTv));
		c.findViewById(R.id.callBtn).performClick();
		// Confirming the dialog starts the dial intent to the driver's number.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.submitLayout).performClick();
		assertEquals("tel:" + o.getDriver().getTel(), shadowOf(c).getNextStartedActivity().getDataString());

		c.findViewById(R.id.complaintBtn).performClick();
		assertFalse(c.isFinishing());
		IntentForResult s = shadowOf(c).getNextStartedActivityForResult();
		PassengerComplaint p = open(PassengerComplaint.class, s.intent);
		p.findViewById(R.id.submitBtn).performClick();
		// Submitting without a chosen reason is refused before any request.
		assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());
		((RadioGroup) p.findViewById(R.id.reasonGroup)).getChildAt(0).performClick();
		((EditText) p.findViewById(R.id.complaintEdit)).setText("Rude");
		p.findViewById(R.id.submitBtn).performClick();
		Stage.until(p::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals(ComplaintActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName()); // X3
		shadowOf(c).receiveResult(s.intent, Activity.RESULT_OK, null);
		// The complaint screen's OK result closes this screen with OK too.
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
	}

	@Test
	public void replyToAComplaint() {
		ComplaintActivity c = open(ComplaintActivity.class, new Intent().putExtra("complaintID", "1001"));
		c.findViewById(R.id.sendBtn).performClick();
		// An empty reply is refused.
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.replyEdit)).setText("Any news?");
		c.findViewById(R.id.sendBtn).performClick();
		ListView l = (ListView) c.findViewById(R.id.listView);
		// The sent reply appears as the list's only row once the request returns.
		Stage.until(() -> l.getAdapter().getCount() == 1);
		assertEquals("Any news?", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.textView2)).getText().toString());
		// The edit box is cleared after sending.
		assertEquals("", text(c, R.id.replyEdit));
	}

	@Test
	public void finishedOrderStatus() throws Exception {
		String id = fared("23.5&cash=1");
		driver("finish", id);
		// Changes the password at the server from 123456 to 12&34, with its & sent as %26.
		Stage.get("/api/taxi_passenger/updateProfile.faces?phoneNum=" + me.getPhoneNum() + "&password=123456&newPasswd=12%2634");
		// The app now holds only the phone number and the new password, so the screen must load
		// the order with those.
		app.SetCurPassenger(new Passenger(new JSONObject().put("phoneNum", me.getPhoneNum()).put("password", "12&34")));
		StatusFinishOrder s = open(StatusFinishOrder.class, orderId(id));
		Stage.until(() -> text(s, R.id.startTv).length() > 0);
		assertEquals("EndB", text(s, R.id.endTv));
		// The price is shown with two decimals.
		assertEquals("¥23.50", text(s, R.id.priceTv));
		assertTrue(text(s, R.id.driverTv).length() > 0);
	}

	@Test
	public void unfinishedOrderStatusDecryptsThePrice() throws Exception {
		// The order's own fare is 0, so any price shown must come from priceDecrypt.
		JSONObject o = detail(fared("0"));
		// The server encrypts 235, and its Result becomes the order's priceDecrypt.
		o.put("priceDecrypt", new JSONObject(Stage.get("/api&module=Public&action=DesEncrypt&text=235")).getString("Result"));
		// The screen reads the order from app, not from its intent, which is empty.
		app.setCurTaxiOrder(new TaxiOrder(o));
		StatusNoFinishOrder n = open(StatusNoFinishOrder.class, new Intent());
		// Waits for the pay button to become enabled before checking the price.
		Stage.until(() -> n.findViewById(R.id.payBtn).isEnabled());
		// The assertions expect 235 to show as ¥23.50 and to be paid as 23.5.
		assertEquals("¥23.50", text(n, R.id.priceTv));
		n.findViewById(R.id.payBtn).performClick();
		IntentForResult s = shadowOf(n).getNextStartedActivityForResult();
		assertEquals(WallectPayWayActivity.class.getName(), s.intent.getComponent().getClassName());
		assertEquals("23.5", s.intent.getStringExtra("payPrice"));
		shadowOf(n).receiveResult(s.intent, Activity.RESULT_OK, null);
		// An OK from the wallet finishes this screen.
		assertTrue(n.isFinishing());
	}
}
