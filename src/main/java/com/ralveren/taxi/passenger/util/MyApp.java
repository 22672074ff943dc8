/*
 * Holds the state that every screen and task shares, as the single Application instance. The
 * logged-in passenger, the sound setting and the last news id persist in SharedPreferences. The
 * current order, drivers, location, pushed payloads and system info live only in memory and are
 * lost when the process dies. It also owns the SQLite helper for saved addresses and chat messages
 * and the shared legacy socket. It also provides toasts, dialogs over the front screen,
 * notifications, reservation alarms, sounds and installation of a downloaded update. Only
 * getSocket is synchronized; every other field is a plain read or write.
 */
package com.ralveren.taxi.passenger.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.AddressInfo;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.im.DatabaseHelper;
import com.ralveren.taxi.passenger.im.Msg;
import com.ralveren.taxi.passenger.receiver.ReceiverAlarm;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MyApp extends Application {
	/**
	 * Set in onCreate; getAppContext returns null until then.
	 */
	private static MyApp instance;

	public BDLocation curLocation;
	/**
	 * Set on every resume and never cleared, so after a pause it still names the last screen
	 * resumed.
	 */
	public String currentActivity = ""; // class name of the screen in front
	public List<Msg> listMsg = new ArrayList<Msg>();
	public String userNameCurrentTalkingTo;

	private SharedPreferences prefs;
	private DatabaseHelper db;
	private Handler ui;
	/**
	 * The resumed activity that dialogs attach to, or null between its pause and the next resume.
	 */
	private Activity front;

	private Passenger curPassenger;
	private TaxiOrder curTaxiOrder;
	private List<Driver> curDriverList;
	private AddressInfo curAddressInfo;
	/**
	 * Starts at 0,0, so the getter never returns null.
	 */
	private LatLng lastLatiLongi = new LatLng(0, 0);
	private String startPlace, noFinishOrderId, lastOrderId, currentPage;
	private Socket socket;

	// pushes kept while the app is in the background, read by HomeActivity and BaseActivity
	private String waitingOrder, confirmOrder, driverCancel, payOrder, receiveDriverResponse, cancelOrderId, msgID;
	private boolean homeActivity, background;
	private int appStatus, receivedNetworkNotAvailableCount;

	private String md5Key, systemChatInfoPhone;
	private int systemChatInfoId, newIds;
	private Bitmap selectAlbumPhotoBitmap;

	private String remoteFileMD5String, remoteUpdateVersionAddress, localhostFilePath;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ui = new Handler(Looper.getMainLooper());
		// The tables are created lazily, on the first getReadableDatabase or getWritableDatabase
		// call, not here.
		db = new DatabaseHelper(this, "wanxie_database", 1);
		prefs = getSharedPreferences("taxi_passenger", MODE_PRIVATE);
		// Reads the passenger JSON saved by SetCurPassenger. Missing or unreadable JSON leaves
		// curPassenger null, so the app starts logged out.
		String p = prefs.getString("passenger", null);
		try {
			if (p != null)
				curPassenger = new Passenger(new JSONObject(p));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The channel id taxi must match the one sendNotification uses on API 26 and above.
		// Creating an existing channel again does not add a second one.
		if (Build.VERSION.SDK_INT >= 26)
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel("taxi", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) {
				front = a;
				currentActivity = a.getClass().getName();
			}

			public void onActivityPaused(Activity a) {
				// Only the activity that set front may clear it, so a late pause from an older
				// screen can't erase a newer one.
				if (front == a)
					front = null;
			}

			public void onActivityCreated(Activity a, Bundle b) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	public static Context getAppContext() {
		return instance;
	}

	// ---- session and current passenger (kept in SharedPreferences) ----

	public void SetCurPassenger(Passenger p) {
		// p must not be null. The saved JSON includes the password, and org.json drops any key
		// whose value is null, so unset fields are simply absent.
		curPassenger = p;
		try {
			JSONObject j = new JSONObject().put("id", p.getId()).put("phoneNum", p.getPhoneNum())
					.put("password", p.getPassword()).put("name", p.getName()).put("sex", p.getSex())
					.put("iconPath", p.getIconPath()).put("credits", p.getCredits()).put("address", p.getAddress());
			prefs.edit().putString("passenger", j.toString()).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Never null: an empty Passenger when nobody is logged in. */
	public Passenger getCurPassenger() {
		// When nobody is logged in, each call returns a new object, so changes made to it are not
		// kept.
		return curPassenger != null ? curPassenger : new Passenger();
	}

	public boolean isLogin() {
		// A passenger restored without a phone number counts as logged out.
		return curPassenger != null && !CommMethod.isEmpty(curPassenger.getPhoneNum());
	}

	public void logout() {
		// Clears the current order too, but not drivers, location, the socket or pushed payloads.
		curPassenger = null;
		curTaxiOrder = null;
		prefs.edit().remove("passenger").apply();
	}

	/** [0] passenger id, [1] phone, [2] password */
	public String[] getAccount() {
		Passenger p = getCurPassenger();
		return new String[] { p.getId(), p.getPhoneNum(), p.getPassword() };
	}

	public int getPassengerId() {
		try {
			// A null or non-numeric id gives 0, since parseInt throws NumberFormatException for
			// both.
			return Integer.parseInt(getCurPassenger().getId());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getMd5Key() {
		return md5Key;
	}

	public void setMd5Key(String key) {
		md5Key = key;
	}

	// ---- current order, drivers, location ----

	/** Never null: setCurTaxiOrder(null) starts a fresh order that the next get returns. */
	public TaxiOrder getCurTaxiOrder() {
		// Creates an order lazily, so callers can set fields on the result and read them back
		// later.
		if (curTaxiOrder == null)
			curTaxiOrder = new TaxiOrder();
		return curTaxiOrder;
	}

	public void setCurTaxiOrder(TaxiOrder order) {
		curTaxiOrder = order;
	}

	public List<Driver> getCurDriverList() {
		return curDriverList;
	}

	public void setCurDriverList(List<Driver> list) {
		curDriverList = list;
	}

	public BDLocation getCurLocation() {
		return curLocation;
	}

	public void setCurLocation(BDLocation location) {
		curLocation = location;
	}

	public AddressInfo getCurAddressInfo() {
		return curAddressInfo;
	}

	public void setCurAddressInfo(AddressInfo info) {
		curAddressInfo = info;
	}

	public LatLng getLastLatiLongi() {
		return lastLatiLongi;
	}

	public void setLastLatiLongi(double lat, double lng) {
		lastLatiLongi = new LatLng(lat, lng);
	}

	public void setStartPlace(String addrStr) {
		startPlace = addrStr;
	}

	public double getShortDistance(double lng1, double lat1, double lng2, double lat2) {
		return CommMethod.getShortDistance(lng1, lat1, lng2, lat2);
	}

	/** Order code of the current order, for the legacy socket protocol. */
	public String getStrNewOrderCode() {
		// Unlike getCurTaxiOrder, this and getDriver never create an order; null means none is
		// set.
		return curTaxiOrder != null ? curTaxiOrder.getOrderCode() : null;
	}

	/** Driver of the current order, or null. */
	public Driver getDriver() {
		return curTaxiOrder != null ? curTaxiOrder.getDriver() : null;
	}

	/** The legacy socket (socket_host:socket_port), connected on first use; null when it cannot connect. */
	public synchronized Socket getSocket() {
		// Synchronized so that two threads don't both connect. The connect runs on the calling
		// thread. Any failure, such as an unreachable host or a bad port resource, leaves null,
		// and the next call tries again. MakeCMD.send closes the socket on I/O errors, which makes
		// isClosed true here.
		if (socket == null || socket.isClosed()) {
			try {
				socket = new Socket(getString(R.string.socket_host), Integer.parseInt(getString(R.string.socket_port)));
			} catch (Exception e) {
				socket = null;
			}
		}
		return socket;
	}

	public void setNoFinishOrderId(String orderId) {
		noFinishOrderId = orderId;
	}

	public String getLastOrderId() {
		return lastOrderId;
	}

	public void setLastOrderId(String id) {
		lastOrderId = id;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(String page) {
		currentPage = page;
	}

	// ---- pending push payloads ----

	public String getWaitingOrder() {
		return waitingOrder;
	}

	public void setWaitingOrder(String json) {
		waitingOrder = json;
	}

	public String getConfirmOrder() {
		return confirmOrder;
	}

	public void setConfirmOrder(String json) {
		confirmOrder = json;
	}

	public String getDriverCancel() {
		return driverCancel;
	}

	public void setDriverCancel(String json) {
		driverCancel = json;
	}

	public String getPayOrder() {
		return payOrder;
	}

	public void setPayOrder(String json) {
		payOrder = json;
	}

	public String getReceiveDriverResponse() {
		return receiveDriverResponse;
	}

	public void setReceiveDriverResponse(String json) {
		receiveDriverResponse = json;
	}

	/** Nothing sets it in this app (driver cancels arrive through setDriverCancel). */
	public String getCancelOrderId() {
		return cancelOrderId;
	}

	public void setCancelOrderId(String json) {
		cancelOrderId = json;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String id) {
		msgID = id;
	}

	public boolean isHomeActivity() {
		return homeActivity;
	}

	public void setHomeActivity(boolean b) {
		homeActivity = b;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean b) {
		background = b;
	}

	public void setAppStatus(int status) {
		appStatus = status;
	}

	// ---- local address book (table local_address) ----

	public List<AddressInfo> getLocalAddress() {
		// Unfiltered results come oldest first by id; the typed overload returns newest first.
		return queryAddress(null, null);
	}

	/** Most recent first. */
	public List<AddressInfo> getLocalAddress(String type) {
		return queryAddress("type=?", new String[] { type });
	}

	private List<AddressInfo> queryAddress(String where, String[] args) {
		List<AddressInfo> list = new ArrayList<AddressInfo>();
		// Columns are read by position 0 to 4, matching the create order in DatabaseHelper (id,
		// name, lati, longi, type). Reordering that table breaks these reads.
		Cursor c = db.getReadableDatabase().query("local_address", null, where, args, null, null,
				where == null ? "id" : "id desc");
		while (c.moveToNext()) {
			AddressInfo a = new AddressInfo();
			a.setId(c.getString(0));
			a.setName(c.getString(1));
			a.setLati(c.getString(2));
			a.setLongi(c.getString(3));
			a.setType(c.getString(4));
			list.add(a);
		}
		c.close();
		return list;
	}

	/** Saves the one address of its type (home, company, other): "ok", "had" (same name already saved) or "error". */
	public String compareLocalAddress(AddressInfo a) {
		try {
			// Keeps one row per type. For example, with nothing saved for home, saving inserts a
			// row. With home saved as A, saving B updates every home row to B. Saving A again
			// returns had without writing. A null saved name throws and gives error.
			List<AddressInfo> old = getLocalAddress(a.getType());
			if (!old.isEmpty() && old.get(0).getName().equals(a.getName()))
				return "had";
			SQLiteDatabase w = db.getWritableDatabase();
			if (old.isEmpty())
				w.insert("local_address", null, addressValues(a));
			else
				w.update("local_address", addressValues(a), "type=?", new String[] { a.getType() });
			return "ok";
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}

	/** Adds an address of its type (end addresses) unless one with the same name is saved. */
	public void compareLocalAddressForName(AddressInfo a) {
		SQLiteDatabase w = db.getWritableDatabase();
		// Unlike compareLocalAddress, this keeps several rows per type; only an exact match on
		// both type and name stops the insert.
		Cursor c = w.query("local_address", null, "type=? and name=?", new String[] { a.getType(), a.getName() },
				null, null, null);
		if (c.getCount() == 0)
			w.insert("local_address", null, addressValues(a));
		c.close();
	}

	private ContentValues addressValues(AddressInfo a) {
		// The id is left out so SQLite assigns the next autoincrement value.
		ContentValues v = new ContentValues();
		v.put("name", a.getName());
		v.put("lati", a.getLati());
		v.put("longi", a.getLongi());
		v.put("type", a.getType());
		return v;
	}

	// ---- UI, sound, notifications ----

	public void displayToast(final String text) {
		// Toasts need a Looper thread, so calls from worker threads are posted to the main thread.
		if (Looper.myLooper() == Looper.getMainLooper())
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		else
			ui.post(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
	}

	/** A dialog over the screen in front; a long toast when no screen is in front. */
	public void displayAlertDialog(String text) {
		// Unlike displayToast, this does not switch threads, so call it on the main thread. A
		// finishing screen falls back to the toast.
		if (front != null && !front.isFinishing())
			new AlertDialog.Builder(front).setMessage(text).setPositiveButton("确定", null).show();
		else
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void NotificationAlert() {
		// Plays only when the sound setting is on, which it is by default.
		if (getSoundOnOff())
			playDingDong();
	}

	public void sendNotification(String title, String text, String targetActivityClassName, String fromClassName,
			int id) {
		// The from extra tells the target screen where the notification came from. id is both the
		// PendingIntent request code and the notification id. A later call with the same id
		// replaces the shown notification and, through FLAG_UPDATE_CURRENT, its extras.
		Intent i = new Intent().setClassName(this, targetActivityClassName).putExtra("from", fromClassName)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, "taxi")
				: new Notification.Builder(this);
		b.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(text)
				.setContentIntent(pi).setAutoCancel(true);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, b.build());
	}

	/** Sets the alarm that ReceiverAlarm shows at a reservation's time ("yyyy-MM-dd HH:mm"; its request code is the reservation id). */
	public void setAlert(int reservationId, String useTime, String content) {
		try {
			// An unparsable time is logged and no alarm is set. The request code is reservationId,
			// so setting the same reservation again replaces its alarm and content.
			long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(useTime).getTime();
			Intent i = new Intent(this, ReceiverAlarm.class).putExtra("alarm_content", content)
					.putExtra("alarm_reservation_id", reservationId);
			((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at, PendingIntent.getBroadcast(
					this, reservationId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
	}

	/** Stops the reservation alarm that ReceiverAlarm fired (its request code is the reservation id). */
	public void cancelAlert(int reservationId) {
		// PendingIntent matching ignores extras, so this intent without extras finds the one
		// setAlert made with the same request code. FLAG_NO_CREATE gives null when none exists,
		// and then nothing is cancelled.
		PendingIntent pi = PendingIntent.getBroadcast(this, reservationId, new Intent(this, ReceiverAlarm.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pi != null) {
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pi);
			pi.cancel();
		}
	}

	public boolean getSoundOnOff() {
		// Defaults to on; setSoundOnOff writes the same key.
		return prefs.getBoolean("sound", true);
	}

	/** The notification sound. */
	public void playDingDong() {
		try {
			Ringtone r = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (r != null)
				r.play();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** The "driver accepted" sound (R.raw.driver_accept). */
	public void playDingDongMusic() {
		try {
			// Each call makes its own player and releases it when the sound ends. create returns
			// null when the resource can't be played.
			MediaPlayer player = MediaPlayer.create(this, R.raw.driver_accept);
			if (player != null) {
				player.setOnCompletionListener(MediaPlayer::release);
				player.start();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public boolean isGPSLaunched() {
		return ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkAvailable() {
		return Utils.isNetworkAvailable(this);
	}

	public boolean isServiceRunning(String serviceClassName) {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Looks at up to 200 running services. On newer Android versions this list holds only the
		// app's own services.
		for (ActivityManager.RunningServiceInfo s : am.getRunningServices(200)) {
			if (s.service.getClassName().equals(serviceClassName))
				return true;
		}
		return false;
	}

	public int getReceivedNetworkNotAvailableCount() {
		return receivedNetworkNotAvailableCount;
	}

	public void setReceivedNetworkNotAvailableCount(int n) {
		receivedNetworkNotAvailableCount = n;
	}

	/** Milliseconds as text → "MM-dd HH:mm". */
	public String formatTime2(String timeMillisText) {
		// A null or non-numeric text throws NumberFormatException. The result uses the device time
		// zone.
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(timeMillisText)));
	}

	// ---- chat, news, system info, photo ----

	/** Stores a chat message in chat_message. msgType "1" text, "2" voice; inOut "1" received; readFlag "1" unread, "2" read. */
	public void saveMessage(String msgType, String phone, String userType, String inOut, String body, String readFlag,
			long timeMillis) {
		// Only inserts. time is stored as epoch milliseconds in the integer column.
		ContentValues v = new ContentValues();
		v.put("msg_type", msgType);
		v.put("phone", phone);
		v.put("user_type", userType);
		v.put("in_out", inOut);
		v.put("body", body);
		v.put("read_flag", readFlag);
		v.put("time", timeMillis);
		db.getWritableDatabase().insert("chat_message", null, v);
	}

	public String getSystemChatInfoPhone() {
		return systemChatInfoPhone;
	}

	public void setSystemChatInfoPhone(String phone) {
		systemChatInfoPhone = phone;
	}

	public int getSystemChatInfoId() {
		return systemChatInfoId;
	}

	public void setSystemChatInfoId(int id) {
		systemChatInfoId = id;
	}

	public String getLastNewsId() {
		// Persists across restarts and defaults to "0", while newIds is held only in memory and
		// refreshed by GetSysInfoTask.
		return prefs.getString("lastNewsId", "0");
	}

	public void setLastNewsId(String id) {
		prefs.edit().putString("lastNewsId", id).apply();
	}

	/** Id of the newest news item (set by the system info request). */
	public int getNewIds() {
		return newIds;
	}

	public void setNewIds(int id) {
		newIds = id;
	}

	public Bitmap getSelectAlbumPhotoBitmap() {
		return selectAlbumPhotoBitmap;
	}

	public void setSelectAlbumPhotoBitmap(Bitmap b) {
		selectAlbumPhotoBitmap = b;
	}

	// ---- app update ----

	public void setRemoteFileMD5String(String md5) {
		remoteFileMD5String = md5;
	}

	public void setRemoteUpdateVersionAddress(String url) {
		remoteUpdateVersionAddress = url;
	}

	public void setLocalhostFilePath(String path) {
		localhostFilePath = path;
	}

	/** The downloaded file is there, not empty, and matches the remote MD5 when one is known. */
	public boolean isNewEditionDownloadedSuc() {
		// setLocalhostFilePath must be called first; a null path throws here, outside the try.
		// With no remote MD5, any non-empty file passes. Otherwise the hex comparison ignores
		// case, and any read error gives false.
		File f = new File(localhostFilePath);
		if (!f.isFile() || f.length() == 0)
			return false;
		if (remoteFileMD5String == null)
			return true;
		try {
			return remoteFileMD5String.equalsIgnoreCase(MD5.md5(StreamUtil.read(new FileInputStream(f))));
		} catch (Exception e) {
			return false;
		}
	}

	public void startInstall() {
		// Opens the package installer on the downloaded file. It starts a new task because this
		// context is not an Activity.
		startActivity(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(new File(localhostFilePath)), "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	// ---- settings screen (MySettingActivity) ----

	public void setSoundOnOff(boolean on) {
		prefs.edit().putBoolean("sound", on).apply();
	}
}
