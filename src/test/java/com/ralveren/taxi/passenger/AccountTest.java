package com.ralveren.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.activity.ActivityFirstInterface;
import com.ralveren.taxi.passenger.activity.ActivityLogin;
import com.ralveren.taxi.passenger.activity.ActivityPictureChoice;
import com.ralveren.taxi.passenger.activity.ActivityRegister;
import com.ralveren.taxi.passenger.activity.ForgetPasswordActivity;
import com.ralveren.taxi.passenger.activity.ForgetPasswordNextActivity;
import com.ralveren.taxi.passenger.activity.HomeActivity;
import com.ralveren.taxi.passenger.activity.MyAccountActivity;
import com.ralveren.taxi.passenger.activity.MyNicknameActivity;
import com.ralveren.taxi.passenger.activity.OrderComfirmActivity;
import com.ralveren.taxi.passenger.activity.OrderGetOnActivity;
import com.ralveren.taxi.passenger.activity.OrderWaitingActivity;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.im.ServiceIm;
import com.ralveren.taxi.passenger.task.AuthenticatePhoneRegisterTask;
import com.ralveren.taxi.passenger.task.NewOrderTask;
import com.ralveren.taxi.passenger.task.PhonePwdRegisterTask;
import com.ralveren.taxi.passenger.task.SendAuthCodeTask;
import com.ralveren.taxi.passenger.task.UpdateUserInfoTask;
import com.ralveren.taxi.passenger.task.UserLoginCheckTask;
import com.ralveren.taxi.passenger.task.WaitingCancelOrderTask;
import com.ralveren.taxi.passenger.util.Constant.SMresultEnum;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issues 4, 5, 6, 8: the start screen's login gate, the account jobs A1-A11 and the dispatch sequence. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String SENT = SMresultEnum.getMsg(10002), FAILED = SMresultEnum.getMsg(0);
	private MyApp app;
	private ShadowApplication sa;

	@Before
	public void start() {
		Stage.server();
		app = (MyApp) RuntimeEnvironment.getApplication();
		sa = shadowOf(app);
	}

	/** Issue 5, S2/S3, A1, A6: logged out, a tile opens the login; wrong password, unknown phone, then in; taxi → home. */
	@Test
	public void tileOpensLoginThenTaxiOpensHome() {
		String phone = Stage.loggedIn(app).getPhoneNum();
		app.logout();
		ActivityFirstInterface first = Robolectric.buildActivity(ActivityFirstInterface.class).setup().get();
		first.findViewById(R.id.free_ride_view).performClick();
		assertEquals(ActivityLogin.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		first.findViewById(R.id.taxi_view).performClick();
		ActivityLogin login = open(ActivityLogin.class);
		assertEquals(s(R.string.acc_enter_phone), toast(login, R.id.loginBtn));
		type(login, R.id.phoneEdit, phone);
		assertEquals(s(R.string.acc_enter_password), toast(login, R.id.loginBtn));
		type(login, R.id.passwordEdit, "654321");
		assertEquals(s(R.string.acc_password_error), toast(login, R.id.loginBtn));
		type(login, R.id.phoneEdit, Stage.newPhone());
		assertEquals(s(R.string.acc_no_account), toast(login, R.id.loginBtn));
		assertFalse(app.isLogin());
		type(login, R.id.phoneEdit, phone);
		type(login, R.id.passwordEdit, "123456");
		assertEquals(s(R.string.acc_logged_in), toast(login, R.id.loginBtn));
		assertTrue(login.isFinishing());
		assertEquals(phone, app.getCurPassenger().getPhoneNum());
		assertEquals(ServiceIm.class.getName(), sa.getNextStartedService().getComponent().getClassName());
		first.findViewById(R.id.taxi_view).performClick();
		assertEquals(HomeActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
	}

	/** Issue 6, A4: register through ActivityRegister (empty fields, wrong code, taken phone), then log in with it. */
	@Test
	public void registerThenLogIn() {
		String phone = Stage.newPhone();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		login.findViewById(R.id.registerTv).performClick();
		ActivityRegister reg = open(ActivityRegister.class);
		assertEquals(s(R.string.acc_enter_phone), toast(reg, R.id.registerBtn));
		type(reg, R.id.phoneEdit, phone);
		assertEquals(SENT, toast(reg, R.id.sendCodeBtn));
		String code = Stage.get("/sms?phone=" + phone);
		assertEquals(s(R.string.acc_enter_code), toast(reg, R.id.registerBtn));
		type(reg, R.id.codeEdit, code + "9");
		assertEquals(s(R.string.acc_enter_password), toast(reg, R.id.registerBtn));
		type(reg, R.id.passwordEdit, "my pass+1");
		assertEquals(s(R.string.acc_register_failed), toast(reg, R.id.registerBtn));
		type(reg, R.id.codeEdit, code);
		assertEquals(s(R.string.acc_registered), toast(reg, R.id.registerBtn));
		assertTrue(reg.isFinishing());
		assertEquals(phone, app.getCurPassenger().getPhoneNum());
		assertEquals(ServiceIm.class.getName(), sa.getNextStartedService().getComponent().getClassName());

		ActivityRegister again = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		type(again, R.id.phoneEdit, phone);
		type(again, R.id.codeEdit, code);
		type(again, R.id.passwordEdit, "other");
		assertEquals(s(R.string.acc_phone_exists), toast(again, R.id.registerBtn));

		app.logout();
		type(login, R.id.phoneEdit, phone);
		type(login, R.id.passwordEdit, "my pass+1");
		assertEquals(s(R.string.acc_logged_in), toast(login, R.id.loginBtn));
		assertEquals(phone, app.getCurPassenger().getPhoneNum());
	}

	/** A2 (the login screen's code mode) and A3 (quick register by code, run on the login screen it posts to). */
	@Test
	public void logInWithSmsCode() {
		String phone = Stage.newPhone();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		login.findViewById(R.id.modeTv).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.codeLayout).getVisibility());
		type(login, R.id.phoneEdit, phone);
		assertEquals(SENT, toast(login, R.id.sendCodeBtn));
		assertEquals(s(R.string.acc_enter_code), toast(login, R.id.loginBtn));
		String code = Stage.get("/sms?phone=" + phone);
		type(login, R.id.codeEdit, code + "9");
		assertEquals(s(R.string.acc_code_error), toast(login, R.id.loginBtn));
		type(login, R.id.codeEdit, code);
		assertEquals(s(R.string.acc_logged_in), toast(login, R.id.loginBtn));
		assertEquals(phone, app.getCurPassenger().getPhoneNum());

		app.logout();
		String quick = Stage.newPhone();
		ActivityLogin login2 = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertEquals(SENT, toast(() -> new Thread(new SendAuthCodeTask(login2, quick, "verficationLogin", 0)).start()));
		String code2 = Stage.get("/sms?phone=" + quick);
		assertEquals(FAILED, toast(() -> new Thread(new AuthenticatePhoneRegisterTask(login2, quick, "1", 0)).start()));
		assertEquals(s(R.string.acc_logged_in),
				toast(() -> new Thread(new AuthenticatePhoneRegisterTask(login2, quick, code2, 0)).start()));
		assertEquals(quick, app.getCurPassenger().getPhoneNum());
		assertTrue(login2.isFinishing());
	}

	/** A5, A6: forgot password (empty fields, wrong code, passwords that differ), then the new password logs in. */
	@Test
	public void forgetPasswordSetsNewOne() {
		String phone = Stage.loggedIn(app).getPhoneNum();
		app.logout();
		Robolectric.buildActivity(ActivityLogin.class).setup().get().findViewById(R.id.forgetTv).performClick();
		ForgetPasswordActivity f = open(ForgetPasswordActivity.class);
		assertEquals(s(R.string.acc_enter_phone), toast(f, R.id.sendCodeBtn));
		type(f, R.id.phoneEdit, phone);
		assertEquals(SENT, toast(f, R.id.sendCodeBtn));
		assertEquals(s(R.string.acc_enter_code), toast(f, R.id.nextBtn));
		String code = Stage.get("/sms?phone=" + phone);
		type(f, R.id.codeEdit, code + "9");
		assertEquals(FAILED, toast(f, R.id.nextBtn));
		type(f, R.id.codeEdit, code);
		f.findViewById(R.id.nextBtn).performClick();
		Stage.until(f::isFinishing);
		ForgetPasswordNextActivity next = open(ForgetPasswordNextActivity.class);
		type(next, R.id.passwordEdit, "abc 123");
		type(next, R.id.passwordAgainEdit, "abc 12");
		assertEquals(s(R.string.acc_password_mismatch), toast(next, R.id.submitBtn));
		type(next, R.id.passwordAgainEdit, "abc 123");
		assertEquals(s(R.string.acc_password_reset), toast(next, R.id.submitBtn));
		assertTrue(next.isFinishing());
		assertEquals("password_error", Stage.get(login(phone, "123456")));
		assertTrue(Stage.get(login(phone, "abc%20123")).startsWith("{"));
	}

	/** A7, A9 (nickname), A8, A11 (start screen), A10. */
	@Test
	public void profileNicknameAvatarRefreshAndLogout() throws Exception {
		String phone = Stage.loggedIn(app).getPhoneNum();
		Stage.get(profile(phone) + "&name=Server");
		ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class).setup();
		MyAccountActivity acc = c.get();
		TextView nick = acc.findViewById(R.id.nickname_txt);
		Stage.until(() -> nick.getText().toString().equals("Server"));
		assertEquals("男", ((TextView) acc.findViewById(R.id.sexTxt)).getText().toString());

		acc.findViewById(R.id.nicknameLayout).performClick();
		MyNicknameActivity nn = open(MyNicknameActivity.class);
		type(nn, R.id.nicknameEdit, " ");
		assertEquals(s(R.string.acc_enter_nickname), toast(nn, R.id.saveBtn));
		type(nn, R.id.nicknameEdit, "Neo & Co");
		assertEquals(s(R.string.acc_saved), toast(nn, R.id.saveBtn));
		assertTrue(nn.isFinishing());
		assertEquals("Neo & Co", info(phone).getString("name"));
		c.pause().resume();
		assertEquals("Neo & Co", nick.getText().toString());

		acc.findViewById(R.id.myIconImgeView).performClick();
		ActivityPictureChoice pick = open(ActivityPictureChoice.class);
		pick.findViewById(R.id.cameraBtn).performClick();
		Intent camera = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(pick).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888)));
		assertTrue(pick.isFinishing());
		Stage.until(() -> shows(acc.myIconImgeView, 6));
		assertEquals(app.getCurPassenger().getIconPath(), info(phone).getString("iconPath"));
		acc.findViewById(R.id.myIconImgeView).performClick();
		pick = open(ActivityPictureChoice.class);
		pick.findViewById(R.id.albumBtn).performClick();
		File png = new File(app.getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		Stage.until(() -> shows(acc.myIconImgeView, 5));

		Stage.get(profile(phone) + "&name=Fresh");
		ActivityController<ActivityFirstInterface> fc = Robolectric.buildActivity(ActivityFirstInterface.class).setup();
		Stage.until(() -> "Fresh".equals(app.getCurPassenger().getName()));
		Stage.until(() -> shows(fc.get().myIconImgeView, 5));
		assertEquals(phone, ((TextView) fc.get().findViewById(R.id.phoneText)).getText().toString());

		ActivityManager.RunningServiceInfo im = new ActivityManager.RunningServiceInfo();
		im.service = new ComponentName(app, ServiceIm.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(im));
		sa.clearNextStartedActivities();
		acc.findViewById(R.id.logoutLayout).performClick();
		assertEquals(ServiceIm.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
		assertEquals(ActivityLogin.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		assertTrue(acc.isFinishing());
		assertFalse(app.isLogin());
		fc.pause().resume();
		fc.get().findViewById(R.id.taxi_view).performClick();
		assertEquals(ActivityLogin.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
	}

	/** The account and start screens fetch the passenger with a password that a URL would have to encode. */
	@Test
	public void passengerInfoWithAnAmpersandInThePassword() {
		String profile = "/api/taxi_passenger/updateProfile.faces?password=12%2634&phoneNum=" + Stage.loggedIn(app, "12&34").getPhoneNum();
		Stage.get(profile + "&name=Server");
		MyAccountActivity acc = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		Stage.until(() -> "Server".equals(((TextView) acc.findViewById(R.id.nickname_txt)).getText().toString()));
		Stage.get(profile + "&name=Fresh");
		Robolectric.buildActivity(ActivityFirstInterface.class).setup();
		Stage.until(() -> "Fresh".equals(app.getCurPassenger().getName()));
	}

	/** Issue 4: register → log in → wrong password → new order → second order refused → driver accepts → cancel refused. */
	@Test
	public void dispatchSequence() {
		String phone = Stage.newPhone();
		ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		assertEquals(SENT, toast(() -> new Thread(new SendAuthCodeTask(reg, phone, "regist", 0)).start()));
		String code = Stage.get("/sms?phone=" + phone);
		assertEquals(s(R.string.acc_registered),
				toast(() -> new Thread(new PhonePwdRegisterTask(reg, phone, "123456", code)).start()));
		app.logout();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertEquals(s(R.string.acc_password_error), toast(() -> new Thread(new UserLoginCheckTask(login, phone, "1")).start()));
		assertEquals(s(R.string.acc_logged_in), toast(() -> new Thread(new UserLoginCheckTask(login, phone, "123456")).start()));

		TaxiOrder o = app.getCurTaxiOrder();
		o.setStartLat("39.915");
		o.setStartLng("116.404");
		o.setStartAddr("Start");
		o.setEndAddr("End");
		OrderComfirmActivity.parameter = "taxi";
		OrderComfirmActivity confirm = Robolectric.buildActivity(OrderComfirmActivity.class).setup().get();
		new Thread(new NewOrderTask(confirm, 1)).start();
		Stage.until(confirm::isFinishing);
		Intent waiting = sa.getNextStartedActivity();
		assertEquals(OrderWaitingActivity.class.getName(), waiting.getComponent().getClassName());
		String orderId = o.getOrderId();

		OrderComfirmActivity second = Robolectric.buildActivity(OrderComfirmActivity.class).setup().get();
		new Thread(new NewOrderTask(second, 1)).start();
		Stage.until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView m = d == null ? null : d.findViewById(R.id.messageTv);
			return m != null && m.getText().toString().contains("未完成订单");
		});
		assertEquals(orderId, o.getOrderId());

		Stage.get("/driver?step=accept&orderId=" + orderId);
		OrderWaitingActivity wait = Robolectric.buildActivity(OrderWaitingActivity.class, waiting).setup().get();
		assertEquals("取消失败，司机已接单。",
				toast(() -> new Thread(new WaitingCancelOrderTask(wait, "", orderId, 2)).start()));
		Stage.until(() -> {
			Intent i = sa.getNextStartedActivity();
			return i != null && OrderGetOnActivity.class.getName().equals(i.getComponent().getClassName());
		});
		assertTrue(Stage.get(detail(phone, orderId)).contains("\"status\":\"4\""));
	}

	/** A password with & or + still saves the nickname, is changed and logs in (sent in form bodies, not URLs). */
	@Test
	public void passwordWithAmpersandOrPlus() {
		String phone = Stage.loggedIn(app, "12&34").getPhoneNum();
		MyNicknameActivity nn = Robolectric.buildActivity(MyNicknameActivity.class).setup().get();
		type(nn, R.id.nicknameEdit, "Neo");
		assertEquals(s(R.string.acc_saved), toast(nn, R.id.saveBtn));
		ForgetPasswordNextActivity next = Robolectric.buildActivity(ForgetPasswordNextActivity.class).setup().get();
		assertEquals(s(R.string.acc_password_reset), toast(() -> new Thread(new UpdateUserInfoTask(next, "56+7&8", 2)).start()));
		app.logout();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		type(login, R.id.phoneEdit, phone);
		type(login, R.id.passwordEdit, "56+7&8");
		assertEquals(s(R.string.acc_logged_in), toast(login, R.id.loginBtn));
	}

	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private <T extends Activity> T open(Class<T> type) {
		Intent i = sa.getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String toast(Activity a, int id) {
		return toast(() -> a.findViewById(id).performClick());
	}

	/** Runs the action and waits for the next toast it leads to. */
	private static String toast(Runnable action) {
		int n = ShadowToast.shownToastCount();
		action.run();
		Stage.until(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The view shows the picture of that width the test picked (the placeholder is 48 wide). */
	private static boolean shows(ImageView v, int width) {
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width;
	}

	private static String login(String phone, String password) {
		return "/api/taxi_passenger/login_android.faces?phone_num=" + phone + "&password=" + password;
	}

	private static String profile(String phone) {
		return "/api/taxi_passenger/updateProfile.faces?phoneNum=" + phone + "&password=123456";
	}

	private static String detail(String phone, String orderId) {
		return "/api/taxi_passenger/orderDetail.faces?phoneNum=" + phone + "&password=123456&orderId=" + orderId;
	}

	private static JSONObject info(String phone) throws Exception {
		return new JSONObject(Stage.get("/api/taxi_passenger/getPassengerInfo.faces?phoneNum=" + phone + "&password=123456"))
				.getJSONObject("passenger");
	}
}
