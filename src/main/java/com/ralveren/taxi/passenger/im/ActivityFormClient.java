/*
 * Shows and sends one conversation. Messages for the chosen peer are read from the local
 * chat_message table into the app-wide listMsg, which the adapter wraps. They are reloaded on
 * resume and whenever a new-message or chat-list broadcast arrives. Sending runs on a worker
 * thread over the shared XMPP connection held by ServiceIm, and the result returns through the
 * Handler. On success the Handler stores the message locally, starts SaveMessageTask, clears the
 * input and reloads the list.
 */
package com.ralveren.taxi.passenger.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.task.SaveMessageTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 聊天界面: 与一个用户 (extra "phone", 否则最近发来消息的人, 否则系统客服) 的消息; 经 openfire 发送, 并保存到服务端
 */
public class ActivityFormClient extends Activity implements Handler.Callback, Constant {
	private MyApp myApp;
	private Handler handler;
	private DatabaseHelper helper;
	private String phone; // 对方手机号
	/**
	 * Set from the latest incoming row in loadMessages; it picks the JID suffix, and the default
	 * "1" leads to "p".
	 */
	private String userType = "1"; // 对方类型, "2" 为司机
	private EditText msgEdit;
	private ArrayAdapter<Msg> adapter;
	/**
	 * Registered only between onResume and onPause, so broadcasts that arrive while paused are
	 * missed, but onResume reloads anyway.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadMessages();
		}
	};

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_client);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		// Closed in onDestroy; each query opens the readable database through the helper.
		helper = new DatabaseHelper(this, "wanxie_database", 1);
		phone = getIntent().getStringExtra("phone");
		if (phone == null) {
			// Finds the newest incoming message: in_out "1" marks a received row, sorted by time
			// descending with a limit of 1.
			Cursor c = helper.getReadableDatabase().query("chat_message", new String[] { "phone" }, "in_out=?",
					new String[] { "1" }, null, null, "time desc", "1");
			if (c.moveToFirst()) {
				phone = c.getString(0);
			}
			c.close();
		}
		if (phone == null) {
			// This fallback may still be null; the title check and loadMessages both allow a null
			// phone.
			phone = myApp.getSystemChatInfoPhone();
		}
		((TextView) findViewById(R.id.title)).setText(phone != null && phone.equals(myApp.getSystemChatInfoPhone())
				? getString(R.string.mn_service) : phone);
		msgEdit = (EditText) findViewById(R.id.msgEdit);
		// The adapter wraps myApp.listMsg itself, so refilling that list and calling
		// notifyDataSetChanged redraws the view, and any other screen that changes listMsg changes
		// this one too.
		adapter = new ArrayAdapter<Msg>(this, android.R.layout.simple_list_item_2, android.R.id.text1, myApp.listMsg) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or recycles the two-line row and sets text1 from
				// toString; both lines are then overwritten with the message and its sender and
				// time.
				View view = super.getView(position, convertView, parent);
				Msg msg = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(msg.getMsg());
				((TextView) view.findViewById(android.R.id.text2)).setText(("OUT".equals(msg.getFrom())
						? getString(R.string.mn_me) : phone) + "  " + msg.getDate());
				return view;
			}
		};
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming makes whitespace-only input empty, which send then ignores.
				send(msgEdit.getText().toString().trim());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records the peer on screen while this activity is visible; onPause resets it to an empty
		// string.
		myApp.userNameCurrentTalkingTo = phone;
		IntentFilter filter = new IntentFilter("com.ralveren.taxi.passenger.action.receiver_new_message");
		filter.addAction("com.ralveren.taxi.passenger.action.update_chat_list");
		registerReceiver(receiver, filter);
		loadMessages();
	}

	@Override
	protected void onPause() {
		myApp.userNameCurrentTalkingTo = "";
		// Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two calls must stay in matching callbacks.
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		helper.close();
		super.onDestroy();
	}

	/** 从本地库读出与对方的消息, 时间顺序 */
	private void loadMessages() {
		// Cleared before the null check, so with no peer the shared list is emptied.
		myApp.listMsg.clear();
		if (phone == null) {
			return;
		}
		Cursor c = helper.getReadableDatabase().query("chat_message",
				new String[] { "id", "in_out", "body", "time", "user_type" }, "phone=?", new String[] { phone }, null,
				null, "time");
		while (c.moveToNext()) {
			// in_out "1" is incoming and anything else is outgoing; userType follows each incoming
			// row, so the latest one in time order wins.
			boolean in = "1".equals(c.getString(1));
			if (in) {
				userType = c.getString(4);
			}
			// The time column is read as a long and passed as a decimal string, both formatted for
			// display and raw.
			myApp.listMsg.add(new Msg(c.getInt(0), phone, c.getString(2), myApp.formatTime2(c.getLong(3) + ""),
					in ? "IN" : "OUT", false, false, c.getLong(3) + ""));
		}
		c.close();
		adapter.notifyDataSetChanged();
	}

	/** 经 openfire 发给对方, 成功 1 失败 0 */
	private void send(final String text) {
		final XMPPConnection connection = ServiceIm.openFireConnection;
		// Empty text returns silently, before any connection check.
		if (text.length() == 0) {
			return;
		}
		if (phone == null || connection == null || !connection.isAuthenticated()) {
			myApp.displayToast(getString(R.string.mn_send_failed));
			return;
		}
		// The JID is the phone plus "d" for a driver peer (userType "2") or "p" otherwise, then
		// "@" and the openfire_name string; for example, driver 12345 gives "12345d@" followed by
		// the server name.
		final String jid = phone + ("2".equals(userType) ? "d" : "p") + "@" + getString(R.string.openfire_name);
		new Thread(new Runnable() {
			public void run() {
				// what starts at 0, meaning failure, and becomes 1 only after sendMessage returns,
				// so any exception reports a failed send.
				Message msg = handler.obtainMessage(0, text);
				try {
					ChatManager.getInstanceFor(connection).createChat(jid, null).sendMessage(text);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result goes back through the handler so the UI updates run on the main
				// thread.
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String text = (String) msg.obj;
			// Stored locally before the reload, so the sent text shows in the list at once.
			myApp.saveMessage("1", phone, userType, "2", text, "2", System.currentTimeMillis());
			// The server copy is saved on its own thread, with this passenger's phone as sender
			// and the peer's phone as receiver.
			new Thread(new SaveMessageTask(this, myApp.getCurPassenger().getPhoneNum(), phone, text)).start();
			msgEdit.setText("");
			loadMessages();
			break;
		case 0:
			myApp.displayToast(getString(R.string.mn_send_failed));
			break;
		}
		// Returning false lets Handler.handleMessage run as well after this callback.
		return false;
	}
}
