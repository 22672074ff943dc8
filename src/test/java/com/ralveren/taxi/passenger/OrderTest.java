/*
 * Drives the passenger's order flow under Robolectric, from the confirm screen through the waiting
 * screen to the driver's arrival. Each test presets a start address on MyApp and an end on the
 * current TaxiOrder, waits for the price to arrive, clicks the screen's controls and then checks
 * both the views and the order as Stage.get reports it. Robolectric does not launch the screens a
 * click starts. Tests take the started intent from the shadow, build that screen from it and
 * return its result with receiveResult, so the order of click, capture and receiveResult matters.
 * Expected prices come from price(), which asks the same count_price endpoint, so no tariff is
 * written into the assertions.
 */
package com.ralveren.taxi.passenger;

import static com.ralveren.taxi.passenger.Stage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.ralveren.taxi.passenger.activity.EndPlaceActivity;
import com.ralveren.taxi.passenger.activity.OrderComfirmActivity;
import com.ralveren.taxi.passenger.activity.OrderGetOnActivity;
import com.ralveren.taxi.passenger.activity.OrderUpdatePriceActivity;
import com.ralveren.taxi.passenger.activity.OrderWaitingActivity;
import com.ralveren.taxi.passenger.activity.PassengerCancelOrder;
import com.ralveren.taxi.passenger.activity.SelectTimeDialogActivity;
import com.ralveren.taxi.passenger.activity.ShowCountPriceActivity;
import com.ralveren.taxi.passenger.entity.AddressInfo;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: confirm an order (C1-C10, R1), wait for a driver (W1-W4), and the checks a user can trip on the way. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * The fixed trip origin that confirm() writes into the current address; expected distances are
	 * measured from here.
	 */
	private static final LatLng START = new LatLng(39.915, 116.404);
	/**
	 * Set afresh by start() before every test; next() reads sa and the query helpers read me, so
	 * no helper works before start() has run.
	 */
	private MyApp app;
	private ShadowApplication sa;
	private Passenger me;

	@Before
	public void start() {
		// The server comes up first, because the logged-in passenger it returns supplies the phone
		// number and id that later queries send.
		Stage.server();
		app = (MyApp) RuntimeEnvironment.getApplication();
		sa = shadowOf(app);
		me = Stage.loggedIn(app);
	}

	/** C1-C3, C6: a trip of over an hour gets its distance and the price of its whole minutes; car types; price rules. */
	@Test
	public void routeCarTypesPriceAndRules() {
		// From START to this end is roughly 36 km, which at the 30 km/h that price() assumes is
		// just over an hour. That tests a whole-minute count above 60.
		OrderComfirmActivity c = confirm("taxi", 40.2, 116.6);
		long m = metres(START, new LatLng(40.2, 116.6));
		// The distance label wraps the metres divided by 1000, formatted by convertMoneyString,
		// between two fixed strings.
		assertEquals("大约" + CommMethod.convertMoneyString(m / 1000.0, null) + "公里", text(c, R.id.distanceTv));
		assertEquals(price("1", m), text(c, R.id.priceTxt));
		assertEquals("10.00", text(c, R.id.couponPriceTxt));
		assertEquals("信息确认", text(c, R.id.title));
		// In the "taxi" mode the reserve-time row is hidden; the "favourable" mode shows it
		// instead.
		assertEquals(View.GONE, c.findViewById(R.id.reserveTimeLayout).getVisibility());
		// Car type names load asynchronously, so the test waits for the second label before it
		// reads the first.
		Stage.until(() -> text(c, R.id.car_hight).equals("舒适型"));
		assertEquals("经济型", text(c, R.id.car_income));
		// Computed before the click so the waiting lambda compares against a fixed string.
		String premium = price("2", m);
		c.findViewById(R.id.gaoduanLayout).performClick();
		Stage.until(() -> text(c, R.id.priceTxt).equals(premium));
		// Choosing the layout also writes car type "2" into MyApp's current order, which the price
		// and the submitted order use.
		assertEquals("2", app.getCurTaxiOrder().getCarTypeId());

		c.findViewById(R.id.showCountPriceTv).performClick();
		// The rules link only records a start, so the rules screen is built from the captured
		// intent.
		ShowCountPriceActivity rules = Robolectric.buildActivity(ShowCountPriceActivity.class, next(ShowCountPriceActivity.class))
				.setup().get();
		// The rules text fills in asynchronously; the test waits until the second car type appears
		// and then checks that the first type's tariff opens it.
		Stage.until(() -> text(rules, R.id.rulesTv).contains("舒适型"));
		assertTrue(text(rules, R.id.rulesTv).startsWith("经济型\n起步价 ¥10.0，5公里 ¥14.0"));
	}

	/** C4, C10, C7, W1, W2, W4: people, tip and bond go with the order; it is pushed to the drivers; the poll sees one accept. */
	@Test
	public void immediateOrderIsPushedAndAcceptedByPoll() throws Exception {
		OrderComfirmActivity c = confirm("taxi", 39.95, 116.45);
		String price = price("2", metres(START, new LatLng(39.95, 116.45)));
		c.findViewById(R.id.gaoduanLayout).performClick();
		Stage.until(() -> text(c, R.id.priceTxt).equals(price));
		// People, tip and bond each go onto the current order. The bond click pays a deposit, and
		// the label and image then confirm it.
		c.findViewById(R.id.people3Btn).performClick();
		c.findViewById(R.id.price10Btn).performClick();
		c.findViewById(R.id.bondLayout).performClick();
		Stage.until(() -> text(c, R.id.bondText).equals("已缴保证金"));
		assertTrue(c.findViewById(R.id.hadPayImage).isShown());
		// Submitting an immediate order starts the waiting screen and finishes the confirm screen
		// in the same step.
		c.findViewById(R.id.reserveSubmitLayout).performClick();
		Intent w = next(OrderWaitingActivity.class);
		assertTrue(c.isFinishing());
		assertEquals("2", w.getStringExtra("carTypeId"));
		String id = app.getCurTaxiOrder().getOrderId();
		// Re-reads the order from the server so the checks cover what was actually stored; type
		// "p" marks an immediate order.
		JSONObject o = detail(id);
		assertEquals("p", o.getString("type"));
		assertEquals("2", o.getString("carTypeId"));
		assertEquals("3", o.getString("peopleCount"));
		assertEquals("10", o.getString("tip"));
		assertEquals(Double.parseDouble(price), o.getDouble("price"), 0.001);
		// A positive bondId shows that the deposit paid above is linked to this order.
		assertTrue(o.getInt("bondId") > 0);

		OrderWaitingActivity wait = Robolectric.buildActivity(OrderWaitingActivity.class, w).setup().get();
		assertEquals("等待应答", text(wait, R.id.title));
		assertEquals(CommMethod.convertMoneyString(Double.parseDouble(price), null) + "元", text(wait, R.id.priceTv));
		// The waiting screen's poll fills MyApp's driver list. The test waits until the list is
		// non-empty and the count view shows its size.
		Stage.until(() -> app.getCurDriverList() != null && !app.getCurDriverList().isEmpty()
				&& text(wait, R.id.pushDriverCount).equals(app.getCurDriverList().size() + ""));
		// The driver's accept is made on the server; the waiting screen's poll then sees it and
		// starts OrderGetOnActivity with the order.
		String tel = new JSONObject(Stage.get("/driver?step=accept&orderId=" + id)).getJSONObject("driver").getString("tel");
		TaxiOrder taken = (TaxiOrder) next(OrderGetOnActivity.class).getSerializableExtra("taxiOrder");
		Stage.get("/driver?step=cancel&orderId=" + id);
		assertEquals(id, taken.getOrderId());
		assertEquals(tel, taken.getDriver().getTel());
		// The countdown view must still read between 31 and 40, so the accept was picked up within
		// the poll's first seconds.
		int left = Integer.parseInt(text(wait, R.id.timeWait));
		assertTrue(left <= 40 && left > 30);
		assertTrue(wait.isFinishing());
	}

	/** C5, C8, R1: time, start and end picked (a new route re-prices); the reserved order keeps it all; its waiting screen. */
	@Test
	public void reservedOrderWithPickedTimeStartAndEnd() throws Exception {
		// The "favourable" mode makes this a reserved order: the title changes and the time row
		// shows.
		OrderComfirmActivity c = confirm("favourable", 39.95, 116.45);
		assertEquals("预约打车", text(c, R.id.title));
		c.findViewById(R.id.reserveTimeLayout).performClick();
		// The time row starts SelectTimeDialogActivity for a result under request code 905.
		IntentForResult r = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(905, r.requestCode);
		SelectTimeDialogActivity t = Robolectric.buildActivity(SelectTimeDialogActivity.class, r.intent).setup().get();
		// Tomorrow at 09:30 is set on the pickers, and the same Calendar later builds the expected
		// useTime and alarm.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) t.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		((TimePicker) t.findViewById(R.id.timePicker)).setHour(9);
		((TimePicker) t.findViewById(R.id.timePicker)).setMinute(30);
		t.findViewById(R.id.submitBtn).performClick();
		// Passes the picker screen's own result code and intent back to the confirm screen, as if
		// that screen had returned.
		shadowOf(c).receiveResult(r.intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		assertEquals("明天 09:30", text(c, R.id.reserveTimeText));

		// EndPlaceActivity writes the chosen place into the current order before it returns, so
		// the test writes the fields itself and pick() returns RESULT_OK.
		TaxiOrder o = app.getCurTaxiOrder();
		o.setStartAddr("New start");
		o.setStartLat("39.92");
		o.setStartLng("116.41");
		// The start row uses request code 906 and marks its intent with isStart true; the end row
		// uses 907.
		assertTrue(pick(c, R.id.reserveStartPlaceLayout, 906).getBooleanExtra("isStart", false));
		assertEquals("New start", text(c, R.id.reserveStartText));
		// The price for the new start to the unchanged end at 39.95, 116.45.
		String between = price("1", metres(new LatLng(39.92, 116.41), new LatLng(39.95, 116.45)));
		Stage.until(() -> text(c, R.id.priceTxt).equals(between)); // this search's price first, so it cannot land last
		o.setEndAddr("New end");
		o.setEndLat("40.0");
		o.setEndLng("116.5");
		pick(c, R.id.reserveEndPlaceLayout, 907);
		assertEquals("New end", text(c, R.id.reserveEndText));
		// After both picks, the route runs from the picked start to the picked end, and both the
		// price and the distance label follow it.
		long m = metres(new LatLng(39.92, 116.41), new LatLng(40.0, 116.5));
		String price = price("1", m);
		Stage.until(() -> text(c, R.id.priceTxt).equals(price));
		assertEquals("大约" + CommMethod.convertMoneyString(m / 1000.0, null) + "公里", text(c, R.id.distanceTv));

		c.findViewById(R.id.people2Btn).performClick();
		c.findViewById(R.id.price5Btn).performClick();
		c.findViewById(R.id.reserveSubmitLayout).performClick();
		Intent w = next(OrderWaitingActivity.class);
		JSONObject d = detail(app.getCurTaxiOrder().getOrderId());
		// Type "r" marks a reserved order. Its useTime is tomorrow's date as yyyy-MM-dd followed
		// by the picked time.
		assertEquals("r", d.getString("type"));
		assertEquals(CommMethod.formatDate(day.getTime(), "yyyy-MM-dd") + " 09:30", d.getString("useTime"));
		assertEquals("New start", d.getString("startAddr"));
		assertEquals("New end", d.getString("endAddr"));
		assertEquals("2", d.getString("peopleCount"));
		assertEquals("5", d.getString("tip"));
		assertEquals(Double.parseDouble(price), d.getDouble("price"), 0.001);
		// The Calendar still carries the current seconds and milliseconds, so these are zeroed to
		// get exactly 09:30:00.000 local time tomorrow.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 9, 30, 0);
		day.set(Calendar.MILLISECOND, 0);
		assertEquals(day.getTimeInMillis(), shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm().getTriggerAtMs()); // ReceiverAlarm reminds at the reserved time
		ActivityController<OrderWaitingActivity> wc = Robolectric.buildActivity(OrderWaitingActivity.class, w).setup();
		// The reserved waiting screen hides the bottom price layout.
		assertEquals(View.GONE, wc.get().findViewById(R.id.bottomPriceLayout).getVisibility());
		// The driver-confirm broadcast, carrying the stored order JSON, makes the waiting screen
		// open OrderGetOnActivity for that order.
		app.sendBroadcast(new Intent("receive_driver_confirm_get_on").putExtra("response_for_new_order", d.toString()));
		assertEquals(d.getString("orderId"), ((TaxiOrder) next(OrderGetOnActivity.class).getSerializableExtra("taxiOrder")).getOrderId());
		wc.destroy();
	}

	/** The submit checks in their order, then C9: an unfinished order on the account opens its screen. */
	@Test
	public void submitChecksThenUnfinishedOrderDialog() throws Exception {
		// The mode is a static field read when the screen is created, so it must be set before
		// buildActivity. No end is preset here.
		OrderComfirmActivity.parameter = "favourable";
		OrderComfirmActivity c = Robolectric.buildActivity(OrderComfirmActivity.class).setup().get();
		View submit = c.findViewById(R.id.reserveSubmitLayout);
		// The submit checks fire in this order: time, start, end, price still pending, then
		// distance. Each step below satisfies one check to reach the next toast.
		assertEquals("请选择出发时间", toast(submit::performClick));
		c.findViewById(R.id.reserveTimeLayout).performClick();
		// Returns a reservetime string one day ahead in yyyy-MM-dd HH:mm, the form the picker
		// screen sends back.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("reservetime", CommMethod.formatDate(new java.util.Date(System.currentTimeMillis() + 86400000L), "yyyy-MM-dd HH:mm")));
		assertEquals("请输入出发地", toast(submit::performClick));
		TaxiOrder o = app.getCurTaxiOrder();
		o.setStartAddr("Start");
		o.setStartLat("39.915");
		o.setStartLng("116.404");
		pick(c, R.id.reserveStartPlaceLayout, 906);
		assertEquals("请输入目的地", toast(submit::performClick));
		// An end address without coordinates leaves no price, so submit reports that the price is
		// still being computed.
		o.setEndAddr("Somewhere");
		pick(c, R.id.reserveEndPlaceLayout, 907);
		assertEquals("正在计算费用，请稍后", toast(submit::performClick));
		// Coordinates far from the start produce a price; once it shows, submit refuses with the
		// distance toast.
		o.setEndLat("31.23");
		o.setEndLng("121.47");
		pick(c, R.id.reserveEndPlaceLayout, 907);
		Stage.until(() -> text(c, R.id.priceTxt).length() > 0);
		assertEquals("距离太远，请您从新选择！", toast(submit::performClick));
		// No order id shows that none of the refused submits created an order.
		assertNull(o.getOrderId());

		// Creates an unfinished order for the same account directly; the reply is comma-separated
		// with the order id second.
		String other = Stage.get("/api/taxi_passenger/newOrder.faces?phoneNum=" + me.getPhoneNum()
				+ "&password=123456&startLati=39.9&startLongti=116.4").split(",")[1];
		o.setEndLat("39.95");
		o.setEndLng("116.45");
		pick(c, R.id.reserveEndPlaceLayout, 907);
		// Waits for a price below 1000 so the price left from the far route is not mistaken for
		// the new one.
		Stage.until(() -> text(c, R.id.priceTxt).length() > 0 && Double.parseDouble(text(c, R.id.priceTxt)) < 1000);
		submit.performClick();
		// The dialog is kept in an array so the lambda can store it. The test waits until the
		// dialog with the unfinished-order message is showing.
		Dialog[] d = new Dialog[1];
		Stage.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].findViewById(R.id.messageTv) != null
				&& text(d[0], R.id.messageTv).equals("您有未完成订单，请先完成该订单。"));
		// While that dialog is up, the submit row is disabled.
		assertFalse(submit.isClickable());
		Dialog first = d[0];
		first.findViewById(R.id.cancelLayout).performClick();
		Stage.until(submit::isClickable); // the order can be sent again
		submit.performClick();
		// A second submit raises a new dialog, told apart from the first by identity.
		Stage.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != first && d[0].findViewById(R.id.messageTv) != null);
		// Confirming opens the unfinished order's get-on screen rather than sending the new order,
		// and the confirm screen finishes.
		d[0].findViewById(R.id.submitLayout).performClick();
		Intent g = next(OrderGetOnActivity.class);
		assertEquals(other, ((TaxiOrder) g.getSerializableExtra("taxiOrder")).getOrderId());
		assertTrue(c.isFinishing());
		ActivityController<OrderGetOnActivity> gc = Robolectric.buildActivity(OrderGetOnActivity.class, g).setup();
		Stage.until(() -> text(gc.get(), R.id.waitview).length() > 0); // the order has no driver yet
		gc.destroy();
	}

	/** Request codes 3 and 1071: raise the price from PassengerCancelOrder, then cancel there with a reason. */
	@Test
	public void raisePriceThenCancelWithReason() throws Exception {
		ActivityController<OrderWaitingActivity> wc = waiting();
		OrderWaitingActivity wait = wc.get();
		String id = app.getCurTaxiOrder().getOrderId();
		// Cancel on the waiting screen starts PassengerCancelOrder for result under request code
		// 3.
		wait.findViewById(R.id.cancelBtn).performClick();
		IntentForResult r = shadowOf(wait).getNextStartedActivityForResult();
		assertEquals(3, r.requestCode);
		PassengerCancelOrder pc = Robolectric.buildActivity(PassengerCancelOrder.class, r.intent).setup().get();
		pc.findViewById(R.id.addPriceBtn).performClick();
		// Returning the add-price result makes the waiting screen start OrderUpdatePriceActivity
		// under request code 1071.
		shadowOf(wait).receiveResult(r.intent, shadowOf(pc).getResultCode(), shadowOf(pc).getResultIntent());
		r = shadowOf(wait).getNextStartedActivityForResult();
		assertEquals(1071, r.requestCode);
		OrderUpdatePriceActivity up = Robolectric.buildActivity(OrderUpdatePriceActivity.class, r.intent).setup().get();
		((TextView) up.findViewById(R.id.priceEdit)).setText("88");
		up.findViewById(R.id.submitBtn).performClick();
		// The new price is sent asynchronously, so the test polls the stored order until it reads
		// 88.
		Stage.until(() -> detail(id).optDouble("price") == 88);

		wait.findViewById(R.id.cancelBtn).performClick();
		r = shadowOf(wait).getNextStartedActivityForResult();
		PassengerCancelOrder pc2 = Robolectric.buildActivity(PassengerCancelOrder.class, r.intent).setup().get();
		((RadioButton) ((RadioGroup) pc2.findViewById(R.id.reasonGroup)).getChildAt(1)).setChecked(true);
		pc2.findViewById(R.id.submitBtn).performClick();
		Stage.until(pc2::isFinishing);
		// Relaying the cancel screen's result finishes the waiting screen; the stored status is
		// then "2".
		shadowOf(wait).receiveResult(r.intent, shadowOf(pc2).getResultCode(), shadowOf(pc2).getResultIntent());
		assertTrue(wait.isFinishing());
		assertEquals("2", detail(id).getString("status"));
		wc.destroy();
	}

	/** W3: the confirm dialog cancels a waiting order; once a driver took the next one, cancel is refused and it opens. */
	@Test
	public void cancelByDialogThenRefusedOnceTaken() throws Exception {
		ActivityController<OrderWaitingActivity> wc = waiting();
		String id = app.getCurTaxiOrder().getOrderId();
		// The title's right button opens the confirm dialog, and its submit row cancels the
		// waiting order.
		wc.get().findViewById(R.id.rightTv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submitLayout).performClick();
		Stage.until(wc.get()::isFinishing);
		assertEquals("2", detail(id).getString("status"));
		// A cancelled order is also cleared from MyApp's current order, so its id is null.
		assertNull(app.getCurTaxiOrder().getOrderId());
		wc.destroy();

		OrderWaitingActivity wait = waiting().get();
		String id2 = app.getCurTaxiOrder().getOrderId();
		// The driver accepts the second order before the passenger tries to cancel it.
		Stage.get("/driver?step=accept&orderId=" + id2);
		// The back key raises the same confirm dialog as the title button.
		wait.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Cancelling now fails with a toast. The screen opens the get-on screen for the taken
		// order instead, with status "4".
		assertEquals("取消失败，司机已接单。",
				toast(() -> ShadowDialog.getLatestDialog().findViewById(R.id.submitLayout).performClick()));
		Intent g = next(OrderGetOnActivity.class);
		Stage.get("/driver?step=cancel&orderId=" + id2);
		assertEquals(id2, ((TaxiOrder) g.getSerializableExtra("taxiOrder")).getOrderId());
		assertEquals("4", ((TaxiOrder) g.getSerializableExtra("taxiOrder")).getStatus());
	}

	/** The confirm screen for a trip from START to the given end, once its price has come. */
	private OrderComfirmActivity confirm(String mode, double lat, double lng) {
		// The start goes into MyApp's current address and the end into the current order; the
		// screen reads both when it is created.
		AddressInfo start = new AddressInfo();
		start.setName("Start");
		start.setLati(START.latitude + "");
		start.setLongi(START.longitude + "");
		app.setCurAddressInfo(start);
		TaxiOrder o = app.getCurTaxiOrder();
		o.setEndAddr("End");
		o.setEndLat(lat + "");
		o.setEndLng(lng + "");
		OrderComfirmActivity.parameter = mode;
		OrderComfirmActivity c = Robolectric.buildActivity(OrderComfirmActivity.class).setup().get();
		// Returns only once a price is showing, so callers start from a priced route.
		Stage.until(() -> text(c, R.id.priceTxt).length() > 0);
		return c;
	}

	/** An immediate order submitted on the confirm screen, and the waiting screen it opens. */
	private ActivityController<OrderWaitingActivity> waiting() {
		// Submits an immediate order to the fixed end and builds the waiting screen from the
		// intent the submit started.
		confirm("taxi", 39.95, 116.45).findViewById(R.id.reserveSubmitLayout).performClick();
		return Robolectric.buildActivity(OrderWaitingActivity.class, next(OrderWaitingActivity.class)).setup();
	}

	/** Taps a row opening EndPlaceActivity and returns RESULT_OK to it, as that screen does after writing the order. */
	private static Intent pick(Activity a, int row, int requestCode) {
		// The click only records a start for result; the test checks its request code and answers
		// RESULT_OK with an empty intent.
		a.findViewById(row).performClick();
		EndPlaceActivity.isPickingStart = false;
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, r.requestCode);
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
		return r.intent;
	}

	/** What the stand-in charges for the route the map gives over that many metres (30 km/h, whole minutes). */
	private String price(String carType, long m) {
		// The minute count divides the seconds at 30 km/h by 60 using whole-number division. For
		// example, 10000 m gives round(1200) seconds and then 20 minutes. The reply is formatted
		// the way the price view shows it.
		String r = Stage.get("/api/taxi_passenger/count_price.faces?distance=" + m + "&useMinute="
				+ Math.round(m / (30000 / 3600.0)) / 60 + "&carTypeId=" + carType + "&passengerId=" + me.getId());
		try {
			return CommMethod.convertNumber2StringDecimal1(new JSONObject(r).getDouble("countPrice"));
		} catch (Exception e) {
			// A reply that is not JSON fails the test and carries the raw text.
			throw new AssertionError(r, e);
		}
	}

	private JSONObject detail(String id) {
		// Reads one order through the passenger API; every field check in these tests goes through
		// this.
		String r = Stage.get("/api/taxi_passenger/orderDetail.faces?phoneNum=" + me.getPhoneNum() + "&password=123456&orderId=" + id);
		try {
			return new JSONObject(r);
		} catch (Exception e) {
			throw new AssertionError(r, e);
		}
	}

	private static long metres(LatLng a, LatLng b) {
		// Rounded to whole metres, the same number price() sends as the distance.
		return Math.round(Places.distance(a, b));
	}

	private Intent next(Class<?> type) {
		Intent[] i = new Intent[1];
		// Takes started intents until one of the wanted class appears; any others started before
		// it are dropped.
		Stage.until(() -> (i[0] = sa.getNextStartedActivity()) != null && i[0].getComponent().getClassName().equals(type.getName()));
		return i[0];
	}


	/** Runs the action and waits for the next toast it leads to. */
	private static String toast(Runnable action) {
		// The count is taken before the action, so a toast shown earlier cannot satisfy the wait.
		int n = ShadowToast.shownToastCount();
		action.run();
		Stage.until(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}
}
