/*
 * Shows the passenger a rating screen for a finished taxi order and submits the rating on a
 * background thread. onCreate builds the handler, then findViews reads the order from the intent
 * and fills in the masked driver details and photo, then setListeners wires the buttons. The three
 * choice layouts set the shared evaluation field. evaluationAdd hands that field, the comment text
 * and orderId to an EvaluationAddTask built with this activity. Result codes come back through
 * handleMessage, which always closes the progress dialog first.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.custom_views.CircularImage;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.EvaluationAddTask;
import com.ralveren.taxi.passenger.util.AsyncImageLoader;
import com.ralveren.taxi.passenger.util.CallbackImpl;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.MyUtil;

/**
 * 评价
 */
public class EvaluationAddActivity extends Activity implements Constant, Handler.Callback {
	/**
	 * Application object cast in onCreate; used for the network check, toasts and the last-order
	 * id that the back button may clear.
	 */
	private MyApp myApp;
	private LinearLayout backLayout;
	private LinearLayout callDriverImage;
	private Button goodBtn, generalBtn, badBtn, submitBtn, shareBtn;
	private LinearLayout goodLayout, generalLayout, badLayout;
	private TaxiOrder orderDetail;
	private TaxiOrder taxiOrder;
	private TextView tvTitle;
	private TextView carCodeTv, driverNameTv, goodCountTv;
	private EditText evaluationET;
	private Driver driver;
	private String orderId;
	// 评价：good、miss 或空字符串
	private String evaluation = "";
	/**
	 * Built in onCreate with this activity as its callback, so messages sent to it run
	 * handleMessage on the main thread; getHandler returns null before onCreate.
	 */
	private Handler handler;
	public CircularImage myIconImgeView;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	ProgressDialog dialog = null;
	/**
	 * Latest submit thread; evaluationAdd interrupts it if it is still alive before starting a new
	 * one.
	 */
	Thread thread;

	public android.os.Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.evaluation_add);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		if (getIntent() != null) {
			// Prefers the "taxiOrder" extra and falls back to "orderDetail"; both are read as a
			// serialized TaxiOrder.
			taxiOrder = (TaxiOrder) getIntent().getSerializableExtra(getIntent().hasExtra("taxiOrder") ? "taxiOrder" : "orderDetail");
		}
		callDriverImage = (LinearLayout) this.findViewById(R.id.callDriverImage);
		// The call-driver row starts hidden; its click listener leads to callDriver with the
		// driver's phone number.
		callDriverImage.setVisibility(View.GONE);
		myIconImgeView = (CircularImage) this.findViewById(R.id.myIconImgeView);

		tvTitle = (TextView) this.findViewById(R.id.title);
		backLayout = (LinearLayout) this.findViewById(R.id.backLayout);

		tvTitle.setText(this.getResources().getString(R.string.evaluation_add_title));
		goodBtn = (Button) this.findViewById(R.id.goodBtn);
		generalBtn = (Button) this.findViewById(R.id.generalBtn);
		badBtn = (Button) this.findViewById(R.id.badBtn);
		goodLayout = (LinearLayout) this.findViewById(R.id.goodLayout);
		// With goodLayout gone, the good choice cannot be tapped unless this layout is made
		// visible again.
		goodLayout.setVisibility(View.GONE);
		generalLayout = (LinearLayout) this.findViewById(R.id.generalLayout);
		badLayout = (LinearLayout) this.findViewById(R.id.badLayout);
		submitBtn = (Button) this.findViewById(R.id.submitBtn);
		shareBtn = (Button) this.findViewById(R.id.shareBtn);

		carCodeTv = (TextView) this.findViewById(R.id.carCodeTv);
		driverNameTv = (TextView) this.findViewById(R.id.driverNameTv);
		goodCountTv = (TextView) this.findViewById(R.id.goodCountTv);
		evaluationET = (EditText) this.findViewById(R.id.evaluationET);

		// taxiOrder is used here without a null check, so the intent must carry one of the two
		// extras; a null driver just leaves the layout's default texts.
		driver = taxiOrder.getDriver();
		orderId = taxiOrder.getOrderId();
		if (driver != null) {
			// Car number and driver name go through MyUtil's shield methods before display, and
			// the good count is turned into a String by concatenation.
			carCodeTv.setText(MyUtil.shieldCarNumber(driver.getCarCode()));
			driverNameTv.setText(MyUtil.shieldName(driver.getDriverName()));
			goodCountTv.setText(driver.getGoodCount() + "");
			// The photo path is loaded only when it is non-empty; loadPic puts the API base URL in
			// front of it.
			if (!TextUtils.isEmpty(taxiOrder.getDriver().getProfilePhoto())) {
				loadPic(taxiOrder.getDriver().getProfilePhoto());
			}
		}
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String lastOrderId = myApp.getLastOrderId();
				if (lastOrderId != null) {
					// Only clears the app's remembered order when it is this same order, so a
					// different pending order is kept.
					if (orderId.equals(lastOrderId)) {
						// 不再请求上次未评价的订单
						myApp.setLastOrderId(null);
					}
				}
				EvaluationAddActivity.this.finish();
			}
		});

		callDriverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callDriver(taxiOrder.getDriver().getTel());
			}
		});

		// The three choice layouts act as a radio group: each sets evaluation ("good", "" or
		// "miss") and shows only its own marker button.
		goodLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluation = "good";
				goodBtn.setVisibility(View.VISIBLE);
				generalBtn.setVisibility(View.GONE);
				badBtn.setVisibility(View.GONE);
			}
		});

		generalLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluation = "";
				goodBtn.setVisibility(View.GONE);
				generalBtn.setVisibility(View.VISIBLE);
				badBtn.setVisibility(View.GONE);
			}
		});

		badLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluation = "miss";
				goodBtn.setVisibility(View.GONE);
				generalBtn.setVisibility(View.GONE);
				badBtn.setVisibility(View.VISIBLE);
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When evaluation is "" (general chosen, or nothing chosen), a non-empty comment
				// is required before submitting; with "good" or "miss" an empty comment is still
				// submitted.
				if (evaluation.equals("")) {
					Log.e("===", "evaluation ==" + evaluation);
					Log.e("---", "evaluationET.getText()" + evaluationET.getText());
					if (evaluationET.getText().toString().equals("")) {
						myApp.displayToast("");
					} else {
						evaluationAdd();
					}
				} else {
					evaluationAdd();
				}
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share text is the API base URL followed by a fixed apk path, offered through
				// a system chooser titled with the activity title.
				String url = getResources().getString(R.string.api_http_url);
				String content = url + "/taxi_passenger/taxi_passenger_wanxie.apk";
				Log.e("", "content ==" + content);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_TEXT, content);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getTitle()));
			}
		});
	}

	/**
	 * Checks run in order: network first, then orderId with CommMethod.isEmpty; only when both
	 * pass is the progress dialog shown and a new task thread started.
	 */
	private void evaluationAdd() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(R.string.no_network));
		} else if (CommMethod.isEmpty(orderId)) {
			myApp.displayToast("");
		} else {
			if (thread != null && thread.isAlive()) {
				// interrupt only sets the old thread's interrupt flag; the new thread is started
				// whether or not the old one stops.
				thread.interrupt();
			}
			showProgressDialog();
			// Appending "" turns the EditText's Editable into a String before it is passed to the
			// task.
			thread = new Thread(new EvaluationAddTask(this, evaluation, evaluationET.getText() + "", orderId));
			thread.start();
		}
	}

	/**
	 * Cancelling only dismisses the dialog; the task thread keeps running, and its result message
	 * still reaches handleMessage.
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在提交，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The null check and reset let this run more than once, such as from handleMessage after the
	 * user already cancelled.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	protected String echoPassword(String password) {
		String pwd = this.getResources().getString(R.string.password_hint);
		if (!password.equals(pwd)) {
			String newPwd = "";
			for (int i = 0; password != null && i < password.length(); i++) {
				newPwd = newPwd + "";
			}
			password = newPwd;
		}
		return password;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Asks for confirmation first; only the positive button starts ACTION_CALL with a URI parsed
	 * from the phone number, which needs the CALL_PHONE permission.
	 */
	public void callDriver(final String tel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("" + tel + "");
		builder.setTitle("");
		builder.setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("" + tel));
				startActivity(intent);
			}
		});

		builder.setNegativeButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		case 4001:
			this.setResult(Activity.RESULT_OK);
			myApp.displayToast("感谢您的评价，我们会继续提升服务水平！");
			finish();
			break;

		case 4003:
			myApp.displayToast("");
			break;

		case 20010:
			myApp.displayToast("");
			break;
		}
		return false;
	}

	public void loadPic(String path) {
		String url = getResources().getString(R.string.api_http_url);

		// The base URL and path are joined with no separator added, so the path must carry its own
		// leading slash if one is needed.
		String imageUrl = url + path;
		Log.e("imageUrl", "imageUrl ===" + imageUrl);
		loadImage(myIconImgeView, imageUrl, R.drawable.tx);
	}

	/**
	 * Shows the placeholder first, then asks the shared loader; a drawable returned at once is a
	 * cache hit and replaces the placeholder, otherwise the CallbackImpl wrapping the view is left
	 * for the asynchronous load. Exceptions are printed and leave the placeholder in place.
	 */
	private void loadImage(ImageView imageView, String imageUrl, int imageId) {
		try {

			// 设置默认图片
			imageView.setImageResource(imageId);
			// 异步加载图片
			CallbackImpl callbackImpl = new CallbackImpl(imageView);
			Drawable cacheImage = loader.loadDrawable(imageUrl, callbackImpl);

			// 如果缓存找到图片则使用缓存中的图片
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
