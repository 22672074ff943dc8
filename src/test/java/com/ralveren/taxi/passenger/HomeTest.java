/*
 * Tests the home map, the pickup and destination pickers, saved addresses and the side menus
 * against a server that Stage prepares and a device location given by the stub.location system
 * property. setUp sets that property and tearDown restores it. Each test also gets a logged-in
 * passenger and a reset EndPlaceActivity.isPickingStart, a static that would otherwise carry
 * start-mode picking into the next test. The helpers open activities, wait for home to name its
 * first position, type into search boxes and wait for rows, switch the network, and create orders
 * that they move on through driver steps. Screen changes are checked through Stage.next on the
 * started intent, and results are delivered by hand with receiveResult.
 */
package com.ralveren.taxi.passenger;

import static com.ralveren.taxi.passenger.Stage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.ralveren.taxi.passenger.activity.*;
import com.ralveren.taxi.passenger.entity.AddressInfo;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.service.ServiceBdLocation;
import com.ralveren.taxi.passenger.util.MyApp;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: the home map, picking the pickup and the destination, saved addresses, and the side menus. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private static final String HERE = "长安大厦"; // the place at stub.location below
	private MyApp app;
	private ShadowApplication sa;
	private Passenger me;
	/**
	 * The property's value before setUp, kept so tearDown can put it back.
	 */
	private String location;
	/**
	 * The real network info, captured on the first network() call so that turning the network back
	 * on restores the same object.
	 */
	private NetworkInfo online;

	@Before
	public void setUp() {
		Stage.server();
		// System.setProperty returns the previous value, or null if there was none, and that value
		// is what tearDown restores.
		location = System.setProperty("stub.location", "39.9075,116.4040");
		app = (MyApp) RuntimeEnvironment.getApplication();
		sa = shadowOf(app);
		me = Stage.loggedIn(app);
		// A static survives between tests in the same run, so tests that set it to true depend on
		// this reset.
		EndPlaceActivity.isPickingStart = false;
	}

	@After
	public void tearDown() {
		// setProperty rejects a null value, so a property that was unset before is cleared
		// instead.
		if (location == null)
			System.clearProperty("stub.location");
		else
			System.setProperty("stub.location", location);
	}

	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapsView)).getMap();
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() takes the activity through create, start, post-create, resume and visible, so it
		// comes back laid out and resumed.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Home after its first fix has been named. */
	private HomeActivity home() {
		HomeActivity h = open(HomeActivity.class, null);
		// The pickup label shows HERE only once home has both located the device and named the
		// place; tests that need app.getCurAddressInfo() call this first.
		Stage.until(() -> text(h, R.id.startAddressTv).equals(HERE));
		return h;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types into a search box and waits for n rows. */
	private static ListView search(Activity a, int edit, String key, int n) {
		((EditText) a.findViewById(edit)).setText(key);
		ListView l = a.findViewById(R.id.listView);
		// The adapter is absent until the first results arrive, hence the null check before
		// counting.
		Stage.until(() -> l.getAdapter() != null && l.getAdapter().getCount() == n);
		return l;
	}

	private static void pick(ListView l, int row) {
		// The listener gets no row view, only the row index as both position and id.
		l.performItemClick(null, row, row);
	}

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the first call stores the live info, so a later network(true) can always restore it
		// even after going offline.
		if (online == null)
			online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
	}

	/** A driver step on a new order of mine; returns the order JSON the step gives. */
	private String order(String... steps) {
		// The order uses the logged-in passenger's own phone and password, and the reply's second
		// comma-separated field is the order id.
		String id = Stage.get("/api/taxi_passenger/newOrder.faces?phoneNum=" + me.getPhoneNum() + "&password="
				+ me.getPassword() + "&startLati=39.9075&startLongti=116.404&endLati=39.909&endLongti=116.459").split(",")[1];
		String json = null;
		// Each step is sent to the driver path in order and only the last reply is kept, so
		// calling with no steps returns null.
		for (String s : steps)
			json = Stage.get("/driver?step=" + s + "&orderId=" + id);
		return json;
	}

	/** O1-O4: locate me and name the pickup, drag the map to another pickup, back to my position; cars around. */
	@Test
	public void homeLocatesDragsAndReturnsWithCarsAround() {
		HomeActivity h = home();
		assertEquals(HERE, app.getCurAddressInfo().getName());
		// Markers must exist and match the server's driver list one for one before dragging the
		// map.
		Stage.until(() -> h.carMarkerList != null && !h.carMarkerList.isEmpty()
				&& h.carMarkerList.size() == app.getCurDriverList().size()); // a marker for each car the server lists

		// Moving the map centre makes home name a new pickup; latitude 39.9100 is stored as the
		// text 39.91, the way a double prints.
		map(h).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.9100, 116.3740)));
		Stage.until(() -> text(h, R.id.startAddressTv).equals("西单商厦"));
		assertEquals("西单商厦", app.getCurAddressInfo().getName());
		assertEquals("39.91", app.getCurAddressInfo().getLati());

		// The location row moves the map back to the device position, so the centre returns to
		// latitude 39.9075.
		h.findViewById(R.id.locationLayout).performClick();
		Stage.until(() -> text(h, R.id.startAddressTv).equals(HERE));
		assertEquals(39.9075, map(h).getMapStatus().target.latitude, 1e-9);
	}

	/** O5: the pickup picked from MyOptionLocationActivity's search. */
	@Test
	public void pickupChosenFromTheList() {
		HomeActivity h = home();
		h.findViewById(R.id.startAddrLayout).performClick();
		// The started intent is kept both to open the picker and to pair the picker's result with
		// it later.
		Intent i = Stage.next(MyOptionLocationActivity.class);
		MyOptionLocationActivity o = open(MyOptionLocationActivity.class, i);
		pick(search(o, R.id.keywordEdit, "西单", 1), 0);
		assertTrue(o.isFinishing());
		// The picker's recorded result code and intent are handed back to home by hand, which then
		// moves the pickup and the map centre to the picked place.
		shadowOf(h).receiveResult(i, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
		Stage.until(() -> "西单商厦".equals(app.getCurAddressInfo().getName()));
		assertEquals("西单商厦", text(h, R.id.startAddressTv));
		assertEquals(39.91, map(h).getMapStatus().target.latitude, 1e-9);
	}

	/** O6 and P3 (destination with a code): call now, search the destination, on to the order confirmation. */
	@Test
	public void callTaxiPicksTheDestinationAndOpensConfirm() {
		HomeActivity h = home();
		h.findViewById(R.id.callTaxiLayout).performClick();
		Intent i = Stage.next(EndPlaceActivity.class);
		assertEquals("useTaxi", i.getStringExtra("code"));
		// The call-now click sets this static to taxi, while reserve sets it to favourable, so the
		// confirmation screen can tell the two modes apart.
		assertEquals("taxi", OrderComfirmActivity.parameter);
		EndPlaceActivity e = open(EndPlaceActivity.class, i);
		AddressInfo here = app.getCurAddressInfo();
		app.setCurAddressInfo(null); // no fix yet: the pick asks for one
		ListView l = search(e, R.id.keyword_Edit, "国贸", 1);
		pick(l, 0);
		assertEquals("无当前位置，请先定位。", toast());
		app.setCurAddressInfo(here);
		pick(l, 0);
		Stage.next(OrderComfirmActivity.class);
		assertTrue(e.isFinishing());
		// The new order takes its start from the current address and its end from the picked
		// suggestion, including the end latitude as text.
		TaxiOrder o = app.getCurTaxiOrder();
		assertEquals(HERE, o.getStartAddr());
		assertEquals("国贸中心", o.getEndAddr());
		assertEquals("39.909", o.getEndLat());
	}

	/** O6 checks and O7: offline (pickup marker only, no destination screen); an unpaid order gives the dialog. */
	@Test
	public void offlineOrUnpaidCallOpensNoDestination() {
		network(false);
		HomeActivity h = open(HomeActivity.class, null);
		// Offline, home names no pickup and leaves the current address null, and calling toasts
		// no_network and starts nothing.
		assertEquals("", text(h, R.id.startAddressTv));
		assertNull(app.getCurAddressInfo());
		h.findViewById(R.id.callTaxiLayout).performClick();
		assertEquals(app.getString(R.string.no_network), toast());
		assertNull(sa.getNextStartedActivity());
		network(true);

		// An order taken through accept, geton and fare is left unpaid, and that is what blocks a
		// new call.
		order("accept", "geton", "fare");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the passenger refresh on resume, done at once
		h = home();
		h.findViewById(R.id.callTaxiLayout).performClick();
		assertNull(sa.getNextStartedActivity());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还有未完成的订单,请您查看用车记录!", text(d, R.id.messageTv));
		d.findViewById(R.id.submitLayout).performClick();
		// The dialog's submit row starts an activity for a result with request code 1015 instead
		// of the destination screen.
		assertEquals(1015, shadowOf(h).getNextStartedActivityForResult().requestCode);
	}

	/** V: playing back a recording that is not there tells so; the screen stays. */
	@Test
	public void playWithoutARecordingSaysSo() {
		// With ASSERT behaviour, a player call made in the wrong state fails the test instead of
		// passing quietly.
		ShadowMediaPlayer.setCreateListener((p, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		HomeActivity h = home();
		h.getHandler().sendEmptyMessage(6007); // a recording too short to keep
		// The play button shows only once the message has been handled on the main looper, so the
		// test waits for it.
		Stage.until(() -> h.findViewById(R.id.playSoundImage).getVisibility() == View.VISIBLE);
		h.findViewById(R.id.playSoundImage).performClick();
		assertEquals("语音文件不存在！", toast());
	}

	/** O8: reserve waits for a position, then opens the confirmation with a fresh order. */
	@Test
	public void reserveNeedsAPositionThenOpensConfirm() {
		HomeActivity h = home();
		BDLocation fix = app.getCurLocation();
		app.setCurLocation(null); // as before the first fix
		h.findViewById(R.id.reserveLayout).performClick();
		assertEquals("正在定位，等稍等...", toast());
		assertNull(sa.getNextStartedActivity());
		app.setCurLocation(fix);
		// The old order is kept to check that reserve makes a new TaxiOrder rather than reusing
		// the current one.
		TaxiOrder old = app.getCurTaxiOrder();
		h.findViewById(R.id.reserveLayout).performClick();
		assertEquals(908, shadowOf(h).getNextStartedActivityForResult().requestCode);
		assertEquals("favourable", OrderComfirmActivity.parameter);
		assertNotSame(old, app.getCurTaxiOrder());
	}

	/** O9: coming from the splash with GPS off, the prompt opens the location settings; with GPS on, no prompt. */
	@Test
	public void gpsPromptOpensLocationSettings() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// The prompt depends on this extra, the same one the splash passes on, so both openings
		// use it.
		Intent splash = new Intent().putExtra("source_activity", "ActivityLoad");
		open(HomeActivity.class, splash);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.start_gps_hint), text(d, R.id.messageTv));
		d.findViewById(R.id.submitLayout).performClick();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", sa.getNextStartedActivity().getAction());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		open(HomeActivity.class, splash);
		// The latest dialog is still the one from the first opening, which shows that the second
		// opening, with GPS on, showed none.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Searches from the newest broadcast back, so the latest of several with the same action wins,
	 * and throws an AssertionError if none matches.
	 */
	private Intent broadcast(String action) {
		List<Intent> l = sa.getBroadcastIntents();
		for (int i = l.size() - 1; i >= 0; i--)
			if (action.equals(l.get(i).getAction()))
				return l.get(i);
		throw new AssertionError("no broadcast " + action);
	}

	/** O10: pushes kept in MyApp while in the background (as ServiceIm keeps them) replay when home resumes. */
	@Test
	public void backgroundPushesReplayOnResume() throws Exception {
		String accepted = order("accept");
		String id = new TaxiOrder(new JSONObject(accepted)).getOrderId();
		String onBoard = Stage.get("/driver?step=geton&orderId=" + id);
		String fare = Stage.get("/driver?step=fare&orderId=" + id);
		// Stored pushes are set in MyApp before home opens, so opening it must replay them.
		app.setDriverCancel(accepted);
		app.setPayOrder(fare);
		// Opening home uses up both pushes: they are cleared, the fare is broadcast again,
		// OrderFee is started and the driver-cancel dialog is shown, while home itself stays open.
		HomeActivity h = open(HomeActivity.class, null);
		assertNull(app.getDriverCancel());
		assertNull(app.getPayOrder());
		assertEquals(fare, broadcast("receive_car_price").getStringExtra("response_for_new_order"));
		assertEquals(OrderFee.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("司机取消订单。", text(d, R.id.messageTv));
		d.findViewById(R.id.closeBtn).performClick();
		Intent c = Stage.next(DriverCancelOrderActivity.class);
		assertEquals(id, ((TaxiOrder) c.getSerializableExtra("order")).getOrderId());
		assertFalse(h.isFinishing());

		app.setReceiveDriverResponse(accepted);
		// A stored driver response finishes home at once and is broadcast again under its action
		// name, spelled as the code spells it.
		assertTrue(open(HomeActivity.class, null).isFinishing());
		assertEquals(accepted, broadcast("reveive_driver_resopnse_success").getStringExtra("response_for_new_order"));

		app.setConfirmOrder(onBoard);
		// A stored boarding confirmation also finishes home; it is cleared and broadcast again.
		assertTrue(open(HomeActivity.class, null).isFinishing());
		assertNull(app.getConfirmOrder());
		assertEquals(onBoard, broadcast("receive_driver_confirm_get_on").getStringExtra("response_for_new_order"));

		// Clearing the earlier starts lets Stage.next see only what the next opening starts.
		sa.clearNextStartedActivities();
		// The stored cancellation is cleared once used, so the driver-cancel screen opens for this
		// resume only.
		app.setCancelOrderId(accepted); // opens the driver-cancel screen once, not on every resume
		open(HomeActivity.class, null);
		assertEquals(id, ((TaxiOrder) Stage.next(DriverCancelOrderActivity.class).getSerializableExtra("order")).getOrderId());
		assertNull(app.getCancelOrderId());
	}

	/** O11: after a driver's response the in-order panel pays (with its checks), cancels, calls and finishes over the socket. */
	@Test
	public void inOrderPanelPaysCancelsAndFinishes() throws Exception {
		// The location service is created so that its socket manager comes up, which the finish
		// step waits for; it is destroyed at the end.
		ServiceController<ServiceBdLocation> loc = Robolectric.buildService(ServiceBdLocation.class).create();
		HomeActivity h = home();
		h.findViewById(R.id.reserveLayout).performClick();
		// Confirming the reservation opens AppointReserveCallOrderActivity; its OK result with
		// returnResult driverResponse shows the in-order panel, titled with the car code.
		shadowOf(h).receiveResult(Stage.next(OrderComfirmActivity.class), Activity.RESULT_OK, null);
		TaxiOrder o = new TaxiOrder(new JSONObject(order("accept")));
		app.setCurTaxiOrder(o); // as the driver's response leaves it
		shadowOf(h).receiveResult(Stage.next(AppointReserveCallOrderActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("returnResult", "driverResponse"));
		assertTrue(h.findViewById(R.id.bottomOperateLayout).isShown());
		assertEquals(o.getDriver().getCarCode(), text(h, R.id.title));

		h.findViewById(R.id.payLayout).performClick();
		EditText price = h.findViewById(R.id.payPriceText);
		// Each pair is an amount and its toast: empty, three decimals, zero, 1000 over the limit
		// and a lone dot; none of them opens the payment screen.
		for (String[] c : new String[][] { { "", "请输入金额" }, { "1.234", "金额输入有误" }, { "0", "金额输入有误" },
				{ "1000", "金额不能大于1000" }, { ".", "金额输入有误" } }) {
			price.setText(c[0]);
			h.findViewById(R.id.paySubmitLayout).performClick();
			assertEquals(c[1], toast());
		}
		assertNull(sa.getNextStartedActivity());
		h.findViewById(R.id.addMoneyBtn).performClick(); // "." is no amount to add to
		// Trace: adding to the dot changes nothing, 1 minus stays 1 because it may not reach 0,
		// adding makes 2, and submit passes payPrice 2.
		price.setText("1");
		h.findViewById(R.id.subMoneyBtn).performClick(); // not down to 0
		h.findViewById(R.id.addMoneyBtn).performClick();
		h.findViewById(R.id.paySubmitLayout).performClick();
		Intent pay = Stage.next(WallectPayWayActivity.class);
		assertEquals("2", pay.getStringExtra("payPrice"));
		assertEquals("taxi_price", pay.getStringExtra("payModel"));
		assertEquals(o.getOrderId(), pay.getStringExtra("orderId"));

		// Cancelling from the panel opens the reason screen with the order id and request code
		// 911, as the free-ride cancel does.
		h.findViewById(R.id.cancelBottomOperateLayout).performClick();
		assertEquals(o.getOrderId(), Stage.next(NoGetOnReasonActivity.class).getStringExtra("orderId"));
		assertEquals(911, shadowOf(h).getNextStartedActivityForResult().requestCode);
		h.findViewById(R.id.callBottomOperateLayout).performClick();
		// Calling asks first, and the positive button leads to a tel: intent with the driver's
		// number, which the test waits for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stage.until(() -> sa.peekNextStartedActivity() != null);
		assertEquals("tel:" + o.getDriver().getTel(), sa.getNextStartedActivity().getDataString());

		// The driver steps move the order on board and then to a fare, so finishing has a fare to
		// settle.
		Stage.get("/driver?step=geton&orderId=" + o.getOrderId());
		Stage.get("/driver?step=fare&orderId=" + o.getOrderId());
		Stage.until(() -> ServiceBdLocation.getSocketThreadManager() != null);
		h.findViewById(R.id.finishBottomOperateLayout).performClick();
		Stage.until(() -> sa.peekNextStartedActivity() != null);
		assertEquals(o.getOrderId(), Stage.next(StatusFinishOrder.class).getStringExtra("orderId"));
		assertNull(sa.getNextStartedActivity()); // once
		assertFalse(h.findViewById(R.id.bottomOperateLayout).isShown()); // back to calling
		// After finishing, the server's copy of the order has a pay time.
		assertFalse(new TaxiOrder(new JSONObject(Stage.get("/api/taxi_passenger/orderDetail.faces?phoneNum=" + me.getPhoneNum()
				+ "&password=" + me.getPassword() + "&orderId=" + o.getOrderId()))).getPayTime().isEmpty());
		loc.destroy();
	}

	/** S6: home's side menu opens each screen; share and notice results set the new-notice badge; logged out, login. */
	@Test
	public void homeMenuOpensEachScreenAndTheNoticeBadge() {
		// The controller is kept so the screen can be paused and resumed after logout.
		ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity h = hc.get();
		View menu = h.findViewById(R.id.setLayout);
		assertFalse(menu.isShown());
		h.findViewById(R.id.leftLayout).performClick();
		assertTrue(menu.isShown());
		assertEquals(me.getPhoneNum(), text(h, R.id.phoneText));
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.profileLayout, R.id.setLayout, R.id.useRecordLayout, R.id.wallentLayout, R.id.usehelpLayout,
				R.id.aboutLayout };
		Class<?>[] screens = { MyAccountActivity.class, MySettingActivity.class, MyOrderHistoryListActivity.class,
				MyAcountScoreCouponMoneyActivity.class, HelpActivity.class, ActivityAbout.class };
		for (int i = 0; i < rows.length; i++) {
			h.findViewById(rows[i]).performClick();
			Stage.next(screens[i]);
		}
		app.setNewIds(7); // as the start screen's system info request sets it
		View badge = h.findViewById(R.id.newNoticeImg);
		h.findViewById(R.id.shareLayout).performClick();
		shadowOf(h).receiveResult(Stage.next(ShareInviteActivity.class), Activity.RESULT_OK, null);
		// With new notices counted, returning from the share screen shows the badge; returning
		// from the notice screen hides it.
		assertEquals(View.VISIBLE, badge.getVisibility());
		h.findViewById(R.id.noticeLayout).performClick();
		Intent n = Stage.next(NoticeActivity.class);
		open(NoticeActivity.class, n).finish();
		shadowOf(h).receiveResult(n, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, badge.getVisibility());

		app.logout();
		// Pausing and resuming makes home reread the login state, after which the profile row is
		// hidden and records, the menu and calling all open the login.
		hc.pause().resume();
		assertEquals(View.GONE, h.findViewById(R.id.profileLayout).getVisibility());
		h.findViewById(R.id.useRecordLayout).performClick();
		Stage.next(ActivityLogin.class);
		h.findViewById(R.id.leftLayout).performClick();
		Stage.next(ActivityLogin.class);
		h.findViewById(R.id.callTaxiLayout).performClick();
		Stage.next(ActivityLogin.class);
	}

	/** S4: logged out, every row of the start screen's side menu opens the login. */
	@Test
	public void startMenuLoggedOutOpensTheLogin() {
		app.logout();
		ActivityFirstInterface f = open(ActivityFirstInterface.class, null);
		for (int row : new int[] { R.id.leftLayout, R.id.profileLayout, R.id.setLayout, R.id.useRecordLayout,
				R.id.wallentLayout, R.id.usehelpLayout, R.id.aboutLayout, R.id.shareLayout, R.id.noticeLayout }) {
			// Stage.next takes each started intent, so every row's start is checked on its own.
			f.findViewById(row).performClick();
			Stage.next(ActivityLogin.class);
		}
	}

	/**
	 * Builds a saved place at fixed coordinates 39.865, 116.378, which the history test reads back
	 * as the end longitude.
	 */
	private static AddressInfo place(String name, String type) {
		AddressInfo a = new AddressInfo();
		a.setName(name);
		a.setType(type);
		a.setLati("39.865");
		a.setLongi("116.378");
		return a;
	}

	/** P1, P2 in the three modes; checks: no position, no network, a long name cut, a start not yet known. */
	@Test
	public void savedAddressInEachModeWithItsChecks() {
		Intent withCode = new Intent().putExtra("code", "useTaxi");
		EndPlaceActivity e = open(EndPlaceActivity.class, withCode);
		// Before home() has run there is no current address, so the saved-home row only toasts.
		e.findViewById(R.id.homeLayout).performClick();
		assertEquals("无当前位置，请先定位。", toast());
		home();
		network(false);
		e.findViewById(R.id.homeLayout).performClick();
		assertEquals(app.getString(R.string.no_network), toast());
		network(true);
		e.findViewById(R.id.homeLayout).performClick();
		Intent edit = Stage.next(EditAddressActivity.class);
		assertEquals("home", ((AddressInfo) edit.getSerializableExtra("address")).getType());
		EditAddressActivity ed = open(EditAddressActivity.class, edit);
		pick(search(ed, R.id.keywordEdit, "首都机场", 1), 0);
		// Only the edit screen's result code is passed back; the saved place is read from local
		// storage, not from an intent.
		shadowOf(e).receiveResult(edit, shadowOf(ed).getResultCode(), null);
		String full = "北京市顺义区首都机场T3航站楼";
		// The saved name has 15 characters, and the row shows its first 14 followed by three dots.
		assertEquals(full.substring(0, 14) + "...", text(e, R.id.homeText));

		// With a home address saved, the code mode goes straight to the confirmation with the
		// current place as start and the full name as end.
		e.findViewById(R.id.homeLayout).performClick();
		Stage.next(OrderComfirmActivity.class);
		assertEquals(HERE, app.getCurTaxiOrder().getStartAddr());
		assertEquals(full, app.getCurTaxiOrder().getEndAddr());

		app.setCurTaxiOrder(null);
		// Opened with no intent, the same row needs the order's start first, so the tap toasts and
		// the screen stays.
		EndPlaceActivity end = open(EndPlaceActivity.class, null); // from the confirmation's end row
		end.findViewById(R.id.homeLayout).performClick();
		assertEquals("当前无位置信息，请先定位。", toast());
		assertFalse(end.isFinishing());
		app.getCurTaxiOrder().setStartAddr("西单商厦");
		end.findViewById(R.id.homeLayout).performClick();
		// Once the order has a start, the row returns OK and sets only the end, leaving the start
		// as it was.
		assertEquals(Activity.RESULT_OK, shadowOf(end).getResultCode());
		assertEquals("西单商厦", app.getCurTaxiOrder().getStartAddr());
		assertEquals(full, app.getCurTaxiOrder().getEndAddr());

		EndPlaceActivity.isPickingStart = true; // from the confirmation's start row
		EndPlaceActivity start = open(EndPlaceActivity.class, new Intent().putExtra("isStart", true));
		start.findViewById(R.id.homeLayout).performClick();
		// In start mode the same row sets the order's start to the saved home instead.
		assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
		assertEquals(full, app.getCurTaxiOrder().getStartAddr());
	}

	/** P4-P6: a past destination; in start mode a nearby place, or my position. */
	@Test
	public void historyNearbyPlaceAndMyPosition() {
		home();
		app.compareLocalAddressForName(place("北京南站", "endAddr")); // as the confirmation keeps it
		EndPlaceActivity e = open(EndPlaceActivity.class, new Intent().putExtra("code", "useTaxi"));
		ListView history = e.findViewById(R.id.historyAddrListView);
		// The one saved past destination is the only history row.
		assertEquals(1, history.getAdapter().getCount());
		pick(history, 0);
		Stage.next(OrderComfirmActivity.class);
		assertEquals(HERE, app.getCurTaxiOrder().getStartAddr());
		assertEquals("北京南站", app.getCurTaxiOrder().getEndAddr());
		assertEquals("116.378", app.getCurTaxiOrder().getEndLng());

		EndPlaceActivity.isPickingStart = true;
		Intent start = new Intent().putExtra("isStart", true);
		EndPlaceActivity s = open(EndPlaceActivity.class, start);
		ListView near = s.findViewById(R.id.listView);
		// Nearby places load after opening; the first is the current place itself, so row 1 is a
		// different place.
		Stage.until(() -> near.getAdapter() != null && near.getAdapter().getCount() > 1);
		assertEquals(HERE, ((PoiInfo) near.getAdapter().getItem(0)).name);
		PoiInfo second = (PoiInfo) near.getAdapter().getItem(1);
		pick(near, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals(second.name, app.getCurTaxiOrder().getStartAddr());
		// The start latitude is stored as the double's text form.
		assertEquals(second.location.latitude + "", app.getCurTaxiOrder().getStartLat());

		s = open(EndPlaceActivity.class, start);
		// Reopening start mode names the current place in its own row, and clicking that row sets
		// it as the start.
		assertEquals(HERE, text(s, R.id.curentAddressTxt));
		s.findViewById(R.id.currentAddressLinearLayout).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals(HERE, app.getCurTaxiOrder().getStartAddr());
	}

	/** P7: save a searched place once (twice gives the warning); the current row needs a position. */
	@Test
	public void editAddressSavesAPlaceOnce() {
		Intent i = new Intent().putExtra("address", place(null, "company"));
		EditAddressActivity ed = open(EditAddressActivity.class, i);
		// The type company gives the screen's title row, even though the place has no name.
		assertEquals("公司", text(ed, R.id.addressTypeText));
		ed.findViewById(R.id.curAddressLayout).performClick();
		// The current-place row needs a located position, which home() provides next.
		assertEquals("无当前位置，请先定位您的位置。", toast());
		home(); // the search is in the located city
		pick(search(ed, R.id.keywordEdit, "国贸", 1), 0);
		assertTrue(ed.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
		// The saved entry is the city, district and name of the suggestion, with its latitude.
		AddressInfo saved = app.getLocalAddress("company").get(0);
		assertEquals("北京市朝阳区国贸中心", saved.getName());
		assertEquals("39.909", saved.getLati());

		// Picking the same place again under the same type gives the duplicate warning, leaves the
		// screen open and keeps a single entry.
		ed = open(EditAddressActivity.class, i);
		pick(search(ed, R.id.keywordEdit, "国贸", 1), 0);
		assertEquals("已保存过，请勿重复操作！", toast());
		assertFalse(ed.isFinishing());
		assertEquals(1, app.getLocalAddress("company").size());
		// A suggestion built without a point, injected with setListView, cannot be saved and only
		// toasts.
		SuggestionInfo noPoint = new SuggestionInfo();
		noPoint.key = "三里屯";
		noPoint.city = "北京市";
		noPoint.district = "朝阳区";
		ed.setListView(List.of(noPoint));
		pick(ed.findViewById(R.id.listView), 0);
		assertEquals("无法获取地址位置信息，请稍后再试", toast());
		assertFalse(ed.isFinishing());
		// With a position known, the current-place row saves the current address as the company
		// entry and finishes.
		ed.findViewById(R.id.curAddressLayout).performClick();
		assertTrue(ed.isFinishing());
		assertEquals("东城区东长安街12号", app.getLocalAddress("company").get(0).getName());
	}
}
