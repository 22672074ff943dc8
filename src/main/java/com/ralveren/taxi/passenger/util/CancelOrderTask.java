/*
 * Cancels the current new order over MyApp's shared socket on a worker thread and reports the
 * result to ActivityCancelOrder by posting a Message to its handler. The handler gets what 7001
 * when there is no socket or when cancelOrder returns false, and 202 on success.
 */
package com.ralveren.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.activity.ActivityCancelOrder;

import java.net.Socket;

/**
 * 取消订单
 * @ClassName: CancelOrderTask
 */
public class CancelOrderTask implements Runnable,Constant {
	Context mContext;
	ActivityCancelOrder activityCancelOrder;
	MyApp myApp;
	
	public CancelOrderTask(Context context) {
		this.mContext = context;
		// The constructor casts the context to ActivityCancelOrder, so any other context throws
		// ClassCastException here.
		activityCancelOrder = (ActivityCancelOrder)mContext;
		myApp=(MyApp) activityCancelOrder.getApplication();
		Log.d("TAXI_PASSENGER", "Thread CancelOrderTask started...");
	}
	@Override
	public void run() {
		if(Thread.currentThread().isInterrupted())
			return;
		boolean result=false;
		Message msg = new Message();
		
		Socket socket = myApp.getSocket();
		if (socket == null) {
			msg.what = 7001;
			activityCancelOrder.getHandler().sendMessage(msg);
			return;
		}
		
		JTJClient client = new JTJClient();
		String orderCode = myApp.getStrNewOrderCode();
		String tel = myApp.getAccount()[1];
		result = client.cancelOrder(socket, tel, orderCode);
		System.out.println("--cancel order result:"+result);
		if(result){//成功
		
			// If the thread is interrupted during the blocking cancel call, the success message is
			// dropped and the activity hears nothing. Failure is still reported.
			if (Thread.currentThread().isInterrupted()) {
				Log.d("TAXI_PASSENGER", "thread isInterrupted, return");
			} else {
				
				msg.what = 202;
				activityCancelOrder.getHandler().sendMessage(msg);
			}
		}else{
			System.out.println("\ufffd\u07b7\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd");
			msg.what = 7001;
			activityCancelOrder.getHandler().sendMessage(msg);
		}
		
	}
}
