/*
 * Shows a cancelled order's details by running the car-details setup first, then swapping the
 * title, which needs the parent's layout to be in place already.
 */
package com.ralveren.taxi.passenger.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;

/**
 * 已取消订单的详情 (extra "taxiOrder"): 同车辆详情, 标题不同
 */
public class Activityqxorder extends ActivitycarDetails {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText(R.string.mn_cancelled_order);
	}
}
