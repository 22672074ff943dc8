/*
 * Dialog-style activity for choosing sex on a SexPicker wheel and saving it. The picker's onPick
 * callback keeps selectStr current. Confirm maps it to "1" or "2", shows a progress dialog and
 * runs UpdateUserInfoTask on a new thread. handleMessage receives messages through the Handler
 * from getHandler. On code 30006 it returns selectStr to the caller with RESULT_OK; any other code
 * shows a message and keeps the dialog open.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.example.base.BaseActivity;
import com.example.timepicker.SexPicker;
import com.example.timepicker.SexPicker.SexPickerListener;
import com.example.util.TextUtil;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.task.UpdateUserInfoTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择性别对话框
 * 
 */
public class SelectSexDialogActivity extends BaseActivity implements SexPickerListener,Callback,Constant{

	@ViewInject(id = R.id.sex_picker)
	private SexPicker sexPicker;
	private String sex;
	public void setSex(String sex) {
		this.sex = sex;
	}

	private MyApp myApp;
	// 取消按钮
	private Button cancelBtn;
	// 确定按钮
	private Button confirmBtn;
	Thread thread;
	
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	String selectStr = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sex_dialog);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		// 对内部控件进行初始化
		sexPicker = (SexPicker) findViewById(R.id.sex_picker);
		// 初始化数据。
		String[] sexArray = TextUtil.getStringArray(R.array.picker_sex);
		sexPicker.initData(sexArray);
		// 设置监听器。
		sexPicker.setSexPickerListener(this);
		// Seeds selectStr with the wheel's starting item, so confirming without moving the wheel
		// saves the displayed default.
		selectStr = sexPicker.mAdapterSex.getItem(sexPicker.mWheelSex.getCurrentValue());
		Log.d("default selectStr==", selectStr);
		cancelBtn = (Button) findViewById(R.id.cancel);
		confirmBtn = (Button) findViewById(R.id.confirm);
	}

	private void setListeners() {
		// 对取消按钮进行监听。
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 对确定按钮进行监听。
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks saving when selectStr is empty, which happens only if the picker supplied
				// an empty item.
				if("".equals(selectStr)){
					myApp.displayToast("请您选择性别");
				}else{
					System.out.println("selectStr :"+selectStr);
					updateUserInfo();
				}
			}
		});
	}
	
	public void updateUserInfo() {

		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			// Interrupts a previous update that is still running before starting a new one;
			// whether it stops depends on the task handling interrupts.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			// Only an exact "男" maps to "1"; every other selection, e.g. the wheel's second entry,
			// maps to "2".
			if(selectStr.equals("男")){
				setSex("1");				
			}else{
				setSex("2");	
			}
			thread = new Thread(new UpdateUserInfoTask(this,sex, 3,0));
			thread.start();
		}
	}

	@Override
	public void onPick(String sexValueStr) {
		selectStr = sexValueStr;
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(SelectSexDialogActivity.this, null,
				"正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	ProgressDialog dialog = null;

	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each branch closes the progress dialog first. Code 10000 takes its text from
		// SMresultEnum, and other codes look up msg.what in USresultEnum. Only 30006 finishes the
		// activity, putting selectStr in the result Intent.
		switch (msg.what) {
		case 30006:
			closeProgressDialog();
			myApp.displayToast("修改成功");
			Intent i = new Intent();
			i.putExtra("selectStr",selectStr);
			setResult(RESULT_OK, i);
			finish();
			break;
		case 10000:
			closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg(10000));
			break;
		default:
			closeProgressDialog();
			myApp.displayToast(USresultEnum.getMsg(msg.what));
			break;
		}
		return false;
	}
}
