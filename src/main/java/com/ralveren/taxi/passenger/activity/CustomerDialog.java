/*
 * Wraps an AlertDialog with a custom layout that shows a question and cancel and confirm buttons.
 * The dialog is created and shown inside the constructor, so it is already on screen when the
 * caller gets the object. Either button dismisses the dialog and then notifies the optional
 * MyDialogClickListener, which is set afterwards through a chaining setter.
 */
package com.ralveren.taxi.passenger.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.MyApp;

public class CustomerDialog {
	private AlertDialog dialog;
	private Window window;
	private LinearLayout downloadingLayout, updateLayout, notUpdateLayout, btnLayout;

	private Button btnDialogCancel, btnDialogEnter;
	private TextView tvQuestion;
	private Context context;
	private String msg;
	private MyDialogClickListener mMyDialogClickListener;

	private MyApp myApp;

	public CustomerDialog(Context context, String msg) {
		this.context = context;
		this.msg = msg;
		// Construction displays the dialog immediately, so context must be able to host a dialog
		// at this point.
		showDialog();
	}

	public CustomerDialog(View.OnClickListener cloasedListend, View.OnClickListener enterListend,
			View.OnClickListener canelListend, Context context, String msg) {
		this.context = context;
		this.msg = msg;
		showDialog();
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		// Changes only the field; the text view was filled from msg when the dialog was built and
		// is not updated here.
		this.msg = msg;
	}

	public void closedDialog() {
		this.dialog.dismiss();
	}

	@SuppressLint("NewApi")
	private void showDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// On Android 4.0 and later the device's default dark theme is used; older versions
			// fall back to the default builder theme.
			dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(context).create();
		}
		// AlertDialog在show的时候必须添加，some flags 必须在setcontentview（）之前设置
		dialog.show();
		window = dialog.getWindow(); // 获取对话框窗口
		// Replaces the dialog's standard content with the custom layout, whose views findViews
		// then looks up through this window.
		window.setContentView(R.layout.dialog_layout);

		findViews();

		setListeners();
	}

	public MyDialogClickListener getmMyDialogClickListener() {
		return mMyDialogClickListener;
	}

	/**
	 * Returns this so the listener can be chained onto the constructor call; until it is set, the
	 * buttons only dismiss the dialog.
	 */
	public CustomerDialog setmMyDialogClickListener(MyDialogClickListener mMyDialogClickListener) {
		this.mMyDialogClickListener = mMyDialogClickListener;
		return this;
	}

	private void findViews() {
		tvQuestion = (TextView) window.findViewById(R.id.tv_question);
		btnDialogCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnDialogEnter = (Button) window.findViewById(R.id.btn_enter);

		tvQuestion.setText(msg);
	}

	private void setListeners() {
		btnDialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the listener sees it
				// already closed.
				CustomerDialog.this.dialog.dismiss();
				if (mMyDialogClickListener != null) {
					mMyDialogClickListener.onCancel();
				}
			}
		});

		btnDialogEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomerDialog.this.dialog.dismiss();
				if (mMyDialogClickListener != null) {
					mMyDialogClickListener.onConfirm();
				}
			}
		});
	}

	public interface MyDialogClickListener {
		void onConfirm();

		void onCancel();

		void onCosed();
	}
}
