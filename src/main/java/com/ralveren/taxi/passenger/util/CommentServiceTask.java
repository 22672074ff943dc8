/*
 * Submits the passenger's rating of the driver for the current order over the shared socket, then
 * reports to ActivityCommentServicing's handler. what 7001 means no socket, or a reply that is
 * null or "error". what 102 means success.
 */
package com.ralveren.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityCommentServicing;

import java.net.Socket;

/**
 * 评价服务
 * 
 * @ClassName: CommentServiceTask
 */
public class CommentServiceTask implements Runnable, Constant {
	Context mContext;
	ActivityCommentServicing activityCommentServicing;
	MyApp myApp;

	public CommentServiceTask(Context context) {
		this.mContext = context;
		activityCommentServicing = (ActivityCommentServicing) mContext;
		myApp = (MyApp) activityCommentServicing.getApplication();
		Log.d("TAXI_PASSENGER", "Thread CommentServiceTask started...");
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted())
			return;
		String result;
		Message msg = new Message();
		
		Socket socket = myApp.getSocket();
		if (socket == null) {
			msg.what = 7001;
			activityCommentServicing.getHandler().sendMessage(msg);
			return;
		}
		
		JTJClient client = new JTJClient();
		String phone = myApp.getAccount()[1];
		String orderCode = myApp.getStrNewOrderCode();
		// The letter comes from matching the driver's current service level against the tip_A to
		// tip_D resources. Each check runs independently, so the last match wins. The letter stays
		// null if nothing matches, and null is passed to commentService as it is.
		String strStar=null;
		if(myApp.getResources().getString(R.string.tip_A).equals(myApp.getDriver().getCurrentServiceLevel()))
			strStar="A";
		if(myApp.getResources().getString(R.string.tip_B).equals(myApp.getDriver().getCurrentServiceLevel()))
			strStar="B";
		if(myApp.getResources().getString(R.string.tip_C).equals(myApp.getDriver().getCurrentServiceLevel()))
			strStar="C";
		if(myApp.getResources().getString(R.string.tip_D).equals(myApp.getDriver().getCurrentServiceLevel()))
			strStar="D";
		result = client.commentService(socket, phone, orderCode,strStar);
		if(result==null||result.equals("error")){//失败
			System.out.println("\ufffd\u07b7\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd");
			msg.what = 7001;
			activityCommentServicing.getHandler().sendMessage(msg);
			return;
		}
		// If the thread was interrupted after a good reply, no message is sent at all.
		if (Thread.currentThread().isInterrupted()) {
			Log.d("TAXI_PASSENGER", "thread isInterrupted, return");
		} else {
			msg.what = 102;
			activityCommentServicing.getHandler().sendMessage(msg);

		}
	}
}
