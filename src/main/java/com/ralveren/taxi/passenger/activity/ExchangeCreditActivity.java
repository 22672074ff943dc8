/*
 * Lets a passenger exchange credits for a material by entering delivery details. onCreate creates
 * the handler and reads a MaterialDetail extra, then findViews binds the form and shows the credit
 * balance, setListeners wires the controls, and processData fills the material labels and
 * pre-fills contact fields from the current passenger. The exchange button validates the form and
 * starts an ExchangeCreditTask on a background thread with this activity, the material and the
 * entered fields. Result codes come back through handleMessage; 501 also starts a
 * GetClientDetailTask when logged in, and 20006 sets RESULT_OK and closes the screen.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.adapter.AdapterMaterial;
import com.ralveren.taxi.passenger.custom_views.ClearEditText;
import com.ralveren.taxi.passenger.entity.Material;
import com.ralveren.taxi.passenger.entity.MaterialDetail;
import com.ralveren.taxi.passenger.entity.PageList;
import com.ralveren.taxi.passenger.task.ExchangeCreditTask;
import com.ralveren.taxi.passenger.task.GetClientDetailTask;
import com.ralveren.taxi.passenger.util.AsyncImageLoader;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.List;

public class ExchangeCreditActivity extends Activity implements Handler.Callback, Constant {
	/**
	 * Created in onCreate with this activity as callback; getHandler returns it.
	 */
	Handler handler;
	TextView tvTitle;
	MyApp myApp;
	private ProgressBar morePb;
	private Button moreBtn;
	private ListView listView;
	private AdapterMaterial adapterMaterial;
	private List<Material> list;
	Material material;
	InputMethodManager manager;
	/**
	 * Latest exchange thread; a click interrupts it if it is still alive before starting another.
	 */
	Thread thread;
	TextView detailTxt;
	Button leftBtn;
	private LinearLayout duihuanLayout;
	private View moreView;
	private TextView tvLoading;
	private ProgressDialog dialog = null;
	private TextView materialCreditTxt;
	private TextView materialNameTxt;
	private TextView balanceTxt;
	private ClearEditText receiverEdit;
	private ClearEditText addressEdit;
	private ClearEditText mobileEdit;
	private ClearEditText marksEdit;
	private PageList pageList;
	private LinearLayout backLayout;
	/**
	 * Read from the intent in onCreate; processData and the exchange task both use it, so it must
	 * be set before processData runs.
	 */
	MaterialDetail materialDetail = null;
	public ImageView imageView;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_info);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		materialDetail = (MaterialDetail) getIntent().getSerializableExtra("");
		findViews();
		setListeners();
		processData();
	}

	private void findViews() {

		tvTitle = (TextView) this.findViewById(R.id.title);
		tvTitle.setText(this.getResources().getString(R.string.post_info_title));

		materialCreditTxt = (TextView) this.findViewById(R.id.materialCreditTxt);
		materialNameTxt = (TextView) this.findViewById(R.id.materialNameTxt);
		balanceTxt = (TextView) this.findViewById(R.id.balanceTxt);
		receiverEdit = (ClearEditText) this.findViewById(R.id.receiverEdit);
		mobileEdit = (ClearEditText) this.findViewById(R.id.mobileEdit);
		marksEdit = (ClearEditText) this.findViewById(R.id.marksEdit);
		addressEdit = (ClearEditText) this.findViewById(R.id.addressEdit);
		backLayout = (LinearLayout) this.findViewById(R.id.backLayout);
		duihuanLayout = (LinearLayout) this.findViewById(R.id.duihuanLayout);
		imageView = (ImageView) this.findViewById(R.id.imageView);

		// The balance is shown only for a logged-in passenger; otherwise the label keeps its
		// layout text.
		if (myApp.isLogin()) {
			balanceTxt.setText(myApp.getCurPassenger().getCredits());
		}
		manager = (InputMethodManager) getSystemService("");
	}

	private void processData() {
		System.out.println("" + materialDetail.getKingtouAmount());
		materialNameTxt.setText(materialDetail.getMaterialName());
		// A null or all-whitespace amount shows an empty label; for example "  " trims to length
		// 0, while any other value is shown untrimmed.
		materialCreditTxt
				.setText((materialDetail.getKingtouAmount() == null || (materialDetail.getKingtouAmount().trim().length() == 0)) ? ""
						: materialDetail.getKingtouAmount());

		// Pre-fills receiver, phone and address from the current passenger so the user only edits
		// what differs.
		receiverEdit.setText(myApp.getCurPassenger().getName());
		mobileEdit.setText(myApp.getCurPassenger().getPhoneNum());
		addressEdit.setText(myApp.getCurPassenger().getAddress());
	}

	/**
	 * Cancelling this dialog only dismisses it, while cancelling showWaitDialog's dialog also
	 * finishes the activity.
	 */
	protected void showProgressDialog() {

		dialog = ProgressDialog.show(this, null, "");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		duihuanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks go name, phone, address, each first with TextUtils.isEmpty and then with
				// CommMethod.isEmpty; the second failure also clears that field. Marks are
				// optional, the network is checked only after every field passes, and only the
				// first failing check is reported.
				String name = receiverEdit.getText().toString();
				String address = addressEdit.getText().toString();
				String phone = mobileEdit.getText().toString();
				String marks = marksEdit.getText().toString();
				if (TextUtils.isEmpty(name)) {
					myApp.displayToast("");
				} else if (CommMethod.isEmpty(name)) {
					myApp.displayToast("");
					receiverEdit.setText("");
				} else if (TextUtils.isEmpty(phone)) {
					myApp.displayToast("");
				} else if (CommMethod.isEmpty(phone)) {
					myApp.displayToast("");
					mobileEdit.setText("");
				} else if (TextUtils.isEmpty(address)) {
					myApp.displayToast("");
				} else if (CommMethod.isEmpty(address)) {
					myApp.displayToast("");
					addressEdit.setText("");
				} else if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(ExchangeCreditActivity.this.getResources().getString(R.string.no_network));
				} else {
					// The dialog is shown before the old thread is interrupted and the new task
					// starts, so closeWaitDialog in handleMessage has a dialog to close.
					showProgressDialog();
					// 如果线程在运行
					if (thread != null && thread.isAlive()) {
						thread.interrupt();
					}
					thread = new Thread(new ExchangeCreditTask(ExchangeCreditActivity.this, materialDetail, name,
							address, phone, marks));
					thread.start();
				}
			}
		});

		// Returning true consumes Enter key events in the receiver field; IME actions that arrive
		// without a KeyEvent return false and get default handling.
		this.receiverEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		// Same Enter handling as the receiver field, for the address field.
		this.addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		// Same Enter handling as the receiver field, for the marks field.
		this.marksEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
	}

	@Override
	public boolean handleMessage(Message message) {

		// Codes 202, 502, 505, 508 and 4003 close the dialog and show a toast; 501 does the same
		// and then refreshes the client details in a new thread if the user is logged in.
		switch (message.what) {
		case 202:
			closeWaitDialog();
			myApp.displayToast("");
			break;

		case 501:
			closeWaitDialog();
			myApp.displayToast("");
			if (myApp.isLogin()) {
				new Thread(new GetClientDetailTask(ExchangeCreditActivity.this, "")).start();
			}
			break;

		case 502:
			closeWaitDialog();
			myApp.displayToast("");
			break;

		case 505:
			closeWaitDialog();
			myApp.displayToast("");
			break;

		case 508:
			closeWaitDialog();
			myApp.displayToast("");
			break;

		case 4003:
			closeWaitDialog();
			myApp.displayToast("");
			break;

		// Passes RESULT_OK with an empty intent to the caller and closes the screen.
		case 20006:
			Intent i = new Intent();
			setResult(Activity.RESULT_OK, i);
			finish();
			break;
		}
		return false;
	}

	/**
	 * Same kind of cancelable progress dialog as showProgressDialog, but with a caller-supplied
	 * message, and cancelling it also finishes the activity.
	 */
	protected void showWaitDialog(String progressDialogTitle) {
		dialog = ProgressDialog.show(this, null, progressDialogTitle);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * The null check and reset make repeated calls from handleMessage harmless.
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onResume() {
		// The material list is reset each time the activity resumes, before the superclass call.
		list = null;
		super.onResume();
	}

	/**
	 * Inflates jindou_dialog into an AlertDialog with zero padding around the view; the confirm
	 * layout only dismisses it.
	 */
	public void showDialog() {
		LayoutInflater layoutInflater = this.getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View menuView = layoutInflater.inflate(R.layout.jindou_dialog, null);
		LinearLayout confirmLayout = (LinearLayout) menuView.findViewById(R.id.confirmLayout);
		final AlertDialog customDialog = builder.create();
		customDialog.setView(menuView, 0, 0, 0, 0);
		confirmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A touch that no view consumed reaches this method; on ACTION_DOWN it hides the soft
		// keyboard of the focused view's window, and both checks skip the case where nothing has
		// focus or there is no window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

}
