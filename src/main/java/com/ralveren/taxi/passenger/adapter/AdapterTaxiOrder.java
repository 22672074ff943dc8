/*
 * Lists past taxi orders, each row showing the masked driver name and car number, the start and
 * end addresses, the creation time, the status, an unpaid label and, for booked rides, the booking
 * time. The constructor casts the context to MyOrderHistoryListActivity, because tapping the call
 * area hands the driver's phone number to its callDriver method. Rows are recycled through a
 * ViewHolder kept in the view tag, so getView sets or resets each shown field and visibility on
 * every bind.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.MyOrderHistoryListActivity;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.CommEnum;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.MyUtil;

import java.util.List;

public class AdapterTaxiOrder extends BaseAdapter implements Constant {

	private LayoutInflater layout;
	private MyOrderHistoryListActivity activty;
	private List<TaxiOrder> list;
	private Context context;
	private MyApp myApp;
	private ListView listView;

	public AdapterTaxiOrder(Context context, List<TaxiOrder> list,
			ListView listView) {
		super();
		this.layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// Any other context type makes this cast throw ClassCastException.
		this.activty = (MyOrderHistoryListActivity) context;
		this.myApp = (MyApp) context.getApplicationContext();
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.history_order_item, null);

			holder.driverNameTxt = (TextView) convertView
					.findViewById(R.id.driverNameTxt);
			holder.carCodeTxt = (TextView) convertView
					.findViewById(R.id.carCodeTxt);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.startTxt = (TextView) convertView
					.findViewById(R.id.startTxt);
			holder.endTxt = (TextView) convertView.findViewById(R.id.endTxt);
			holder.reserveTimeTxt = (TextView) convertView
					.findViewById(R.id.reserveTimeTxt);
			holder.collectImage = (ImageView) convertView
					.findViewById(R.id.collectImage);
			holder.collectLayout = (LinearLayout) convertView
					.findViewById(R.id.collectLayout);
			holder.callLayout = (LinearLayout) convertView
					.findViewById(R.id.callLayout);
			holder.timeLayout = (LinearLayout) convertView
					.findViewById(R.id.timeLayout);
			holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
			holder.bookTimeTxt = (TextView) convertView
					.findViewById(R.id.bookTimeTxt);
			holder.peopleCountTv = (TextView) convertView
					.findViewById(R.id.peopleCountTv);
			holder.bookTimeLayout = (LinearLayout) convertView
					.findViewById(R.id.bookTimeLayout);
			holder.paytextview = (TextView) convertView.findViewById(R.id.paytextview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.e(getClass().toString(), "position=====" + position);
		final TaxiOrder order = list.get(position);
		final Driver driver = order.getDriver();
		// Driver name, car code and the call listener are set only when the order has a driver;
		// without one they are cleared, so a reused row keeps nothing of another order.
		if (null != driver) {

			// 司机姓名屏蔽处理
			holder.driverNameTxt.setText(MyUtil.shieldName(driver
					.getDriverName()));
			holder.carCodeTxt.setText(MyUtil.shieldCarNumber(driver
					.getCarCode()));
			final String contactMobile = driver.getTel();
			// Hours are counted from the booking time when the order has one, otherwise from the
			// creation time.
			String dateStr = order.getCreateTimeStr();
			if (null != order.getUseTime()) {
				dateStr = order.getUseTime();
			}
			// Computed when the row is bound and captured by the listener, so a tap much later
			// still uses this value.
			final int hourFromNow = CommMethod.getHourFromNow(dateStr);

			holder.callLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty phone number makes the tap do nothing.
					if (!CommMethod.isEmpty(contactMobile)) {
						System.out.println("==hourFromNow:" + hourFromNow);
						// A ride more than 12 hours away shows a toast instead of calling; for
						// example, 13 hours gives the toast, while 12 places the call.
						if (hourFromNow > 12) {
						
							myApp.displayToast("");
						}
						else{
							activty.callDriver(contactMobile);
						}
						
					}
				}
			});
		} else {
			holder.driverNameTxt.setText("");
			holder.carCodeTxt.setText("");
			holder.callLayout.setOnClickListener(null);
		}

		holder.reserveTimeTxt.setText(order.getCreateTimeStr());
		holder.startTxt.setText(order.getStartAddr());
		holder.endTxt.setText(order.getEndAddr());
		// The status must be a decimal integer string, or parseInt throws and the row is not
		// built.
		int status = Integer.parseInt(order.getStatus());
		Log.e("", "status==" + status);
		// Reset to visible on every bind, because the cancel branch hides it and a recycled row
		// would otherwise keep it hidden.
		holder.callLayout.setVisibility(View.VISIBLE);
		// Compared as strings against the enum's value in decimal form, so "05" would not match
		// even though it parses to 5. A finished order with an empty pay time shows the unpaid
		// label.
		if(order.getStatus().equals(CommEnum.OrderStatus.FINISHED.getVauleInt()+"")){
			if(TextUtils.isEmpty(order.getPayTime())){
				holder.paytextview.setText("未付款");
				holder.paytextview.setVisibility(View.VISIBLE);
		} else{
			holder.paytextview.setVisibility(View.GONE);
		}
	}
	else if(order.getStatus().equals(CommEnum.OrderStatus.CANCEL.getVauleInt()+"")){
		holder.paytextview.setVisibility(View.GONE);
		holder.callLayout.setVisibility(View.GONE);
	}
		else{
			holder.paytextview.setVisibility(View.GONE);
		}
		CommEnum.OrderStatus statusEnum = CommEnum.OrderStatus.convertEnum(status);
		// Falls back to the raw status text when convertEnum returns null for the number.
		holder.statusTv.setText(statusEnum == null ? order.getStatus() : statusEnum.getCnName());
		// 预约时间
		if (null != order.getUseTime()) {
			holder.bookTimeTxt.setText(order.getUseTime());
			holder.bookTimeLayout.setVisibility(View.VISIBLE);
		} else {
			holder.bookTimeLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Views looked up once at inflation; only the fields assigned in getView are filled.
	 */
	static class ViewHolder {
		TextView driverNameTxt;
		TextView carCodeTxt;
		TextView timeTxt;
		TextView reserveTxt;
		TextView reserveTimeTxt;
		TextView startTxt;
		TextView statusText;
		TextView endTxt;
		ImageView collectImage;
		LinearLayout collectLayout;
		LinearLayout callLayout;
		LinearLayout timeLayout;
		LinearLayout reserveActionLayout;
		LinearLayout notReserveLayout;
		TextView statusTv;
		TextView bookTimeTxt;
		TextView peopleCountTv;
		LinearLayout bookTimeLayout;
		LinearLayout layouttime;
		LinearLayout layoutkm;
		TextView paytextview;
	}
}
