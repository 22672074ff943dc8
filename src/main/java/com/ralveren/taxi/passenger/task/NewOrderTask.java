/*
 * Places a new taxi order on a worker thread. It posts the current passenger's credentials and the
 * fields of the app-wide current TaxiOrder to newOrder.faces, then reports the outcome to
 * OrderComfirmActivity's handler as a Message code. The order held by MyApp is shared state: run()
 * reads its fields, marks it "r" or "p", and on success writes the server's order id back into it
 * (plus the order state when an unpaid order is returned). MyApp must already hold a current
 * passenger and order before run() starts.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.OrderComfirmActivity;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 乘客下单
 * @see com.ralveren.taxi.passenger.activity.OrderComfirmActivity
 */
public class NewOrderTask implements Runnable, Constant {
	
	Context mContext;
	MyApp myApp;
	Activity activity;
	/**
	 * Only whether this is null matters: when it is non-null, run() sends the order's own use
	 * time, not this string.
	 */
	String useTime;
	private int carTypeId;
    /**
     * 乘客下单
     * @param context
     * @param carType 打车类型
     */
	public NewOrderTask(Context context, int carType) {
		this.mContext = context;
		// The context must be an Activity, and in practice an OrderComfirmActivity, because run()
		// later casts it to that class to reach its handler.
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.carTypeId = carType;
		Log.d("TAXI_PASSENGER", "Thread NewOrderTask started...");
		Log.e("carTypeId", "carType ==" + carType);
	}
    /**
     * 乘客预约下单
     * @param context
     * @param useTime 预约时间
     * @param carType 打车类型
     */
	public NewOrderTask(Context context, String useTime, int carType) {
		this.mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.useTime = useTime;
		this.carTypeId = carType;
		Log.d("TAXI_PASSENGER", "Thread NewOrderTask started...");
	}

	@Override
	public void run() {
		// If the thread is already interrupted, nothing is sent, not even a failure message.
		if (!Thread.currentThread().isInterrupted()) {
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/newOrder.faces";

			// The code 4003 stays in place when the response is null or matches none of the
			// branches below.
			Message msg = new Message();
			msg.what = 4003;
			Map<String, String> params = new HashMap<String, String>();
			TaxiOrder order = myApp.getCurTaxiOrder();
			Passenger curPassenger = myApp.getCurPassenger();
			
			params.put("phoneNum", curPassenger.getPhoneNum()); // 乘客手机号码
			params.put("password", curPassenger.getPassword()); // 乘客密码
			params.put("startLati", order.getStartLat());// 开始地点的纬度
			params.put("startLongti", order.getStartLng());// 开始地点的经度
			params.put("startAddr", order.getStartAddr()); // 开始地点地址			
			params.put("endAddr", order.getEndAddr());// 目的地地址
			params.put("endLati", order.getEndLat());// 目的地的纬度
			params.put("endLongti", order.getEndLng());// 目的地的经度
			params.put("tip", order.getTip());// 小费
			params.put("peopleCount", order.getPeopleCount());// 人数
			params.put("price", order.getPrice() + "");// 预估价格
			params.put("carTypeId", carTypeId + "");// 汽车类型ID
			
			// The type is written onto the shared order before the request is made, so it is set
			// even if the request fails.
			if (useTime != null) { //预约打车
				params.put("useTime", order.getUseTime());// 预约用车时间
				order.setType("r");
			} else {
				order.setType("p");
			}
			
			// A bond id of zero or less means no coupon is applied, and the parameter is left out.
			if (order.getBondId() > 0) { // 如果有优惠券
				params.put("bondId", order.getBondId() + "");
			}
			
			// The password is masked as "***" in this log line, while every other field appears as
			// sent.
			Log.e("确定打车", "url   ==== "+mContext.getResources().getString(R.string.api_http_url) + "/taxi_passenger/newOrder.faces?" + "phoneNum=" + curPassenger.getPhoneNum() + "&password=" + "***"+"&startLati="+order.getStartLat()+ "&startLongti="+order.getStartLng()+ "&startAddr="+order.getStartAddr()+ "&endAddr="+order.getEndAddr()+ "&endLati="+order.getEndLat()+ "&endLongti="+order.getEndLng()+"&tip=" + order.getTip()+ "&peopleCount="+order.getPeopleCount()+ "&price="+order.getPrice()+ "&carTypeId="+carTypeId);
			String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
			Log.d("TAXI_PASSENGER", "response text:" + response);
			
			if (response != null) {
				response = response.trim();
				// The first three checks compare the whole trimmed text; the last two only look
				// for a substring.
				if (response.equals("forbidden")) { //乘客不允许下单
					msg.what = 4003;
				} else if (response.equals("login_error")) { //账号密钥错误
					msg.what = 20010;
				} else if (response.equals("error")){ //下单出错
					msg.what = 4003;
				} else if (response.indexOf("ok") > -1) { //下单成功
					// The reply is expected to have the form "ok,<id>". For example, "ok,12345"
					// splits into ["ok","12345"], giving the order id "12345".
					String orderIdStr = response.split(",")[1];
					order.setOrderId(orderIdStr);
					msg.what = 4001;
				}else if (response.indexOf("notPayOrder") > -1) { //有未付款的打车订单
					// The reply is expected to have the form "notPayOrder,<id>,<state>". For
					// example, "notPayOrder,88,3" sets the order id to "88" and the state to "3".
					String[] tmpArray = response.split(",");
					String orderIdStr = tmpArray[1];
					String orderState = tmpArray[2];
					order.setOrderId(orderIdStr);
					order.setState(orderState);
					msg.what = 4009;
				}
			}
			((OrderComfirmActivity)activity).getHandler().sendMessage(msg);
		}
	}
}
