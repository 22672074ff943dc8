/*
 * Lets the passenger reply to one complaint and lists the replies sent from this screen. A tap on
 * send trims the text and wraps it in a Line stamped with the current minute. It then starts
 * ComplaintReply on a new thread with the complaint ID from the intent. handleMessage runs on the
 * main thread, because the Handler is built there with this activity as its callback. It appends
 * that pending Line only on code 40105, so the list holds only replies that came back with that
 * code.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.adapter.ComplaintAdapter;
import com.ralveren.taxi.passenger.entity.ComplaintEntibity;
import com.ralveren.taxi.passenger.task.ComplaintReply;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 投诉留言: replies to the complaint of extra "complaintID" (ComplaintReply), listing those sent.
 */
public class ComplaintActivity extends Activity implements Constant, Handler.Callback {
	private MyApp myApp;
	private Handler handler;
	private List<ComplaintEntibity> list = new ArrayList<ComplaintEntibity>();
	private ComplaintAdapter adapter;
	private EditText replyEdit;
	/**
	 * The reply last handed to ComplaintReply; handleMessage adds this very object, so it must be
	 * set before the thread starts.
	 */
	private Line sending;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		final String complaintID = getIntent().getStringExtra("complaintID");
		adapter = new ComplaintAdapter(this, list);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		replyEdit = (EditText) findViewById(R.id.replyEdit);
		findViewById(R.id.backLayout).setOnClickListener(v -> finish());
		findViewById(R.id.sendBtn).setOnClickListener(v -> {
			String text = replyEdit.getText().toString().trim();
			if (text.length() == 0) {
				myApp.displayToast("请输入回复内容");
			} else {
				sending = new Line(CommMethod.formatDate(new Date(), "yyyy-MM-dd HH:mm"), text);
				new Thread(new ComplaintReply(this, sending, complaintID)).start();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 40105) {
			list.add(sending);
			adapter.notifyDataSetChanged();
			replyEdit.setText("");
			myApp.displayToast("回复已发送");
		} else {
			// 40101 shows the reply-failed toast and any other code the request-failed toast; in
			// both cases the text stays in the box for another try.
			myApp.displayToast(msg.what == 40101 ? "回复失败" : "请求失败");
		}
		return false;
	}

	/** A reply of the passenger, as a row of the thread. */
	private static class Line extends ComplaintEntibity {
		private final String datetime, passenger;

		Line(String datetime, String passenger) {
			this.datetime = datetime;
			this.passenger = passenger;
		}

		@Override
		public String getDatetime() {
			return datetime;
		}

		@Override
		public String getPassenger() {
			return passenger;
		}
	}
}
