/*
 * Shows a finished, paid taxi order. It takes the order object, or just its id, from the launching
 * intent, fetches the full order detail on a background task, and fills in the driver, car, price
 * and photo views when the result arrives. Both the fetch and the evaluation submission report
 * through the activity's Handler, whose handleMessage closes any progress dialog and then acts on
 * msg.what. The return button submits a "good" evaluation on a worker thread, while the bad-review
 * button opens EvaluationAddActivity; either path ends this screen with RESULT_OK.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.custom_views.CircularImage;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.EvaluationAddTask;
import com.ralveren.taxi.passenger.util.AsyncImageLoader;
import com.ralveren.taxi.passenger.util.CallbackImpl;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.MyUtil;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**订单完成页面
 * @ClassName: OrderFinishActivity 
 */
public class OrderFinishActivity extends BaseActivity implements Constant,
		Handler.Callback {

	/**
	 * Rating sent by the return button. It is never reassigned here, so that path always submits
	 * "good".
	 */
	private String evaluation = "good";
	private LinearLayout backLayout;
	private TextView tvTitle, driverNameTv,costview, carCodeTv,goodCountTv;
	private TextView rightTv;
	private Button btn_bad_review, btn_return;
	/**
	 * Created in onCreate with this activity as its callback, so messages posted from background
	 * work are handled on the main thread in handleMessage.
	 */
	private Handler handler;
	ProgressDialog dialog = null;
	private Driver driver;
	public CircularImage myIconImgeView;
	/**
	 * Worker running the latest evaluation submission, kept so that a repeat tap can interrupt one
	 * that is still running.
	 */
	private Thread thread;
	private TextView carColor, carBrand;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	private String orderId, driverId,payPrice;
	/**
	 * Set from the intent extra, then replaced by the server's copy in GetDataTask. The click
	 * handlers check it for null because neither may have happened yet.
	 */
	private TaxiOrder taxiOrder;
	private ImageView callDriverImage;

	private MyApp myApp;

	
	public Handler getHandler() {
		return this.handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_finish);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		// A taxiOrder extra takes precedence over orderId. If neither is given, orderId stays null
		// and refresh does nothing.
		Intent intent = getIntent(); // 从其他页面传递过来
		if (intent != null) {
			Serializable serialObj = intent.getSerializableExtra("taxiOrder");
			if (serialObj != null) {
				taxiOrder = (TaxiOrder) serialObj;
				orderId = taxiOrder.getOrderId();
			} else {
				orderId = intent.getStringExtra("orderId");
			}
		}
		refresh();
	}
	
	/**
	 * Skips the fetch when orderId is null or empty, which leaves the views blank.
	 */
	private void refresh(){
		if (!TextUtils.isEmpty(orderId)) {
			new GetDataTask().execute();
		}
	}

	/**
	 * Runs only on message 701, after GetDataTask has assigned taxiOrder, so taxiOrder is non-null
	 * here.
	 */
	private void setData() {
		if (taxiOrder.getDriver() != null) {
			carColor.setText(taxiOrder.getDriver().getCarColor());
			carBrand.setText(taxiOrder.getDriver().getCarBrand());
		}
		
		driver = taxiOrder.getDriver();
		// Concatenation makes payPrice non-empty for any price, so the first branch is the one
		// taken. For example, a price of 30 shows as "30 元".
		payPrice = taxiOrder.getPrice()+"";
		if(!TextUtils.isEmpty(payPrice)){
			costview.setText(payPrice + " 元");
		}else{
			costview.setText(taxiOrder.getPrice() + " 元");
		}
		if(driver!=null){
			driverId = driver.getDriverId() + "";
			// The plate and the name go through MyUtil.shieldCarNumber and shieldName rather than
			// being shown as received.
			carCodeTv.setText(MyUtil.shieldCarNumber(driver.getCarCode()));
			driverNameTv.setText(MyUtil.shieldName(driver.getDriverName()));
			goodCountTv.setText("好评数"+driver.getGoodCount());
		}
		
		// The photo is fetched only when a path is present; otherwise the layout's default image
		// stays.
		if (driver != null && !TextUtils.isEmpty(driver.getProfilePhoto())) {
			loadPic(driver.getProfilePhoto());
		}
	}

	private void findViews() {
		driverNameTv = (TextView) findViewById(R.id.driverNameTv);
		costview = (TextView) findViewById(R.id.costview);
		carCodeTv = (TextView) findViewById(R.id.carCodeTv);
		goodCountTv = (TextView) findViewById(R.id.goodCountTv);

		rightTv = (TextView) findViewById(R.id.rightTv);
		// The header's right-hand action is hidden on this screen.
		rightTv.setVisibility(View.GONE);
		carColor = (TextView) findViewById(R.id.car_color);
		carBrand = (TextView) findViewById(R.id.car_brand);
		myIconImgeView = (CircularImage) findViewById(R.id.myIconImgeView);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("支付完成");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);

		btn_bad_review = (Button) findViewById(R.id.btn_bad_review);
		btn_return = (Button) findViewById(R.id.btn_return);
		callDriverImage = (ImageView) findViewById(R.id.callDriverImage);
	}

	private void setListeners() {
		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps are ignored until an order is loaded. A second evaluation is refused when
				// the order already carries passenger comment text.
				if (taxiOrder == null) return;
				if (!TextUtils.isEmpty(taxiOrder.getFromPassengerCommentText())) { // 如果订单已评论过
					myApp.displayToast("您已提交过评价，请不要重复提交！");
				} else {
					evaluationAdd();
				}
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		callDriverImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				callDriver("tel");				
			}});
		
		btn_bad_review.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (taxiOrder == null) return;
				if (!TextUtils.isEmpty(taxiOrder.getFromPassengerCommentText())) { // 如果订单已评论过
					myApp.displayToast("您已提交过评价，请不要重复提交！");
				} else {
					// Hands the whole order to the evaluation screen. Its OK result for request
					// 1015 is caught in onActivityResult.
					Intent i = new Intent(OrderFinishActivity.this,
							EvaluationAddActivity.class);
					i.putExtra("taxiOrder", taxiOrder);
					startActivityForResult(i, 1015);
				}
			}
		});
	}

	/**
	 * Checks the network and the order id, then runs EvaluationAddTask on a new thread. The task
	 * gets this activity, the fixed evaluation, an empty comment and the order id.
	 */
	private void evaluationAdd() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (CommMethod.isEmpty(orderId)) {
				myApp.displayToast("11");
				return;
			}
			// A previous submission that is still alive gets interrupted first. Interrupt only
			// sets a flag, so that thread stops only if the task checks it.
			if (thread != null) {
				if (thread.isAlive()) {
					thread.interrupt();
				}
			}
			showProgressDialog();
			Log.e("#3","#3");
			thread = new Thread(new EvaluationAddTask(this, evaluation,
					"", orderId));
			thread.start();
		}
	}

	/**
	 * 显示提交进度
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在提交，请稍后…");
		// Cancelling with back only dismisses the dialog; the submission thread keeps running.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

	}
	public void callDriver(final String tel){
		// Does nothing until the order detail has supplied a driver. The tel argument is unused,
		// because the number comes from driver.
		if (driver == null) return;
		final String driverTel = driver.getTel(); 
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		  builder.setMessage("呼叫司机："+driverTel+"？");
		  builder.setTitle("提示");  
		  builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
		    @Override 
		    public void onClick(DialogInterface dialog, int which) {  
		      dialog.dismiss();   
		      // ACTION_CALL dials immediately without a confirmation screen and requires the
		      // CALL_PHONE permission.
		      Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+driverTel));    
		  	  startActivity(intent);    
		    }  
		  });  
		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
		    @Override 
		    public void onClick(DialogInterface dialog, int which) {  
		      dialog.dismiss();  
		    }  
		  });  
		  builder.create().show();  
	}

	
	/**
	 * 隐藏进度条
	 */
	protected void closeProgressDialog() {
		// The field is cleared after dismissing, so the repeat calls that every handleMessage
		// makes do nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the evaluation screen's OK result closes this screen, which passes RESULT_OK on to
		// its own caller.
		if (requestCode == 1015 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message closes the progress dialog first, including the detail-fetch result, for
		// which no dialog was shown. Other codes, such as 703 or 20010 from GetDataTask, do
		// nothing beyond this.
		closeProgressDialog();
		switch (msg.what) {
		case 701:
			setData();
			break;
		case 4001:// 添加评论成功
			setResult(RESULT_OK);
			myApp.displayToast("感谢您的好评，欢迎您再次使用易行约车！");
			finish();
			break;
		case 4003:// 禁止访问或出错
			myApp.displayToast("");
			break;
		}
		// Returning false lets the plain Handler also run its own handleMessage, which does
		// nothing.
		return false;
	}
	 public void loadPic(String path) {
			String url = getResources().getString(R.string.api_http_url);
			// The path is appended to the API base URL exactly as given, with no separator added.
			String imageUrl = url + path;
			Log.e("imageUrl", "imageUrl ===" + imageUrl);
			loadImage(myIconImgeView, imageUrl, R.drawable.tx);
		}
	 private void loadImage(ImageView imageView, String url, int id) {
 		try {
 			// The placeholder goes in first so the view is never empty. A cached drawable replaces
 			// it at once; otherwise CallbackImpl receives the image once the loader has it.
 			imageView.setImageResource(id);
 			CallbackImpl callbackImpl = new CallbackImpl(imageView);
 			Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
 			if (cacheImage != null) {
 				imageView.setImageDrawable(cacheImage);
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 	}
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			// Runs off the main thread. Once the request is built, finally posts exactly one
			// message to the handler whatever happens, and null is always returned because no
			// onPostExecute uses the result.
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/orderDetail.faces";
			Log.e("-----------------", "orderId:" + orderId);

			HttpPost request = StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword(),
					"orderId", orderId);

			ResponseHandler<String> handler = new BasicResponseHandler();
			// 703 is the default, so a network, HTTP or JSON failure still sends 703. The replies
			// "forbidden" and "error" map to 4003, and "login_error" maps to 20010.
			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(request, handler);
				response = response.trim();
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else {
					JSONObject obj = new JSONObject(response);
					// taxiOrder is written here on the background thread and read in setData once
					// the message reaches the main thread.
					taxiOrder = new TaxiOrder(obj);
					msg.what = 701;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				OrderFinishActivity.this.handler.sendMessage(msg);
			}
			return null;
		}
		
	}
}
