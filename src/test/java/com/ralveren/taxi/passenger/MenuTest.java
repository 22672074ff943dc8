/*
 * Robolectric tests of the start screen and the screens its menu opens, the notice badge after
 * share and notice screens, help and version pages, settings, the app-update download, order
 * history with call buttons and monthly statistics, and favourite drivers. setUp starts the server
 * through Stage and logs a passenger in. The orders helper places three orders at the server and
 * drives each through driver steps, so the history screen has a fixed mix of finished, cancelled
 * and booked rows. Where one screen opens another, the started intent is taken with Stage.next and
 * used to build the next screen. The tall-screen qualifier lets all three history rows be laid out
 * as list children at once.
 */
package com.ralveren.taxi.passenger;

import static com.ralveren.taxi.passenger.Stage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralveren.taxi.passenger.activity.*;
import com.ralveren.taxi.passenger.adapter.AdapterTaxiOrder;
import com.ralveren.taxi.passenger.adapter.Adaptestatisticslist;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.entity.Version;
import com.ralveren.taxi.passenger.service.ServiceBdLocation;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.File;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: the start screen, its side menu screens, order history, favourite drivers, news and versions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MenuTest {
	/**
	 * The application as MyApp, whose sound setting and notice ids the tests read.
	 */
	private MyApp app;
	/**
	 * The logged-in passenger, whose phone number is used in the requests and expected in the
	 * screens.
	 */
	private Passenger me;

	@Before
	public void setUp() {
		Stage.server();
		app = (MyApp) RuntimeEnvironment.getApplication();
		me = Stage.loggedIn(app);
	}

	private static String url(Activity a) {
		// The last URL the screen loaded into its WebView with id web.
		return shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadedUrl();
	}

	@Test
	public void startScreenOpensMenuScreensAndDoubleBackExits() throws Exception {
		ActivityFirstInterface first = Robolectric.buildActivity(ActivityFirstInterface.class).setup().get();
		assertEquals(me.getPhoneNum(), text(first.getWindow().getDecorView(), R.id.phoneText));
		// Menu rows and the screens they open are paired by index, so both arrays must keep the
		// same order.
		int[] rows = { R.id.profileLayout, R.id.setLayout, R.id.useRecordLayout, R.id.wallentLayout, R.id.usehelpLayout,
				R.id.aboutLayout };
		Class<?>[] screens = { MyAccountActivity.class, MySettingActivity.class, MyOrderHistoryListActivity.class,
				MyAcountScoreCouponMoneyActivity.class, HelpActivity.class, ActivityAbout.class };
		for (int i = 0; i < rows.length; i++) {
			first.findViewById(rows[i]).performClick();
			Stage.next(screens[i]);
		}
		first.findViewById(R.id.profileLayout).performClick();
		// The profile row is clicked again, and this time the started intent is used to actually
		// build the account screen.
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, Stage.next(MyAccountActivity.class)).setup().get();
		assertEquals(me.getName(), text(account.getWindow().getDecorView(), R.id.nickname_txt));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns with a toast and leaves the screen open.
		first.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(first.isFinishing());
		SecurityManager old = System.getSecurityManager();
		// The second back press calls System.exit. This manager turns the exit into an exception
		// so the test JVM keeps running; its empty checkPermission allows everything else. The
		// finally block restores the previous manager.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			first.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		// Exiting also finishes the screen and stops the location service.
		assertTrue(first.isFinishing());
		assertEquals(ServiceBdLocation.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void shareAndNoticeSetTheNoticeBadge() {
		ActivityFirstInterface first = Robolectric.buildActivity(ActivityFirstInterface.class).setup().get();
		// The start screen fetches notice ids in the background, so the test waits for a positive
		// id before checking the badge.
		Stage.until(() -> app.getNewIds() > 0);
		View badge = first.findViewById(R.id.newNoticeImg);
		first.findViewById(R.id.shareLayout).performClick();
		Intent shareIntent = Stage.next(ShareInviteActivity.class);
		ShareInviteActivity share = Robolectric.buildActivity(ShareInviteActivity.class, shareIntent).setup().get();
		String invite = text(share.getWindow().getDecorView(), R.id.inviteText);
		// The invite text must carry the passenger's phone and end with the package's download
		// address on the server.
		assertTrue(invite, invite.contains(me.getPhoneNum()) && invite.endsWith(Stage.BASE + "/api/taxi_passenger/taxi_passenger_wanxie.apk"));
		share.findViewById(R.id.shareBtn).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The share button starts a chooser that wraps an intent carrying the invite text.
		assertEquals(invite, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		share.findViewById(R.id.backLayout).performClick();
		// Returning from the share screen must leave the badge showing.
		shadowOf(first).receiveResult(shareIntent, shadowOf(share).getResultCode(), null);
		assertEquals(View.VISIBLE, badge.getVisibility());

		first.findViewById(R.id.noticeLayout).performClick();
		Intent noticeIntent = Stage.next(NoticeActivity.class);
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, noticeIntent).setup().get();
		assertEquals(Stage.BASE + "/api/taxi_passenger/newsShow.faces?newsId=" + app.getNewIds(), url(notice));
		// The path after BASE is fetched again to check that the server really serves an HTML page
		// there.
		assertTrue(Stage.get(url(notice).substring(Stage.BASE.length())).contains("<h3>"));
		// Any return from the notice screen, even a cancelled one, hides the badge.
		shadowOf(first).receiveResult(noticeIntent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void helpAndVersionPagesComeFromTheServer() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(Stage.BASE + "/api/taxi_passenger/newsShow.faces?newsId=10", url(help));
		assertTrue(Stage.get(url(help).substring(Stage.BASE.length())).contains("<h3>"));
		CurVersionInfoActivity cur = Robolectric.buildActivity(CurVersionInfoActivity.class).setup().get();
		// The current-version page's content must mention the version the server holds.
		assertTrue(Stage.get(url(cur).substring(Stage.BASE.length())).contains("1.0"));
	}

	@Test
	public void settingsAndAboutCheckTheVersion() throws Exception {
		MySettingActivity set = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		((CheckBox) set.findViewById(R.id.soundCheck)).performClick();
		// One click on the sound box turns the app's sound setting off.
		assertFalse(app.getSoundOnOff());
		set.findViewById(R.id.collectLayout).performClick();
		Stage.next(ActivityCollectList.class);
		set.findViewById(R.id.aboutLayout).performClick();
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, Stage.next(ActivityAbout.class)).setup().get();
		assertEquals("版本 1.0", text(about.getWindow().getDecorView(), R.id.versionTxt));
		about.findViewById(R.id.curVersionLayout).performClick();
		Stage.next(CurVersionInfoActivity.class);
		about.findViewById(R.id.newVersionLayout).performClick();
		// With the installed version equal to the server's, the check ends in a toast and starts
		// nothing.
		Stage.until(() -> app.getString(R.string.mn_latest_version).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Lowering the installed versionName makes the server's "1.0" newer, so the same check now
		// opens the update screen.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		about.findViewById(R.id.newVersionLayout).performClick();
		Stage.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		NewVersionActivity nv = Robolectric.buildActivity(NewVersionActivity.class, Stage.next(NewVersionActivity.class)).setup().get();
		assertEquals("1.0", text(nv.getWindow().getDecorView(), R.id.versionText));
		nv.findViewById(R.id.updateLayout).performClick();
		Stage.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent has the package-archive MIME type and points at the downloaded file,
		// whose length is the 22 bytes the server sends.
		assertEquals(22, new File(install.getData().getPath()).length());
		assertEquals("100%", text(nv.getWindow().getDecorView(), R.id.percentText));

		// A version whose download address does not exist, so the download fails, an error alert
		// is shown and no install is started.
		Version broken = new Version(new JSONObject().put("versionNo", "1.1").put("downloadHttp", Stage.BASE + "/api/none.apk"));
		nv = Robolectric.buildActivity(NewVersionActivity.class, new Intent().putExtra("version", broken)).setup().get();
		nv.findViewById(R.id.updateLayout).performClick();
		Stage.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("文件错误，下载失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Three orders, newest first in the history: finished unpaid, cancelled, booked two days ahead and paid. Gives the first's driver's phone. */
	private String orders() {
		// The booked order's use time is 48 hours ahead, written as "yyyy-MM-dd HH:mm" with the
		// space encoded as %20.
		String use = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 48 * 3600000L));
		// This first order gets a "finish" step after its fare, and the third does not; the
		// history rows tell the two apart by their payment text.
		driver(order("&useTime=" + use.replace(" ", "%20")), "accept", "geton", "fare", "finish");
		driver(order(""), "accept", "cancel");
		// The returned phone is the third order's driver, which belongs to the newest history row.
		return driver(order(""), "accept", "geton", "fare").optString("tel");
	}

	private String order(String more) {
		String r = Stage.get("/api/taxi_passenger/newOrder.faces?phoneNum=" + me.getPhoneNum()
				+ "&password=123456&startLati=39.915&startLongti=116.404&startAddr=A&endAddr=B&endLati=39.935&endLongti=116.404" + more);
		// A reply that does not start with "ok," fails the test with the reply as its message;
		// otherwise the id after the prefix is returned.
		assertTrue(r, r.startsWith("ok,"));
		return r.substring(3);
	}

	private static JSONObject driver(String orderId, String... steps) {
		// Stays "" when no steps are given; parsing then fails and an AssertionError is thrown
		// with the reply.
		String r = "";
		for (String s : steps) {
			r = Stage.get("/driver?step=" + s + "&orderId=" + orderId);
			assertTrue(r, r.startsWith("{"));
		}
		try {
			// Only the last step's reply is used, and the driver object is taken from it.
			return new JSONObject(r).getJSONObject("driver");
		} catch (Exception e) {
			throw new AssertionError(r, e);
		}
	}

	private MyOrderHistoryListActivity history() {
		MyOrderHistoryListActivity h = Robolectric.buildActivity(MyOrderHistoryListActivity.class).setup().get();
		ListView list = (ListView) h.findViewById(R.id.listView);
		// The history loads in the background, and the three orders must all be laid out before
		// rows are read by index.
		Stage.until(() -> list.getChildCount() == 3);
		return h;
	}

	@Test
	public void historyShowsRowsCallsWithinTwelveHoursAndMonthlyStatistics() throws Exception {
		String tel = orders();
		MyOrderHistoryListActivity h = history();
		ListView list = (ListView) h.findViewById(R.id.listView);
		// Newest first: c is the third order, b the cancelled one and a the booked one.
		View c = list.getChildAt(0), b = list.getChildAt(1), a = list.getChildAt(2);
		assertEquals("未付款", text(c, R.id.paytextview));
		assertEquals(View.VISIBLE, c.findViewById(R.id.paytextview).getVisibility());
		assertEquals("已完成", text(c, R.id.statusTv));
		assertEquals("已取消", text(b, R.id.statusTv));
		assertEquals(View.GONE, b.findViewById(R.id.callLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.paytextview).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bookTimeLayout).getVisibility());
		a.findViewById(R.id.callLayout).performClick();
		// The booked ride is 48 hours away, beyond the twelve-hour window, so calling it starts
		// nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		c.findViewById(R.id.callLayout).performClick();
		assertEquals("tel:" + tel, shadowOf(app).getNextStartedActivity().getDataString());
		// Binding the newest order into the cancelled row's view must show the call button again
		// instead of keeping it hidden.
		View reused = list.getAdapter().getView(0, b, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.callLayout).getVisibility());
		TaxiOrder waiting = new TaxiOrder(new JSONObject().put("orderId", "9").put("status", "0")); // no driver yet
		reused = new AdapterTaxiOrder(h, List.of(waiting), list).getView(0, c, list); // c showed a driver's order
		// An order without a driver, bound into a row that showed one, must clear the driver name
		// and car code, and its call button must start nothing.
		assertEquals("", text(reused, R.id.driverNameTxt) + text(reused, R.id.carCodeTxt));
		reused.findViewById(R.id.callLayout).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		h.findViewById(R.id.rightBtn).performClick();
		// The right button switches the list to the monthly statistics adapter. All orders fall in
		// one month, so it has a single row.
		assertTrue(list.getAdapter() instanceof Adaptestatisticslist);
		assertEquals(1, list.getAdapter().getCount());
		View month = list.getAdapter().getView(0, null, list);
		assertEquals("4.4km", text(month, R.id.textView2));
	}

	@Test
	public void favouriteDriversAreStoredListedAndRemoved() {
		orders();
		MyOrderHistoryListActivity h = history();
		ListView list = (ListView) h.findViewById(R.id.listView);
		String favourites = "/api/taxi_passenger/myCollectList.faces?phoneNum=" + me.getPhoneNum() + "&password=123456";
		// A long press opens an item dialog: item 0 stores the row's driver as a favourite and
		// item 1 removes it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The favourites list comes back as a JSON array once it holds an entry, and as "no_data"
		// when it is empty.
		Stage.until(() -> Stage.get(favourites).startsWith("["));
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Stage.until(() -> h.getString(R.string.mn_abolir_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("no_data", Stage.get(favourites));

		// A cancelled row opens the cancelled-order screen, and a finished row opens the trip
		// details screen.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activityqxorder cancelled = Robolectric.buildActivity(Activityqxorder.class, Stage.next(Activityqxorder.class)).setup().get();
		assertEquals(h.getString(R.string.mn_cancelled_order), text(cancelled.getWindow().getDecorView(), R.id.title));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivitycarDetails details = Robolectric.buildActivity(ActivitycarDetails.class, Stage.next(ActivitycarDetails.class)).setup().get();
		assertEquals("已完成", text(details.getWindow().getDecorView(), R.id.statusTxt));
		// Storing the driver from the details screen adds the same favourite again.
		details.findViewById(R.id.storeBtn).performClick();
		Stage.until(() -> Stage.get(favourites).startsWith("["));

		ActivityCollectList collect = Robolectric.buildActivity(ActivityCollectList.class).setup().get();
		ListView drivers = (ListView) collect.findViewById(R.id.listView);
		Stage.until(() -> drivers.getAdapter().getCount() == 1);
		// The collect list's click handler is called with a null view; item 1 of its dialog
		// removes the driver, and the empty-state text then shows.
		drivers.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Stage.until(() -> collect.findViewById(R.id.nonContentTxt).getVisibility() == View.VISIBLE);
		assertEquals("no_data", Stage.get(favourites));
	}
}
