/*
 * Asks the server, over the shared socket, to confirm completion of the current order and reports
 * to ActivityCompleteOrder's handler. It sends both the passenger's and the driver's coordinates.
 * A missing socket yields what 101 here, not 7001. A null or "error" reply yields 7001, and any
 * other reply yields 102, which is skipped if the thread was interrupted.
 */
package com.ralveren.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.activity.ActivityCompleteOrder;

import java.net.Socket;

/**
 * 完成订单
 * @ClassName: CompletelOrderTask
 */
public class CompletelOrderTask implements Runnable,Constant {
	Context mContext;
	ActivityCompleteOrder activityCompleteOrder;
	MyApp myApp;
	
	public CompletelOrderTask(Context context) {
		this.mContext = context;
		activityCompleteOrder = (ActivityCompleteOrder)mContext;
		myApp=(MyApp) activityCompleteOrder.getApplication();
		Log.d("TAXI_PASSENGER", "Thread CancelOrderTask started...");
	}
	@Override
	public void run() {
		if(Thread.currentThread().isInterrupted())
			return;
		String result;
		Message msg = new Message();
		
		Socket socket = myApp.getSocket();
		if (socket == null) {
			msg.what = 101;
			activityCompleteOrder.getHandler().sendMessage(msg);
			return;
		}
		
		JTJClient client = new JTJClient();
		String orderCode = myApp.getStrNewOrderCode();
		String tel = myApp.getAccount()[1];
		//两个经纬度
		double plati=myApp.getCurLocation()==null?0:myApp.getCurLocation().getLatitude();
		double plongi=myApp.getCurLocation()==null?0:myApp.getCurLocation().getLongitude();
		double dlati=myApp.getDriver().getLati();
		double dlongi=myApp.getDriver().getLongi();
		// Any non-null reply other than "error" counts as success. The reply's content is not
		// inspected further.
		result = client.chkComplete(socket, tel,plati,plongi,dlati,dlongi, orderCode);
		if(result==null||result.equals("error")){//失败
			System.out.println("\ufffd\u07b7\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd");
			msg.what = 7001;
			activityCompleteOrder.getHandler().sendMessage(msg);
			return;
		}
		if (Thread.currentThread().isInterrupted()) {
			Log.d("TAXI_PASSENGER", "thread isInterrupted, return");
		} else {
			msg.what = 102;
			activityCompleteOrder.getHandler().sendMessage(msg);

		}
		
	}
}
