/*
 * Robolectric tests that run the passenger app's reservation, cancel/complete/rate, version-check
 * and voice-order flows against the server that Stage starts, along with its broadcast receivers,
 * background services, chat screen, offline-map screens and a custom dialog. setUp starts that
 * server and logs a passenger in, so every helper request is made as that passenger. The order
 * helper creates an order at the server, moves it through driver steps and installs the resulting
 * TaxiOrder as the app's current order before a screen is built. A test that starts the location
 * service keeps it in loc so that tearDown can destroy it even after a failure.
 */
package com.ralveren.taxi.passenger;

import static com.ralveren.taxi.passenger.Stage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.ralveren.taxi.passenger.activity.ActivityCancelOrder;
import com.ralveren.taxi.passenger.activity.ActivityCommentServicing;
import com.ralveren.taxi.passenger.activity.ActivityCompleteOrder;
import com.ralveren.taxi.passenger.activity.ActivityConfirmGetOn;
import com.ralveren.taxi.passenger.activity.ActivityReservationCancel;
import com.ralveren.taxi.passenger.activity.AppointReserveCallOrderActivity;
import com.ralveren.taxi.passenger.activity.BackgroudToBeforeActivity;
import com.ralveren.taxi.passenger.activity.CustomerDialog;
import com.ralveren.taxi.passenger.activity.DownloadCityActivity;
import com.ralveren.taxi.passenger.activity.DriverResponseOrderActivity;
import com.ralveren.taxi.passenger.activity.HelpActivity;
import com.ralveren.taxi.passenger.activity.HomeActivity;
import com.ralveren.taxi.passenger.activity.MySettingActivity;
import com.ralveren.taxi.passenger.activity.ReserveStartPlaceActivity;
import com.ralveren.taxi.passenger.adapter.AdapterCity;
import com.ralveren.taxi.passenger.adapter.AdapterDownloadCity;
import com.ralveren.taxi.passenger.adapter.AdapterReservation;
import com.ralveren.taxi.passenger.entity.AddressInfo;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.im.ActivityFormClient;
import com.ralveren.taxi.passenger.im.Msg;
import com.ralveren.taxi.passenger.im.ServiceIm;
import com.ralveren.taxi.passenger.receiver.ReceiverAlarm;
import com.ralveren.taxi.passenger.service.ServiceBdLocation;
import com.ralveren.taxi.passenger.service.ServiceDriverComeTimeLong;
import com.ralveren.taxi.passenger.task.UploadFileTask;
import com.ralveren.taxi.passenger.util.AsyncImageLoader;
import com.ralveren.taxi.passenger.util.ChkNewEditionTask;
import com.ralveren.taxi.passenger.util.MyApp;

import dispatch.DispatchServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.robolectric.shadows.ShadowToast;

/** Reservations, the legacy socket flows (the dispatch stand-in's LineServer), chat, receivers and services. */
@RunWith(RobolectricTestRunner.class)
public class LegacyTest {
	/**
	 * The application as MyApp; the tests set the current order, address and location on it, and
	 * the screens read that shared state.
	 */
	private MyApp app;
	/**
	 * The passenger that Stage.loggedIn returns; its phone number and id go into every server
	 * query and photo URL below.
	 */
	private Passenger me;

	/**
	 * Set only by uploadVoiceOnHome. foregroundWatcherAndDriverComingTick declares a local of the
	 * same name that hides this field, so that test destroys its own service.
	 */
	private ServiceController<ServiceBdLocation> loc;

	@Before
	public void setUp() {
		// The server is started before the app is fetched, so the login on the following lines has
		// something to reach.
		Stage.server();
		app = (MyApp) RuntimeEnvironment.getApplication();
		me = Stage.loggedIn(app);
	}

	@After
	public void tearDown() {
		// The null check is needed because only the tests that go through uploadVoiceOnHome create
		// this service.
		if (loc != null)
			loc.destroy();
	}

	/**
	 * Adds the passenger's credentials with "&" when the path already has a query and "?"
	 * otherwise. For example, "orderDetail.faces?orderId=7" becomes
	 * "...orderDetail.faces?orderId=7&phoneNum=<phone>&password=123456", and "myOrderList.faces"
	 * becomes "...myOrderList.faces?phoneNum=...".
	 */
	private String server(String path) {
		return Stage.get("/api/taxi_passenger/" + path + (path.contains("?") ? "&" : "?") + "phoneNum=" + me.getPhoneNum()
				+ "&password=123456");
	}

	/** A new order of mine at the server after the driver's steps, held by the app as its current order. */
	private TaxiOrder order(String extra, String... steps) throws Exception {
		// The newOrder reply starts with a three-character prefix ("ok,", as MenuTest asserts), so
		// the rest of the reply is the new order's id.
		String id = server("newOrder.faces?startLati=39.91&startLongti=116.40&startAddr=A&endAddr=B" + extra).substring(3);
		// Driver steps are applied in the order given. For example, "accept" then "geton" leaves
		// the order on board, which the server reports as status "3".
		for (String s : steps)
			Stage.get("/driver?step=" + s + "&orderId=" + id);
		// The details are fetched after all the steps so that the TaxiOrder reflects the final
		// state at the server.
		TaxiOrder o = new TaxiOrder(new JSONObject(server("orderDetail.faces?orderId=" + id)));
		// This must happen before the cancel, complete and rate screens are built, because each of
		// them reads the app's current order when it is created.
		app.setCurTaxiOrder(o);
		return o;
	}

	private String status(TaxiOrder o) throws Exception {
		// Reads the server's copy and not the held TaxiOrder. The values the tests expect are "0"
		// for a new order, "1" for finished, "2" for cancelled and "3" for on board.
		return new JSONObject(server("orderDetail.faces?orderId=" + o.getOrderId())).getString("status");
	}

	private static void toast(String s) {
		// The wait is needed because these toasts come from background requests. The comparison is
		// s.equals(...), so a null latest toast simply keeps the wait going.
		Stage.until(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Every place gets the same fixed coordinates, and only name and type vary: a null type is
	 * used for the current address, and "home" for the home shortcut.
	 */
	private static AddressInfo place(String name, String type) {
		AddressInfo a = new AddressInfo();
		a.setName(name);
		a.setLati("39.9075");
		a.setLongi("116.404");
		a.setType(type);
		return a;
	}

	@Test
	public void reservationStartPicker() {
		app.setCurAddressInfo(place("长安大厦", null));
		// Only a "home" place is saved, so the company row is expected to be hidden.
		app.compareLocalAddress(place("望京花园", "home"));
		ReserveStartPlaceActivity a = Robolectric.buildActivity(ReserveStartPlaceActivity.class).setup().get();
		assertEquals("长安大厦", text(a, R.id.curentAddressTxt));
		assertEquals(View.GONE, a.findViewById(R.id.companyLayout).getVisibility());
		// Choosing the home shortcut copies that place's name into the current order's start
		// address and closes the screen.
		a.findViewById(R.id.homeLayout).performClick();
		assertEquals("望京花园", app.getCurTaxiOrder().getStartAddr());
		assertTrue(a.isFinishing());

		// The second screen is built only after a location client, feeding app.setCurLocation, has
		// recorded a fix in the app.
		LocationClient lc = new LocationClient(app);
		LocationClientOption op = new LocationClientOption();
		op.setIsNeedAddress(true);
		lc.setLocOption(op);
		lc.registerLocationListener(app::setCurLocation);
		lc.start();
		Stage.until(() -> app.getCurLocation() != null);
		a = Robolectric.buildActivity(ReserveStartPlaceActivity.class).setup().get();
		((EditText) a.findViewById(R.id.keywordEdit)).setText("国贸");
		ListView l = (ListView) a.findViewById(R.id.listView);
		// The keyword search completes asynchronously, so the test polls until the result list has
		// exactly one row.
		Stage.until(() -> l.getCount() == 1);
		l.performItemClick(l.getChildAt(0), 0, 0);
		// a is reassigned above, so this effectively final copy is what the lambda below can
		// capture.
		ReserveStartPlaceActivity b = a;
		Stage.until(b::isFinishing);
		assertEquals("北京市朝阳区建国门外大街1号", app.getCurTaxiOrder().getStartAddr());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
	}

	@Test
	public void reservationAlarmOverTheScreenInFront() {
		BackgroudToBeforeActivity front = Robolectric.buildActivity(BackgroudToBeforeActivity.class).setup().get();
		// Some activity has to be in front, because the alarm receiver shows its dialog over it.
		assertTrue(front.findViewById(R.id.tv_start_addr) != null); // it shows the driver-cancel layout
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Request code 1001 is also the reservation id extra. The lookup on the last lines
		// rebuilds a PendingIntent with the same request code and component, and intent matching
		// ignores extras. With FLAG_NO_CREATE that lookup returns null only if the receiver
		// cancelled the original.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(app, 1001,
				new Intent(app, ReceiverAlarm.class).putExtra("alarm_content", "08:00 国贸").putExtra("alarm_reservation_id", 1001),
				PendingIntent.FLAG_IMMUTABLE));
		// The scheduled alarm is fired directly, so the clock never has to move forward a minute.
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		Stage.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The dialog's message is the alarm_content extra, passed through unchanged.
		assertEquals("08:00 国贸", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, PendingIntent.getBroadcast(app, 1001, new Intent(app, ReceiverAlarm.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE)); // the alarm is cancelled
	}

	@Test
	public void reservationsOverTheSocketAndTheirCancel() throws Exception {
		// A useTime in the past marks the reservation as out of date; %20 encodes the space in the
		// date.
		TaxiOrder past = order("&useTime=2020-01-01%2008:00");
		ActivityReservationCancel a = Robolectric.buildActivity(ActivityReservationCancel.class).setup().get();
		ListView l = (ListView) a.findViewById(R.id.listView);
		// The reservation list arrives over the legacy socket, after the activity is set up, so
		// its length is polled.
		Stage.until(() -> l.getCount() == 1);
		View row = l.getChildAt(0);
		assertEquals("B", ((TextView) row.findViewById(R.id.destination)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_out_of_date).getVisibility());
		// Two rows built by hand, with the keys the adapter reads. Index and type are "1" (with a
		// png photo) and "2" (no photo), per the comment below.
		List<HashMap<String, String>> rows = new ArrayList<>();
		for (String[] r : new String[][] { { "1", "png" }, { "2", "" } }) // a man with a photo, a woman without
			rows.add(new HashMap<>(Map.of("index", r[0], "time", "0", "passenger_id", me.getId(), "type", r[0],
					"image_type", r[1], "driver_id", "0", "new_request_num", "0")));
		AdapterReservation photos = new AdapterReservation(a, rows, l);
		photos.getView(0, row, l);
		// Binding position 1 into the same view while position 0's photo request is pending checks
		// that a late image does not overwrite a row now showing someone else.
		photos.getView(1, row, l); // reused while the man's photo still loads
		boolean[] loaded = { false };
		// Waiting for a load of the same photo URL gives the earlier pending load time to land
		// before the row is checked.
		AsyncImageLoader.getInstance().loadDrawable(app.getString(R.string.passenger_photo_dir_url) + me.getId() + ".png",
				d -> loaded[0] = true);
		Stage.until(() -> loaded[0]);
		// The reused row must still show the female placeholder from the second binding.
		assertEquals(R.drawable.female, shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
		l.performItemClick(row, 0, l.getItemIdAtPosition(0));
		// Button -1 is DialogInterface.BUTTON_POSITIVE, the confirm button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		toast(app.getString(R.string.lg_reservation_cancelled));
		Stage.until(() -> l.getCount() == 0);
		// After the cancel, the list reloads empty and the server marks the order cancelled.
		assertEquals("2", status(past));

		// A useTime in the future, so this row's out-of-date marker must be hidden.
		TaxiOrder next = order("&useTime=2030-01-01%2008:00");
		a = Robolectric.buildActivity(ActivityReservationCancel.class).setup().get();
		ListView m = (ListView) a.findViewById(R.id.listView);
		Stage.until(() -> m.getCount() == 1);
		assertEquals(View.GONE, m.getChildAt(0).findViewById(R.id.tv_out_of_date).getVisibility());
		m.performItemClick(m.getChildAt(0), 0, m.getItemIdAtPosition(0));
		// The order is cancelled at the server between opening the dialog and confirming it, so
		// the app's own cancel request fails and shows the failure toast.
		server("cancel_order.faces?orderId=" + next.getOrderId()); // gone meanwhile
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		toast(app.getString(R.string.lg_failed));
	}

	@Test
	public void cancelCompleteAndRateOverTheSocket() throws Exception {
		// With no driver steps, the order can still be cancelled.
		TaxiOrder o = order("");
		ActivityCancelOrder c = Robolectric.buildActivity(ActivityCancelOrder.class).setup().get();
		assertEquals(app.getString(R.string.lg_order, o.getOrderCode()), text(c, R.id.orderText));
		c.findViewById(R.id.submitBtn).performClick();
		Stage.until(c::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals("2", status(o));

		// Accepted but not yet boarded, so the complete request is refused and the screen stays
		// open.
		o = order("", "accept");
		ActivityCompleteOrder done = Robolectric.buildActivity(ActivityCompleteOrder.class).setup().get();
		done.findViewById(R.id.submitBtn).performClick(); // not on board yet: refused
		toast(app.getString(R.string.lg_failed));
		assertFalse(done.isFinishing());
		// Cleared so that the next toast wait cannot be met by this earlier failure toast, which
		// has the same text.
		ShadowToast.reset();
		Stage.get("/driver?step=geton&orderId=" + o.getOrderId());
		c = Robolectric.buildActivity(ActivityCancelOrder.class).setup().get();
		c.findViewById(R.id.submitBtn).performClick(); // on board: refused
		toast(app.getString(R.string.lg_failed));
		// The refused cancel leaves the order on board.
		assertEquals("3", status(o));

		ActivityCommentServicing rate = Robolectric.buildActivity(ActivityCommentServicing.class).setup().get();
		rate.findViewById(R.id.submitBtn).performClick();
		// Submitting without a level is checked locally, so this toast appears at once, without
		// waiting.
		assertEquals(app.getString(R.string.lg_choose_level), ShadowToast.getTextOfLatestToast());
		rate.findViewById(R.id.levelA).performClick();
		rate.findViewById(R.id.submitBtn).performClick(); // not finished yet: refused
		toast(app.getString(R.string.lg_failed));
		assertFalse(rate.isFinishing());

		// The same complete screen, retried now that the driver has boarded, succeeds and
		// finishes; the order becomes "1".
		done.findViewById(R.id.submitBtn).performClick();
		Stage.until(done::isFinishing);
		assertEquals("1", status(o));

		// The same rating screen now succeeds, and the chosen level is stored as "A" in
		// fromPassengerCommentText.
		rate.findViewById(R.id.submitBtn).performClick();
		Stage.until(rate::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
		assertEquals("A", new JSONObject(server("orderDetail.faces?orderId=" + o.getOrderId())).getString("fromPassengerCommentText"));
	}

	@Test
	public void orderReceiverAsksToConfirmGetOnAndTellsOfACancel() {
		// Each broadcast gets a fresh activity in front for the receiver to act over. setPackage
		// limits delivery to receivers in the app's own package.
		Robolectric.buildActivity(BackgroudToBeforeActivity.class).setup();
		app.sendBroadcast(new Intent("com.ralveren.taxi.passenger.action.confirm_get_on").setPackage(app.getPackageName()));
		// Broadcasts are delivered on the main looper, so it has to be idled before the receiver's
		// effects can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityConfirmGetOn.class.getName(), i.getComponent().getClassName());
		ActivityConfirmGetOn a = Robolectric.buildActivity(ActivityConfirmGetOn.class, i).setup().get();
		a.findViewById(R.id.yesBtn).performClick();
		assertTrue(a.isFinishing());

		// A new front activity for the cancel notice, since the first one's flow has ended.
		Robolectric.buildActivity(BackgroudToBeforeActivity.class).setup();
		app.sendBroadcast(new Intent("com.ralveren.taxi.passenger.action.cancel").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.driver_canceled_order_hint),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Polls for up to 15 seconds and then returns the final check. The main looper is never idled
	 * here, so a message posted from the task's thread stays queued where hasMessages can see it.
	 */
	private static boolean posted(Handler h, int what) {
		long end = System.currentTimeMillis() + 15000;
		while (!h.hasMessages(what) && System.currentTimeMillis() < end)
			Thread.yield();
		return h.hasMessages(what);
	}

	@Test
	public void versionCheckOverTheSocket() throws Exception {
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Each check runs on its own thread, as the task would in the app. The message codes are
		// the ones HelpActivity's handler receives.
		new Thread(new ChkNewEditionTask(h)).start();
		assertTrue(posted(h.getHandler(), 28)); // the server's version is this one
		// Lowering the installed versionName to "0.9" makes the server's version newer than this
		// one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		new Thread(new ChkNewEditionTask(h)).start();
		assertTrue(posted(h.getHandler(), 16)); // a newer one, with a package's address
		// Replaces the current passenger with one whose password is "x", so the task's login
		// fails.
		app.SetCurPassenger(new Passenger(new JSONObject().put("phoneNum", me.getPhoneNum()).put("password", "x")));
		new Thread(new ChkNewEditionTask(h)).start();
		assertTrue(posted(h.getHandler(), 15)); // login refused
	}

	/** Home beside the foreground watcher (which holds the socket), uploading a recorded voice order. */
	private HomeActivity uploadVoiceOnHome() throws Exception {
		// The service is only created, not started. It is kept in the field so tearDown can
		// destroy it.
		loc = Robolectric.buildService(ServiceBdLocation.class).create();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The upload goes over the socket the service holds, so the test waits until both the
		// current address and the socket manager exist.
		Stage.until(() -> app.getCurAddressInfo() != null && ServiceBdLocation.getSocketThreadManager() != null);
		File amr = new File(app.getFilesDir(), "v.amr");
		// A six-byte file that begins with the AMR header is enough to upload; the method returns
		// without waiting for the upload.
		Files.write(amr.toPath(), "#!AMR\n".getBytes());
		new Thread(new UploadFileTask(home, amr.getPath())).start();
		return home;
	}

	@Test
	public void voiceOrderOverTheSocket() throws Exception {
		HomeActivity home = uploadVoiceOnHome();
		// First the server must list a new order (status "0"), and only then will the app hold
		// that order's id.
		Stage.until(() -> server("myOrderList.faces").contains("\"status\":\"0\""));
		Stage.until(() -> app.getCurTaxiOrder().getOrderId() != null);
		assertEquals(AppointReserveCallOrderActivity.class.getName(),
				shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Home records the id the server gave the upload, which is all digits.
		assertTrue(home.getAudioFileID().matches("\\d+")); // the uploaded voice's id
	}

	@Test
	public void withTheSocketDownTheLegacyFlowsSayNotConnected() throws Exception {
		// An order that is on board, so the finally block has to free its driver whatever happens
		// in the test.
		TaxiOrder o = order("", "accept", "geton");
		// Closes the legacy line until the finally block reopens it, so every socket flow below
		// fails to connect.
		DispatchServer.line(false);
		try {
			Robolectric.buildActivity(ActivityReservationCancel.class).setup();
			// The reservation screen reports no connection as soon as it is set up, because it
			// cannot fetch its list.
			toast(app.getString(R.string.lg_not_connected));
			// Cleared so the next wait for the same text needs a new toast.
			ShadowToast.reset();
			ActivityCompleteOrder done = Robolectric.buildActivity(ActivityCompleteOrder.class).setup().get();
			done.findViewById(R.id.submitBtn).performClick();
			toast(app.getString(R.string.lg_not_connected));
			assertFalse(done.isFinishing());

			uploadVoiceOnHome();
			toast("请求失败");
			// The failed requests leave the order's state at the server unchanged.
			assertEquals("3", status(o)); // still on board
		} finally {
			DispatchServer.line(true);
			Stage.get("/driver?step=fare&orderId=" + o.getOrderId()); // the driver is free for other tests
		}
	}

	@Test
	public void callAndDriverResponseWaitingScreens() throws Exception {
		AppointReserveCallOrderActivity call = Robolectric.buildActivity(AppointReserveCallOrderActivity.class).setup().get();
		// The waiting screen's counter must reach "1" before the cancel is tried.
		Stage.until(() -> text(call, R.id.timeWait).equals("1"));
		call.findViewById(R.id.cancelPointCarLayout).performClick();
		assertTrue(call.isFinishing());
		// Cancelling the call hands "cancel" back to the caller in the returnResult extra.
		assertEquals("cancel", shadowOf(call).getResultIntent().getStringExtra("returnResult"));

		DriverResponseOrderActivity r = Robolectric.buildActivity(DriverResponseOrderActivity.class).setup().get();
		// A 705 message to the response screen's handler becomes the screen's result code.
		r.getHandler().sendEmptyMessage(705);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(705, shadowOf(r).getResultCode());
		// A thread snapshot is taken first, so the Timer-named thread (java.util.Timer's default
		// thread name) that the new screen starts can be told apart from older ones.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<DriverResponseOrderActivity> c = Robolectric.buildActivity(DriverResponseOrderActivity.class).setup();
		r = c.get();
		r.findViewById(R.id.cancelLayout).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
		// The screen is taken through its full shutdown, and the test then allows up to 5 seconds
		// for its timer thread to exit.
		c.pause().stop().destroy();
		timer.join(5000);
		assertFalse(timer.isAlive()); // the closed screen's timer ends with it
	}

	@Test
	public void chatScreenShowsSavedAndReceivedMessages() {
		String phone = "13900000001";
		// A message saved before the screen opens must appear when the screen loads.
		app.saveMessage("1", phone, "2", "1", "我到了", "1", System.currentTimeMillis() - 60000);
		ActivityFormClient a = Robolectric.buildActivity(ActivityFormClient.class, new Intent().putExtra("phone", phone))
				.setup().get();
		ListView l = (ListView) a.findViewById(R.id.listView);
		assertEquals(1, l.getCount());
		// Opening the chat records the other party's phone on the app.
		assertEquals(phone, app.userNameCurrentTalkingTo);
		app.saveMessage("1", phone, "2", "1", "请出来", "2", System.currentTimeMillis()); // as ServiceIm does
		// This broadcast makes the open screen reload from storage, so the message saved just
		// before it shows as the second row.
		app.sendBroadcast(new Intent("com.ralveren.taxi.passenger.action.receiver_new_message"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, l.getCount());
		assertEquals("请出来", ((Msg) l.getItemAtPosition(1)).getMsg());
		((EditText) a.findViewById(R.id.msgEdit)).setText("好的");
		// With no chat session, sending shows a failure toast and adds nothing to the list.
		a.findViewById(R.id.sendBtn).performClick(); // no XMPP session
		assertEquals(app.getString(R.string.mn_send_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(2, l.getCount());
	}

	@Test
	public void foregroundWatcherAndDriverComingTick() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// A faked process list with one entry for the app's package, so the service judges
		// foreground or background from this entry's importance.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(p));
		// Set to background first, so the service's switch back to foreground can be observed.
		app.setBackground(true);
		// This service is a local variable that hides the field, so tearDown does not see it; it
		// is destroyed a few lines down.
		ServiceController<ServiceBdLocation> loc = Robolectric.buildService(ServiceBdLocation.class).create().startCommand(0, 1);
		Stage.until(() -> !app.isBackground());
		// Dropping the importance to cached has to make the service flag the app as background
		// again.
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		Stage.until(app::isBackground);
		Stage.until(() -> ServiceBdLocation.getSocketThreadManager() != null
				&& ServiceBdLocation.getSocketThreadManager().getSocket() != null);
		loc.destroy();
		// Destroying the service clears its static socket manager.
		assertEquals(null, ServiceBdLocation.getSocketThreadManager());

		List<Integer> ticks = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				// Records each tick's value, with -1 when the extra is missing.
				ticks.add(i.getIntExtra("driver_come_time_long", -1));
			}
		}, new IntentFilter("com.ralveren.taxi.passenger.action.driver_come_time_long"));
		long t = System.currentTimeMillis();
		ServiceController<ServiceDriverComeTimeLong> s = Robolectric.buildService(ServiceDriverComeTimeLong.class).create()
				.startCommand(0, 1).startCommand(0, 2); // a second start keeps one tick a second
		// Four ticks are awaited. The values must count 0, 1, 2, 3 with no repeats, and must take
		// at least 1.5 seconds, which rules out a doubled rate from the second start.
		Stage.until(() -> ticks.size() >= 4);
		s.destroy();
		assertTrue(System.currentTimeMillis() - t >= 1500);
		assertEquals(List.of(0, 1, 2, 3), ticks.subList(0, 4));
	}

	@Test
	public void networkReceiverAlertsOnceAndRestartsTheChat() {
		Activity front = Robolectric.buildActivity(BackgroudToBeforeActivity.class).setup().get();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = front.getComponentName();
		// The app's activity is the top task, so the receiver has a screen to alert over.
		shadowOf(am).setTasks(Collections.singletonList(task));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network is saved so it can be restored later in the test.
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.network_not_available_hint),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Clears the last dialog, so the null check below sees only dialogs shown after it.
		ShadowAlertDialog.reset();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// A second disconnect without a reconnect between them shows no new alert.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		ActivityManager.RunningServiceInfo im = new ActivityManager.RunningServiceInfo();
		im.service = new ComponentName(app, ServiceIm.class);
		// Listing the chat service as running makes the reconnect stop it and start it again.
		shadowOf(am).setServices(Collections.singletonList(im));
		shadowOf(cm).setActiveNetworkInfo(on);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ServiceIm.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(ServiceIm.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The reconnect resets the app's count of network-lost events.
		assertEquals(0, app.getReceivedNetworkNotAvailableCount());

		shadowOf(am).setTasks(Collections.emptyList()); // no task of the app's own: nothing to alert over
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// The disconnect is still counted even though nothing is shown.
		assertEquals(1, app.getReceivedNetworkNotAvailableCount());
	}

	@Test
	public void offlineMapCitiesFromTheSettings() {
		MySettingActivity set = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		set.findViewById(R.id.offlineMapLayout).performClick();
		DownloadCityActivity a = Robolectric.buildActivity(DownloadCityActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		ExpandableListView tree = (ExpandableListView) a.findViewById(R.id.cityTree);
		// The city tree first shows five entries.
		assertEquals(5, tree.getCount());
		((EditText) a.findViewById(R.id.searchEdit)).setText("广州");
		ListView l = (ListView) a.findViewById(R.id.cityList);
		shadowOf(Looper.getMainLooper()).idle();
		// Typing a search term fills the flat list; idling the looper lets the filtered list show
		// before it is checked.
		assertEquals(1, l.getCount());
		assertEquals("57.5M", ((TextView) l.getChildAt(0).findViewById(R.id.sizeText)).getText().toString());
		// A province record holding one child city whose id, 289, has no offline data.
		MKOLSearchRecord province = new MKOLSearchRecord(), other = new MKOLSearchRecord();
		province.childCities = new ArrayList<>(List.of(other));
		other.cityID = 289; // no offline data of it yet
		View row = new AdapterDownloadCity(a, List.of(province), l).getView(0, l.getAdapter().getView(0, null, l), l);
		row.findViewById(R.id.statusImage).performClick(); // a row that showed Guangzhou, now a province
		// Tapping a province row's status icon must not begin a download, so the current download
		// id stays 0.
		assertEquals(0, a.getCurDownloadCityId());
		// A download is started from the real search row, and the view then switches to the list
		// of the user's offline maps.
		l.getChildAt(0).findViewById(R.id.statusImage).performClick(); // download
		a.findViewById(R.id.rightBtn).performClick(); // my offline maps
		// Download progress runs on the main looper, so looper time is advanced instead of waiting
		// in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("正在下载 20%", ((TextView) l.getChildAt(0).findViewById(R.id.ratioText)).getText().toString());
		l.getChildAt(0).findViewById(R.id.statusLayout).performClick(); // pause
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// While paused, two more seconds must leave the percentage unchanged.
		assertEquals("暂停下载  20%", ((TextView) l.getChildAt(0).findViewById(R.id.ratioText)).getText().toString());
		l.getChildAt(0).findViewById(R.id.statusLayout).performClick(); // go on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, l.getChildAt(0).findViewById(R.id.finishText).getVisibility());
		// City 289, bound into a view that showed a finished download, must bring back the status
		// layout and hide the finished mark.
		row = new AdapterCity(a, List.of(other), new MKOfflineMap()).getView(0, l.getAdapter().getView(0, null, l), l);
		assertEquals(View.VISIBLE, row.findViewById(R.id.statusLayout).getVisibility()); // it showed Guangzhou done
		assertEquals(View.GONE, row.findViewById(R.id.finishText).getVisibility());
	}

	@Test
	public void customerDialogConfirms() {
		Activity a = Robolectric.buildActivity(BackgroudToBeforeActivity.class).setup().get();
		boolean[] confirmed = { false };
		// The listener's method names (onCosed included) are the interface's own; only onConfirm
		// records anything.
		CustomerDialog d = new CustomerDialog(a, "确定退出吗？").setmMyDialogClickListener(new CustomerDialog.MyDialogClickListener() {
			public void onConfirm() {
				confirmed[0] = true;
			}

			public void onCancel() {
			}

			public void onCosed() {
			}
		});
		assertEquals("确定退出吗？", ((TextView) d.getDialog().findViewById(R.id.tv_question)).getText().toString());
		d.getDialog().findViewById(R.id.btn_enter).performClick();
		assertTrue(confirmed[0]);
		// Pressing the confirm button both calls onConfirm and dismisses the dialog.
		assertFalse(d.getDialog().isShowing());
	}
}
