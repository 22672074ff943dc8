/*
 * Shows the details of an order that a driver cancelled, read from the serializable "order" extra,
 * and offers three ways out: closing, filing a complaint, or phoning the driver. onCreate inflates
 * the layout, then findView reads the order and fills the address and time fields, then setListen
 * wires the buttons. findView must run first because the listeners use the order and views it
 * sets. Closing hands RESULT_OK back to the caller, and a complaint is started for a result so
 * that only its RESULT_OK closes this screen as well.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

public class DriverCancelOrderActivity extends Activity implements Constant {
	private Button cancelBtn;
	private Button complaintBtn;
	private Button callBtn;
	private LinearLayout backLayout;
	private MyApp myApp;
	private Driver driver;
	private TextView tvTitle;
	private TextView tvStartAddr,tvEndAddr,tvReserveTime;
	private TextView reasonTv;
	private TaxiOrder order;
	/**
	 * Request code for the complaint screen, matched in onActivityResult to tell its result apart
	 * from any other.
	 */
	private final int SUCCESS_COMPLAINT = 1;

	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_cancel_order);
		myApp = (MyApp) getApplication();
		this.findView();
		this.setListen();
	}

	public void findView() {
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle.setText("司机取消订单");
		this.cancelBtn = (Button) findViewById(R.id.cancelBtn);
		this.complaintBtn = (Button) findViewById(R.id.complaintBtn);
		this.callBtn = (Button) findViewById(R.id.callBtn);
		tvStartAddr = (TextView) findViewById(R.id.tv_start_addr);
		tvEndAddr = (TextView) findViewById(R.id.tv_end_addr);
		tvReserveTime = (TextView) findViewById(R.id.tv_reserve_time);
		reasonTv= (TextView) findViewById(R.id.reasonTv);
		
		
		// The order stays null when the extra is absent, and the address and time fields then keep
		// their layout defaults.
		if (getIntent() != null) {
			order = (TaxiOrder) getIntent().getSerializableExtra("order");
			Log.e("ORDER", "order =="+getIntent().getSerializableExtra("order"));
		}
		if(order != null){
			tvStartAddr.setText(order.getStartAddr());
			tvEndAddr.setText(order.getEndAddr());
			String orderType = order.getType();
			Log.e("订单类型", "order.getType() =="+order.getType());
			// Type "r" shows the stored use time, and every other type shows the creation time.
			if(orderType.equals("r")){
				tvReserveTime.setText(order.getUseTime());
				Log.e("显示时间类型", "order.getUseTime() =="+order.getUseTime());
			}else{//实时订单
			tvReserveTime.setText(order.getCreateTimeStr());
			Log.e("显示时间类型", "order.getCreateTimeStr() =="+order.getCreateTimeStr());
			}
		}
	}

	public void setListen() {
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back and the cancel button behave the same way: they report RESULT_OK, then
				// close.
				setResult(RESULT_OK);
				DriverCancelOrderActivity.this.finish();
			}
		});
		this.cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				DriverCancelOrderActivity.this.finish();
			}
		});
		this.complaintBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(DriverCancelOrderActivity.this,
						PassengerComplaint.class);
				// The same order object is forwarded so the complaint screen works on this order.
				i.putExtra("order", order);
				startActivityForResult(i, SUCCESS_COMPLAINT);
			}
		});
		this.callBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("司机", "order.getDriver() ="+order.getDriver());
				Log.e("司机手机号码", "order.getDriver().getTel() ="+order.getDriver().getTel());
				// The number comes from the order's own driver, not from the driver field that
				// setDriver fills.
				DriverCancelOrderActivity.this.callDriver(order.getDriver().getTel());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the complaint closes this screen as well, passing RESULT_OK up. Any
		// other result leaves it open.
		if (requestCode == SUCCESS_COMPLAINT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			DriverCancelOrderActivity.this.finish();
		}
	}

	public void callDriver(final String tel) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// show() runs before setContentView so the custom layout replaces the content the dialog
		// builds when it is first shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);
		TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
		messageTv.setText("拨打司机电话"+tel+"?");
		LinearLayout cancelLayout = (LinearLayout) window
				.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window
				.findViewById(R.id.submitLayout);
		cancelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		submitLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
				// ACTION_CALL places the call directly instead of opening the dialer, so this
				// confirm dialog is the only prompt before dialing.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ tel));
				DriverCancelOrderActivity.this.startActivity(intent);
			}
		});
	}
}
