/*
 * Base screen that turns order broadcasts into moves to the matching order screen. The receiver is
 * built once in onCreate, registered in onResume and unregistered in onPause, so only a resumed
 * subclass reacts. onResume also replays a waiting order that MyApp holds as JSON, opening the
 * get-on screen for it. Each route calls finishCurActivity before or after starting the next
 * screen, most with request code 910, and updates the order state that MyApp holds (the current
 * order and the last order id).
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：基本Activity
 */
public class BaseActivity extends Activity implements Constant {

	/**
	 * Created once in onCreate and reused by every register and unregister pair.
	 */
	private BroadcastReceiver receiver;
	private MyApp myApp;

	/**
	 * Set to the order parsed from a confirm-get-on or driver-arrival broadcast.
	 */
	private TaxiOrder taxiOrder;

	public void setTaxiOrder(TaxiOrder taxiOrder) {
		this.taxiOrder = taxiOrder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplication();
		initReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onCreate always sets receiver, so this unregisters what onResume registered; the pairing
		// matters because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
		String waitingJsonStr = myApp.getWaitingOrder();
		if (waitingJsonStr != null) {
			TaxiOrder curOrder = null;
			try {
				curOrder = new TaxiOrder(new JSONObject(waitingJsonStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Set even when parsing failed, so bad JSON leaves the current order null.
			myApp.setCurTaxiOrder(curOrder);
			if (curOrder != null) {
				Intent i = new Intent(this, OrderGetOnActivity.class);
				i.putExtra("taxiOrder", curOrder);

				startActivity(i);
				finishCurActivity();
			}
			// Cleared whether or not parsing succeeded, so the same waiting order is not replayed
			// on the next resume.
			myApp.setWaitingOrder(null);
		}
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// HomeActivity's own receiver routes the order events there; only the driver's
				// arrival is left to this one.
				if (BaseActivity.this instanceof HomeActivity && !action.equals("driver_go_to_get_passenger"))
					return;

				if (action.equals("finish_order")) {
					// 订单完成
					String result = intent.getStringExtra("result");
					// "00" completes the order, "01" and "02" show toasts, and any other code is
					// ignored.
					if (result.equals("00")) {
						TaxiOrder curOrder = myApp.getCurTaxiOrder();
						if (curOrder != null) {
							// Clearing the last order id stops the finished order from being
							// tracked further.
							myApp.setLastOrderId(null);
							finishCurActivity();
							Intent i = new Intent(BaseActivity.this,
									StatusFinishOrder.class);
							i.putExtra("orderId", curOrder.getOrderId());
							startActivity(i);
						}
					} else if (result.equals("01"))
						myApp.displayToast("完成失败，请重试。");
					else if (result.equals("02"))
						myApp.displayToast("消息有误。");
				} else if (action.equals("upload_order_success")) {
					return;
				} else if (action.equals("receive_car_price")) {
					// The priced order arrives as JSON under response_for_new_order.
					String result = intent
							.getStringExtra("response_for_new_order");

					try {
						System.out.println("中心下发收款result====:" + result);
						TaxiOrder order = new TaxiOrder(new JSONObject(result));
						// Pay type "C" leads to OrderFinishActivity and clears the last order id;
						// any other or null pay type leads to OrderFee and leaves it set.
						if (order.getPayType() != null
								&& order.getPayType().equals("C")) {
							finishCurActivity();

							Intent i = new Intent(BaseActivity.this, OrderFinishActivity.class);
							i.putExtra("taxiOrder", order);
							startActivityForResult(i, 910);
							myApp.setLastOrderId(null);
						} else {
							finishCurActivity();

							Intent i = new Intent(BaseActivity.this, OrderFee.class);
							i.putExtra("taxiOrder", order);
							startActivityForResult(i, 910);
						}
					} catch (JSONException e) {
						// With malformed JSON nothing is finished or started, because
						// finishCurActivity comes after the parse.
						e.printStackTrace();
					}
				}else if(action.equals("receive_driver_cancel_order")){
					Bundle bundle = intent.getExtras();
					// An event without extras is ignored.
					if(null!=bundle){
						String orderStr = bundle
							.getString("response_for_new_order");
				        Log.e( "司机取消", "orderStr==" + orderStr);
						try {
							TaxiOrder order = new TaxiOrder(new JSONObject(orderStr));
							finishCurActivity();
							
							Intent i = new Intent(BaseActivity.this, DriverCancelOrderActivity.class);
							i.putExtra("order", order);
							startActivity(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else if (action.equals("receive_driver_finish_order")) {
					// Only the order id is passed to the status screen.
					String orderId = intent.getStringExtra("orderId");

					finishCurActivity();
					Intent i = new Intent(BaseActivity.this,
							StatusFinishOrder.class);
					i.putExtra("orderId", orderId);
					startActivity(i);
				}else if (action.equals("receive_driver_confirm_get_on")) {
					Log.e("####receive RECEIVE_DRIVER_CONFIRM_BROADCAST", "");

					String result = intent
							.getStringExtra("response_for_new_order");
					try {
						TaxiOrder order = new TaxiOrder(new JSONObject(result));
						// The current order is cleared, and the next screen receives only the
						// order id, not the parsed order.
						myApp.setCurTaxiOrder(null);
						setTaxiOrder(order);
						finishCurActivity();

						Intent i = new Intent(BaseActivity.this,
								OrderOnHandlerActivity.class);
						i.putExtra("orderId", order.getOrderId());
						startActivityForResult(i, 910);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (action.equals("driver_go_to_get_passenger")) {
					String result = intent
							.getStringExtra("response_for_new_order");
					try {
						TaxiOrder order = new TaxiOrder(new JSONObject(result));
						// Same steps as the confirm-get-on branch, except that the full parsed
						// order goes to OrderGetOnActivity.
						myApp.setCurTaxiOrder(null);
						setTaxiOrder(order);
						finishCurActivity();

						Intent i = new Intent(BaseActivity.this,
								OrderGetOnActivity.class);
						i.putExtra("taxiOrder", order);
						startActivityForResult(i, 910);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish_order");
		filter.addAction("upload_order_success");
		filter.addAction("receive_car_price");
		filter.addAction("receive_driver_cancel_order");
		filter.addAction("receive_driver_finish_order");

		filter.addAction("receive_driver_confirm_get_on");
		filter.addAction("driver_go_to_get_passenger");
		// From API 33 (TIRAMISU), a receiver registered at runtime must state whether it is
		// exported; RECEIVER_NOT_EXPORTED accepts broadcasts from this app only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	// 弹出对话框
	private void showDialogOrderInfo(String msg,final String orderId,final TaxiOrder order) {

		// The custom layout is set after show() because an AlertDialog builds its window content
		// only when it is shown.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_msg);

		TextView messageText = (TextView) window.findViewById(R.id.messageTv);
		messageText.setText(msg);

		Button closeBtn = (Button) window.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hiding rather than dismissing keeps the dialog object around while the cancel
				// screen opens.
				dlg.hide();
				Intent intent = new Intent(BaseActivity.this, DriverCancelOrderActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
			}
		});
	}
	
	private void finishCurActivity() {
		// The home screen is never closed by this method, whatever event arrives.
		if (!myApp.isHomeActivity()) {
			finish();
		}
	}
	
}
