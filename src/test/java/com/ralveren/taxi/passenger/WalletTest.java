/*
 * Robolectric tests of the passenger wallet screens: the credits hub, the coupon list in browse
 * and pick mode, redeeming credits, and the wallet statement. setUp runs before each test, calling
 * Stage.server() and logging a passenger in, so app and me are set for every test. Each test
 * builds activities, waits with Stage.until for rows filled from the server, and then checks the
 * result both on screen and by reading the server back through Stage.get.
 */
package com.ralveren.taxi.passenger;

import static com.ralveren.taxi.passenger.Stage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.activity.*;
import com.ralveren.taxi.passenger.entity.Coupon;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.task.UpdateCreditsTask;
import com.ralveren.taxi.passenger.util.MyApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Issue 13: the wallet hub, coupons, redeeming credits, the statement and the balance page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WalletTest {
	private MyApp app;
	private Passenger me;

	@Before
	public void setUp() {
		Stage.server();
		app = (MyApp) RuntimeEnvironment.getApplication();
		me = Stage.loggedIn(app);
	}

	/**
	 * Reads the passenger's credits from the server by user id, not from the app, so it shows what
	 * a redeem or task really changed; getString throws JSONException when the reply has no
	 * credits key.
	 */
	private String credits() throws Exception {
		return new JSONObject(Stage.get("/api&module=User&action=GetClientDetail&WorkNo=" + me.getId())).getString("credits");
	}

	private ListView rows(Activity a, int id, int count) {
		ListView l = (ListView) a.findViewById(id);
		Stage.until(() -> l.getChildCount() == count);
		return l;
	}

	private MyAcountScoreCouponMoneyActivity hub() {
		return Robolectric.buildActivity(MyAcountScoreCouponMoneyActivity.class).setup().get();
	}

	@Test
	public void hubShowsCreditsAndGoodsAndOpensItsPages() {
		MyAcountScoreCouponMoneyActivity hub = hub();
		assertEquals("积分：100", text(hub, R.id.creditsTxt));
		ListView goods = rows(hub, R.id.listView, 3);
		assertEquals("雨伞", text(goods.getChildAt(0), android.R.id.text1));
		assertEquals("积分：80", text(goods.getChildAt(0), android.R.id.text2));
		hub.findViewById(R.id.couponLayout).performClick();
		Stage.next(CouponListActivity.class);
		hub.findViewById(R.id.walletLayout).performClick();
		Stage.next(WalletActivity.class);
		hub.findViewById(R.id.balanceLayout).performClick();
		// The Intent that Stage.next returns for the click is used to start a real
		// BalanceIntroductionsActivity, so the page gets the extras the hub sent.
		Activity page = Robolectric.buildActivity(BalanceIntroductionsActivity.class, Stage.next(BalanceIntroductionsActivity.class))
				.setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals(app.getString(R.string.balance_introductions_url), url);
		// Cutting off Stage.BASE turns the page URL into a path for Stage.get, so the string
		// resource has to begin with Stage.BASE.
		assertTrue(Stage.get(url.substring(Stage.BASE.length())).contains("<table>"));
	}

	@Test
	public void couponListShowsEachStatusAndLoadsMoreUntilNone() throws Exception {
		me = Stage.loggedIn(app, "12&34"); // a password that a URL would have to encode
		CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		ListView list = rows(coupons, R.id.listview, 4); // three coupons and the "more" row
		// Expected values for rows 0 to 2 in server order; browse mode also lists the expired
		// coupon.
		String[] money = { "5", "10", "8" }, status = { "未使用", "未使用", "已过期" };
		for (int i = 0; i < 3; i++) {
			assertEquals(money[i], text(list.getChildAt(i), R.id.couponsPriceTv));
			assertEquals(status[i], text(list.getChildAt(i), R.id.usedTv));
		}
		// A passenger with the same phone but another password makes the next page request fail;
		// putting me back afterwards lets the second click succeed.
		app.SetCurPassenger(new Passenger(new JSONObject().put("phoneNum", me.getPhoneNum()).put("password", "changed")));
		list.findViewById(R.id.moreBtn).performClick(); // fails: the button comes back for another try
		Stage.until(() -> list.findViewById(R.id.moreBtn).getVisibility() == View.VISIBLE);
		app.SetCurPassenger(me);
		list.findViewById(R.id.moreBtn).performClick();
		// The footer goes once a page brings no more coupons; with it gone, the adapter counts
		// only coupons, and 3 means nothing was added.
		Stage.until(() -> list.getFooterViewsCount() == 0);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void choosingACouponReturnsItAndUsedUpCouponsShowNone() throws Exception {
		JSONArray all = new JSONArray(Stage.get("/api/taxi_passenger/myCouponList.faces?phoneNum=" + me.getPhoneNum()
				+ "&password=123456&curPage=1&pageSize=10"));
		// Passing a Coupon in the coupons extra opens the list for picking, where only unused
		// coupons show: two rows plus more, not four.
		Intent pick = new Intent().putExtra("coupons", new Coupon(all.getJSONObject(0)));
		CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class, pick).setup().get();
		ListView list = rows(coupons, R.id.listview, 3); // the two unused ones and the "more" row
		// Position 1 is the second unused coupon, all[1], whose id must come back in the result
		// Intent.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
		assertEquals(all.getJSONObject(1).getString("id"),
				((Coupon) shadowOf(coupons).getResultIntent().getSerializableExtra("coupons")).getId());
		// The row is redrawn later, so the test waits until row 1's selectImage was set from
		// R.drawable.select.
		Stage.until(() -> list.getChildCount() == 3 && R.drawable.select == shadowOf(
				((ImageView) list.getChildAt(1).findViewById(R.id.selectImage)).getDrawable()).getCreatedFromResId());

		for (int i = 0; i < 2; i++) {
			// Each order uses one coupon as bondId; r.substring(3) takes the order id after the
			// reply's first three characters, and only the first order is taken through the driver
			// steps to finish.
			String r = Stage.get("/api/taxi_passenger/newOrder.faces?phoneNum=" + me.getPhoneNum()
					+ "&password=123456&startLati=39.915&startLongti=116.404&bondId=" + all.getJSONObject(i).getString("id"));
			for (String step : i == 0 ? new String[] { "accept", "geton", "fare", "finish" } : new String[0])
				assertTrue(Stage.get("/driver?step=" + step + "&orderId=" + r.substring(3)).startsWith("{"));
		}
		// With both coupons on orders, the picker is expected to show its empty layout, even
		// though the second order never finished.
		CouponListActivity none = Robolectric.buildActivity(CouponListActivity.class, pick).setup().get();
		Stage.until(() -> none.findViewById(R.id.nonContentLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void redeemingCreditsChecksTheFormAndTheBalance() throws Exception {
		MyAcountScoreCouponMoneyActivity hub = hub();
		ListView goods = rows(hub, R.id.listView, 3);
		// Row 0 is the 80-credit umbrella item, and the passenger starts with 100 credits.
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		ExchangeCreditActivity ex = Robolectric.buildActivity(ExchangeCreditActivity.class, Stage.next(ExchangeCreditActivity.class))
				.setup().get();
		assertEquals("雨伞", text(ex, R.id.materialNameTxt));
		assertEquals("80", text(ex, R.id.materialCreditTxt));
		assertEquals("100", text(ex, R.id.balanceTxt));
		assertEquals(me.getName(), text(ex, R.id.receiverEdit));
		assertEquals(me.getPhoneNum(), text(ex, R.id.mobileEdit));
		View submit = ex.findViewById(R.id.duihuanLayout);
		for (int id : new int[] { R.id.receiverEdit, R.id.mobileEdit, R.id.addressEdit }) {
			EditText field = (EditText) ex.findViewById(id);
			String keep = field.getText().toString();
			field.onEditorAction(EditorInfo.IME_ACTION_DONE); // a soft keyboard action comes with no key event
			// An empty and a blank value must both stop the submit without a dialog, and the field
			// must end empty, so blanks are cleared.
			for (String bad : new String[] { "", "  " }) {
				field.setText(bad);
				submit.performClick();
				assertNull(ShadowDialog.getLatestDialog());
				assertEquals("", field.getText().toString());
			}
			// Puts back the prefilled value, or an address where the field was empty, so all three
			// fields are filled before the submits below.
			field.setText(keep.isEmpty() ? "长安街1号" : keep);
		}
		for (String left : new String[] { "20", "20" }) { // the second time too few credits are left
			// First submit: 100 - 80 = 20 left. Second: 20 is below 80, so the server keeps 20. A
			// progress dialog shows each time until the request ends.
			submit.performClick();
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
			Stage.until(() -> !wait.isShowing());
			assertEquals(left, credits());
		}
	}

	@Test
	public void statementListsRecordsAndCreditsAreRefreshed() throws Exception {
		// Wallet changes of +50 and then -20 give the balance 30, shown as ¥30.00, and two
		// statement records.
		Stage.get("/api&module=Pocket&action=UpdateWallet&userID=" + me.getId() + "&wallet=50");
		Stage.get("/api&module=Pocket&action=UpdateWallet&userID=" + me.getId() + "&wallet=-20");
		// Calling run() directly does the work on this thread, so the server has the change before
		// credits() reads it: 100 + 5 = 105.
		new UpdateCreditsTask(hub(), "5", "").run();
		assertEquals("105", credits());
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		ListView list = rows(wallet, R.id.listView, 2);
		Stage.until(() -> "积分：105".equals(text(wallet, R.id.creditsTxt)));
		// Opening the wallet also refreshes the app's current passenger with the server's credits.
		assertEquals("105", app.getCurPassenger().getCredits());
		assertEquals("余额：¥30.00", text(wallet, R.id.balanceTxt));
		// Row 0 holds the -20 record, shown as 20.0 in orange, and row 1 holds the +50 record as
		// 50.0 in green, so the sign shows only as colour.
		TextView out = (TextView) list.getChildAt(0).findViewById(R.id.amountTxt),
				in = (TextView) list.getChildAt(1).findViewById(R.id.amountTxt);
		assertEquals("20.0", out.getText().toString());
		assertEquals(app.getColor(R.color.orange_font_color), out.getCurrentTextColor());
		assertEquals("50.0", in.getText().toString());
		assertEquals(app.getColor(R.color.green_font_color), in.getCurrentTextColor());
	}
}
