/*
 * Exercises the free-ride line list, favourite drivers and free-ride order cancellation against a
 * server that Stage prepares. Each test starts from a fresh server and a logged-in passenger kept
 * in me, and server() builds authenticated API paths from that passenger. The helpers reach into
 * the PullDownListView for its inner ListView and count rows without the footer. They also fake a
 * pull-to-refresh with a synthetic drag and ask for more rows by clicking the footer view. Results
 * show up as closing dialogs, toasts or server state, so most steps wait through Stage.until or
 * settled() rather than asserting at once.
 */
package com.ralveren.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.activity.ActivityCollectList;
import com.ralveren.taxi.passenger.activity.ActivityFirstInterface;
import com.ralveren.taxi.passenger.activity.FreeRide;
import com.ralveren.taxi.passenger.activity.NoGetOnReasonActivity;
import com.ralveren.taxi.passenger.custom_views.PullDownListView;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.MyApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Free ride (FR1-FR6) against the dispatch stand-in, which holds three lines (one page). */
@RunWith(RobolectricTestRunner.class)
public class FreeRideTest {
	private MyApp app;
	private Passenger me;

	@Before
	public void setUp() {
		Stage.server();
		app = (MyApp) RuntimeEnvironment.getApplication();
		me = Stage.loggedIn(app);
	}

	private static ListView list(Activity a) {
		// The screen's list is a PullDownListView wrapper, and mListView is the ListView that
		// actually holds the rows and the footer.
		return ((PullDownListView) a.findViewById(R.id.listView)).mListView;
	}

	private static int rows(Activity a) {
		ListView l = list(a);
		// getCount includes the footer view, so it is subtracted: with three lines and one footer,
		// getCount is 4 and rows gives 3.
		return l.getCount() - l.getFooterViewsCount();
	}

	/** Waits until the last dialog (the wait or sending dialog) has closed. */
	private static void settled() {
		Stage.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static FreeRide open() {
		FreeRide f = Robolectric.buildActivity(FreeRide.class).setup().get();
		settled();
		// Three rows is the whole first page the server holds, so any other count means the first
		// load went wrong.
		assertEquals(3, rows(f));
		return f;
	}

	private static void top(ListView l) {
		// Tests call this before pull() so the drag starts with the first row at the top of the
		// list.
		l.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pull(ListView l) {
		// Each pair is an action and a y position, all at x 20 and time 0: down at 5, move to 100
		// and then 300, up at 300, a long downward drag rather than a tap.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } })
			l.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 20, e[1], 0));
	}

	private static void loadMore(ListView l) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
		// HeaderViewListAdapter puts footers after the data rows, so position count - 1 is the
		// footer; clicking its view asks for the next page.
		a.getView(a.getCount() - 1, null, l).performClick(); // the footer
	}

	private String server(String path) {
		// The path must end in ? or & because the phone and password parameters are appended
		// directly; the password here is always 123456, not the passenger's stored one.
		return Stage.get("/api/taxi_passenger/" + path + "phoneNum=" + me.getPhoneNum() + "&password=123456");
	}

	@Test
	public void browseLinesWithRefreshAndLoadMore() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// With no active network, setting up the screen only toasts no_network; the saved info is
		// put back afterwards so that the pause and resume load the lines.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<FreeRide> c = Robolectric.buildActivity(FreeRide.class).setup();
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(on);
		FreeRide f = c.pause().resume().get();
		settled();
		ListView l = list(f);
		assertEquals(3, rows(f));
		assertEquals("国贸 → 首都机场", ((TextView) l.getChildAt(0).findViewById(R.id.lineTxt)).getText().toString());
		assertEquals("王师傅", ((TextView) l.getChildAt(0).findViewById(R.id.driverTxt)).getText().toString());

		// Clicking the second row gives only the recruiting toast and opens nothing.
		l.performItemClick(l.getChildAt(1), 1, 1);
		assertEquals("筹备中，诚招投资商或有资源的您合作！", ShadowToast.getTextOfLatestToast());

		loadMore(l); // page 2: the server has no more lines
		Stage.until(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, rows(f));

		// Overlap guards: asking for more while a refresh is running is refused with a toast, and
		// so is a pull while more rows are loading; both end with the same three rows.
		top(l);
		pull(l);
		loadMore(l);
		assertEquals("正在刷新，请稍候加载更多数据…", ShadowToast.getTextOfLatestToast());
		settled();
		top(l);
		loadMore(l);
		pull(l);
		assertEquals("正在加载更多数据，请稍候刷新…", ShadowToast.getTextOfLatestToast());
		Stage.until(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, rows(f));

		// The return button finishes the screen and starts the start screen, while backLayout only
		// finishes it.
		f.findViewById(R.id.return_btn).performClick();
		assertTrue(f.isFinishing());
		assertEquals(ActivityFirstInterface.class.getName(),
				shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		FreeRide g = open();
		g.findViewById(R.id.backLayout).performClick();
		assertTrue(g.isFinishing());
	}

	/** A password that a URL would have to encode; a failed refresh says so and a new pull loads again. */
	@Test
	public void linesWithAnAmpersandInThePasswordAndAFailedRefresh() throws Exception {
		// An & inside the password splits the query unless it is encoded, so loading lines checks
		// that it is.
		me = Stage.loggedIn(app, "12&34");
		FreeRide f = open();
		ListView l = list(f);
		// A passenger with a wrong password makes the next refresh fail with load_failed; putting
		// me back lets a second pull load the three rows again.
		app.SetCurPassenger(new Passenger(new JSONObject().put("phoneNum", me.getPhoneNum()).put("password", "changed")));
		top(l);
		pull(l);
		Stage.until(() -> app.getString(R.string.load_failed).equals(ShadowToast.getTextOfLatestToast()));
		app.SetCurPassenger(me);
		pull(l);
		settled();
		assertEquals(3, rows(f));
	}

	@Test
	public void favourAndUnfavourADriverFromALine() {
		FreeRide f = open();
		View row = list(f).getChildAt(0);
		row.findViewById(R.id.storeBtn).performClick();
		Stage.until(() -> server("myCollectList.faces?").contains("王师傅"));
		ShadowDialog.getLatestDialog().cancel(); // StoreDriversTask's result codes are hidden: no answer on screen

		// The unfavour on the same row empties the server's favourites list, which then answers
		// no_data; the list itself keeps its three rows.
		row.findViewById(R.id.abolirBtn).performClick();
		settled();
		assertEquals("no_data", server("myCollectList.faces?"));
		assertEquals(3, rows(f));
		row = list(f).getChildAt(0);
		// The row is looked up again because the list was rebuilt, and unfavouring a driver who is
		// no longer a favourite gives the failure toast.
		row.findViewById(R.id.abolirBtn).performClick();
		Stage.until(() -> "取消收藏失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cancelAFreeRideOrder() {
		// The order id is the reply after its first three characters; HomeTest.order reads the
		// same reply by splitting on a comma.
		String id = server("newOrder.faces?startLati=39.91&startLongti=116.40&startAddr=A&").substring(3);
		ActivityController<FreeRide> c = Robolectric.buildActivity(FreeRide.class).setup();
		settled();
		FreeRide f = c.get();
		f.cancelOrder(id);
		// cancelOrder asks for a reason by starting NoGetOnReasonActivity for a result with
		// request code 911.
		ShadowActivity.IntentForResult s = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(911, s.requestCode);
		NoGetOnReasonActivity r = Robolectric.buildActivity(NoGetOnReasonActivity.class, s.intent).setup().get();
		r.findViewById(R.id.reason2Layout).performClick();
		r.findViewById(R.id.submitBtn).performClick();
		// Submitting the reason opens a confirmation dialog, and its submit row sends the
		// cancellation; once the reason screen finishes, the server marks the order with status 2.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.submitLayout).performClick();
		Stage.until(r::isFinishing);
		assertTrue(server("orderDetail.faces?orderId=" + id + "&").contains("\"status\":\"2\""));
		// The result is delivered between pause and resume, as on a device, and afterwards no
		// ProgressDialog may still be showing.
		c.pause(); // back with the reason given: the lines are loaded once, and every wait dialog closes
		shadowOf(f).receiveResult(s.intent, Activity.RESULT_OK, null);
		c.resume();
		settled();
		assertEquals(3, rows(f));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void deleteAFavouriteDriver() {
		// The favourite is stored straight through the user API with driver id 2, so the collect
		// list opens with exactly one row.
		Stage.get("/api&module=User&action=StoreDrivers&userID=" + me.getId() + "&driversID=2");
		ActivityCollectList a = Robolectric.buildActivity(ActivityCollectList.class).setup().get();
		ListView l = (ListView) a.findViewById(R.id.listView);
		Stage.until(() -> l.getCount() == 1);
		l.performItemClick(l.getChildAt(0), 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the row's dialog deletes the favourite: the list empties, the server answers
		// no_data and the dialog closes.
		shadowOf(d).clickOnItem(1);
		Stage.until(() -> l.getCount() == 0);
		assertEquals("no_data", server("myCollectList.faces?"));
		assertFalse(d.isShowing());
	}
}
