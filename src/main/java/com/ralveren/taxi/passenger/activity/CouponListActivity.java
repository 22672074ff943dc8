/*
 * Shows the passenger's coupon list, one server page at a time, with a footer button that fetches
 * the next page. refresh() checks the network, opens a wait dialog and starts GetDataTask. The
 * task posts its outcome to handleMessage as a message code, on success carrying the parsed
 * coupons. handleMessage appends the coupons to the shared list on the UI thread, rebuilds the
 * adapter through processData and closes the dialog. When opened with a "coupons" extra, the
 * screen works as a picker: only coupons with status "0" are listed, and tapping one sets it as
 * the activity result.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.adapter.AdapterCoupon;
import com.ralveren.taxi.passenger.entity.Car;
import com.ralveren.taxi.passenger.entity.Coupon;
import com.ralveren.taxi.passenger.entity.PageList;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.task.DeleteCollectTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的优惠券页面模块
 * 
 */
public class CouponListActivity extends Activity implements Handler.Callback, Constant {

	private LinearLayout nonContentLayout;
	private LinearLayout backLayout;
	private LinearLayout jindouHistoryLayout;
	private LinearLayout jindouInfoLayout;
	private ListView listView;
	private View moreView;
	private Button moreBtn;
	private ProgressBar morePb;

	MyApp myApp;
	private AdapterCoupon adapterCoupon;

	/**
	 * Built on this activity as its callback, so every message sent to it runs handleMessage on
	 * the main thread.
	 */
	Handler handler;

	Thread thread;

	/**
	 * Grows across pages and is only appended on the UI thread; null means the next GetDataTask
	 * starts a new list.
	 */
	private List<Coupon> list;
	/**
	 * Non-null only when the caller passed a "coupons" extra; this switches on picker mode and is
	 * the highlighted choice.
	 */
	Coupon selectCoupons;

	private PageList pageList;
	private ProgressDialog dialog = null;
	private GifView loadingGif;

	TextView tvTitle, creditTv;
	Button leftBtn;

	/**
	 * Public, so objects outside this class can post result codes to handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coupon_list);

		myApp = (MyApp) getApplication();

		handler = new Handler(this);

		findViews();

		setListeners();

		refresh();
	}

	/**
	 * 刷新，获取curPage页数据显示，如果可以获取则显示更多
	 */
	private void refresh()

	{

		// The same path serves the first load and "load more"; which page is fetched depends only
		// on pageList's current page.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}

	private void findViews() {
		loadingGif = (GifView) findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("打车券");

		listView = (ListView) findViewById(R.id.listview);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);

		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);
		// The footer is added before any adapter is set, which older ListView versions require for
		// addFooterView.
		listView.addFooterView(moreView);

		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// Page size comes from a string resource, so it must hold a valid integer or parseInt
		// throws here.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Object obj = extras.get("coupons");
			if (obj != null) {
				selectCoupons = (Coupon) obj;
				System.out.println("select couponse price:" + selectCoupons.getMoney());
			}
		}
	}

	private void processData() {
		if (list != null && list.size() > 0) {

			// A new adapter is built over the whole accumulated list each time, not only over the
			// page just loaded.
			adapterCoupon = new AdapterCoupon(CouponListActivity.this, list, listView, selectCoupons);
			listView.setAdapter(adapterCoupon);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					// The footer view sits at position list.size(), so the bound check ignores
					// taps on it; taps are also ignored outside picker mode.
					if (selectCoupons != null && position < list.size()) {
						selectCoupons = list.get(position);
						listItemSelect();
						// Sets the result without finishing, so the user can change the choice
						// before leaving; the last tap wins.
						setResult(RESULT_OK, new Intent().putExtra("coupons", selectCoupons));
					}
				}
			});

			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				morePb.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);

				// The page is advanced before the request; a failure (703) steps it back. For
				// example, page 2 becomes 3, and if that fails it returns to 2, so tapping again
				// retries page 3.
				pageList.setCurPage(pageList.getCurPage() + 1);

				refresh();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701:
			// Success: the page's coupons were built in a separate list on the worker thread and
			// are merged here, so the adapter's data changes only on the UI thread.
			list.addAll((List<Coupon>) msg.obj);
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			processData();
			closeWaitDialog();// 取消进度条
			break;
		case 703:
			// A visible footer spinner means a "load more" request failed rather than the first
			// load.
			if (morePb.getVisibility() == View.VISIBLE) pageList.setCurPage(pageList.getCurPage() - 1);// 加载更多失败，可再试这一页
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();// 取消进度条
			break;
		case 201:
			myApp.displayToast("取消成功！");
			processData();
			closeWaitDialog();// 取消进度条
			break;
		case 203:
			myApp.displayToast("取消失败，请稍候再试！");
			closeWaitDialog();// 取消进度条
			break;
		// The server answered "no_data"; processData shows the empty layout if nothing has loaded,
		// and showMoreBtn decides whether the footer stays.
		case 708:
			processData();
			closeWaitDialog();// 取消进度条
			showMoreBtn();
			break;
		case 202:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 4001:
			closeWaitDialog();
			// Clearing the list makes GetDataTask start a new one, so the current page is fetched
			// again from scratch instead of appended.
			list = null;
			refresh();
			break;
		case 4003:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;

		}
		// Returning false also lets the Handler's own handleMessage run after this one.
		return false;
	}

	/**
	 * 判断是否显示加载更多
	 */
	public void showMoreBtn() {

		// The footer is removed once the last page is shown or no page count is known. For
		// example, with 3 total pages and a current page of 3, it is removed.
		if (pageList.getCurPage() == pageList.getTotalPage() || pageList.getTotalPage() == 0) {
			listView.removeFooterView(moreView);
			morePb.setVisibility(View.GONE);
		} else {
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 打开等待框
	 * 
	 * 
	 */
	protected void showWaitDialog(String title) {
		loadingGif.setVisibility(View.VISIBLE);
		dialog = ProgressDialog.show(this, null, title);
		// Cancelling the wait dialog, for example with the back key, closes the whole screen, not
		// only the dialog.
		dialog.setCancelable(true);
		// 设置弹出框取消事件监听器
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * 关闭等待框
	 */
	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		if (dialog != null) {
			dialog.dismiss();
			// Nulling the reference makes repeated closes, one per handled message, do nothing
			// extra.
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1376 && resultCode == RESULT_OK) {

			if (myApp.isLogin()) {
				creditTv.setText(myApp.getCurPassenger().getCredits());
			}
		}
	}

	public void listItemSelect() {

		// The adapter is rebuilt with the new selectCoupons so the highlighted row follows the
		// tap.
		adapterCoupon = new AdapterCoupon(CouponListActivity.this, list, listView, selectCoupons);
		listView.setAdapter(adapterCoupon);
		adapterCoupon.notifyDataSetChanged();

	}

	/**
	 * 后台提交取消请求
	 */
	public void deleteCollect(Car car) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在提交，请稍后..");

			// Any earlier submission thread still running is interrupted first, so at most one is
			// started from here at a time.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}

			// 在新线程中处理耗时操作
			thread = new Thread(new DeleteCollectTask(this, car));
			thread.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reports its result only through handler messages; doInBackground always returns null and
	 * onPostExecute does nothing extra.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params)

		{
			// Runs on the worker thread before the first page arrives; later pages reuse the list
			// made by an earlier run.
			if (list == null) {
				list = new ArrayList<Coupon>();
			}
			System.out.println("list2==" + String.valueOf(list));

			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/myCouponList.faces";

			// 参数（含密码）放在表单里，不在URL中
			Log.d("TAXI_PASSENGER", "url:" + url);

			HttpPost request = StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword(),
					"curPage", pageList.getCurPage(), "pageSize", pageList.getRowPerPage());

			Message msg = new Message();
			// Failure is the default, so any exception, or a null response, leaves 703 in the
			// message sent from the finally block.
			msg.what = 703;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);

				if (response != null) {
					response = response.trim();

					if (response.equals("no_data")) {
						msg.what = 708;
					} else {

						JSONArray array = new JSONArray(response);
						System.out.println("array.count==" + array.length());
						List<Coupon> items = new ArrayList<Coupon>();// 在UI线程中加入list（适配器的数据）
						msg.obj = items;
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = (JSONObject) array.opt(i);
								Coupon coupons = new Coupon(obj);
								System.out.println("coupons==" + coupons);
								System.out.println("list==" + String.valueOf(list));
								// In picker mode only coupons whose status equals "0" are offered;
								// otherwise every coupon is listed.
								if (selectCoupons != null) {
									if (coupons.getStatus().equals("0")) {
										items.add(coupons);
									}
								} else {
									items.add(coupons);
								}
							}
						}

						msg.what = 701;
					}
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
				// Sent on every path, including the early returns in the catch blocks, so the wait
				// dialog is always closed.
				handler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
}
