/*
 * Asks a yes/no question and sends the answer through ConfirmGetOnTask; the answer is true only
 * for the yes button.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.ConfirmGetOnTask;
import com.ralveren.taxi.passenger.util.Constant;

/**
 * Asks whether the passenger is on board (started by ReceiverOrder) and sends the answer (util.ConfirmGetOnTask).
 */
public class ActivityConfirmGetOn extends Activity implements Constant, View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_get_on);
		findViewById(R.id.yesBtn).setOnClickListener(this);
		findViewById(R.id.noBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		new Thread(new ConfirmGetOnTask(this, v.getId() == R.id.yesBtn)).start();
		// The screen closes at once without waiting for the task, which runs on its own thread and
		// reports nothing back here.
		finish();
	}
}
