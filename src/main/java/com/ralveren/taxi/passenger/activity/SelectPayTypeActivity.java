/*
 * Offers three rows. The first two finish with result codes 1561 and 1562, which the caller tells
 * apart in onActivityResult. The cancel row finishes without calling setResult, so the caller
 * receives RESULT_CANCELED.
 */
package com.ralveren.taxi.passenger.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.example.base.BaseActivity;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.Constant;

public class SelectPayTypeActivity extends BaseActivity implements Constant{
	private LinearLayout zhifubaoLv;
	private LinearLayout weixinlv;
	private LinearLayout cancellv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pay_type);
		findViews();
		setListeners();
	}
	
	private void findViews() {
		zhifubaoLv = (LinearLayout) findViewById(R.id.zhifubaoLv);
		weixinlv = (LinearLayout) findViewById(R.id.weixinlv);
		cancellv = (LinearLayout) findViewById(R.id.cancellv);
	}

	private void setListeners() {
		zhifubaoLv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setResult without an Intent, so the caller receives only the code and null data.
				SelectPayTypeActivity.this.setResult(1561);
				SelectPayTypeActivity.this.finish();
			}
		});
		weixinlv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPayTypeActivity.this.setResult(1562);
				SelectPayTypeActivity.this.finish();
			}
		});
		cancellv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPayTypeActivity.this.finish();
			}
		});
		
	}

}
