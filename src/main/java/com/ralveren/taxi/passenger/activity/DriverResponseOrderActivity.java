/*
 * Screen that closes itself with a result code telling the caller how the wait ended. Messages
 * posted to the Handler from getHandler are dispatched to handleMessage, and six specific what
 * values are copied straight into setResult before finishing. Tapping the cancel area closes with
 * RESULT_OK instead. A one-second timer counts elapsed seconds on the UI thread. A broadcast
 * receiver is registered in onResume and unregistered in onPause, so it listens only while the
 * screen is in the foreground.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.Timer;
import java.util.TimerTask;

public class DriverResponseOrderActivity extends Activity implements Constant,
        Handler.Callback {
    private TextView driverNameText, distanctText;
    LinearLayout cancelLayout;
    private MyApp myApp;
    /**
     * Created in onCreate with this activity as its callback, so messages sent to it run
     * handleMessage on the main thread.
     */
    private Handler handler;

    private BroadcastReceiver receiver;

    Thread thread;

    Driver driver;

    Timer timer = new Timer();
    /**
     * Set true once the timer is scheduled, and the tick counts only while it is true.
     */
    boolean isRunning = false;
    /**
     * Seconds elapsed since the timer started, raised by one on each tick.
     */
    private int timeFirst = 0;
    private int LIMIT_COUNT = 3;
    private int intBackCount;

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_response_order);
        myApp = (MyApp) getApplication();
        handler = new Handler(this);
        findView();
        setListen();
        // The first tick comes after one second, then one every second until onDestroy cancels the
        // timer.
        timer.schedule(task, 1000, 1000);// 间隔1秒
        isRunning = true;
        // The receiver must exist before onResume registers it, and onCreate always runs before
        // onResume, so creating it here is enough.
        this.initReceiver();
    }

    public void findView() {
        driverNameText = (TextView) findViewById(R.id.driverNameText);
        distanctText = (TextView) findViewById(R.id.distanctText);
        cancelLayout = (LinearLayout) findViewById(R.id.cancelLayout);
    }

    public void setListen() {
        cancelLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                DriverResponseOrderActivity.this.setResult(RESULT_OK, data);
                DriverResponseOrderActivity.this.finish();
            }
        });
    }

    TimerTask task = new TimerTask() {
        // Timer tasks run on the timer's own thread, so the increment is posted to the UI thread,
        // where timeFirst is read and written.
        public void run() {
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    if (isRunning == true) {
                        timeFirst++;// 1秒开始执行，累加变量
                    }
                }
            });
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // Each handled code becomes the activity result unchanged, e.g. what 703 gives the caller
        // resultCode 703. Any other code, such as 704, leaves the screen open.
        switch (msg.what) {
            case 701:
                this.setResult(701);
                DriverResponseOrderActivity.this.finish();
                break;
            case 702:
                this.setResult(702);
                DriverResponseOrderActivity.this.finish();
                break;
            case 703:
                this.setResult(703);
                DriverResponseOrderActivity.this.finish();
                break;
            case 705:
                this.setResult(705);
                DriverResponseOrderActivity.this.finish();
                break;
            case 706:
                this.setResult(706);
                DriverResponseOrderActivity.this.finish();
                break;
            case 707:
                this.setResult(707);
                DriverResponseOrderActivity.this.finish();
        }
        // Returning false lets the Handler still run its own handleMessage after this callback.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops the repeating task so no ticks are posted after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume: each resume registers the receiver once and
        // each pause unregisters it once.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        Log.d("TAXI_PASSENGER", "onResume");
        super.onResume();
        registerReceiver();
    }

    private void initReceiver() {
        this.receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String actionStr = intent.getAction();

                if (actionStr
                        .equals("reveive_driver_resopnse_success")) {// 如果接收到的消息是收到司机抢单消息
                }
            }
        };

    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("reveive_driver_resopnse_success");
        this.registerReceiver(receiver, filter);
    }

}
