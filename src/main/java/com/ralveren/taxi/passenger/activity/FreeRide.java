/*
 * Shows a paged list of ride entries fetched from the server, with pull-to-refresh, automatic
 * load-more and a separate more button. Each load runs GetFreeRideDataTask in the background; the
 * task posts one Message to handler, and handleMessage on the UI thread appends the items and
 * calls processData to update visibility and end the refresh or load-more state. Shared state is
 * the adapter's list, pageList's current page, the isRefreshing and isLoadingMore flags, and the
 * loads counter that tags each request. Driver store and unstore tasks run on a separate thread,
 * and their result codes reload page 1.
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
import com.ralveren.taxi.passenger.adapter.AdapterFreeRida;
import com.ralveren.taxi.passenger.custom_views.PullDownListView;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.FreeRideData;
import com.ralveren.taxi.passenger.entity.PageList;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.task.AbolirDriverStoreTask;
import com.ralveren.taxi.passenger.task.StoreDriversTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 顺风车
 */
public class FreeRide extends Activity implements Constant, PullDownListView.OnRefreshListioner, Handler.Callback {
	private PullDownListView listView;
	private ListView mListView;
	private AdapterFreeRida adapterFreeRida;
	private int curPage = 1;

	/**
	 * Holds the page number and page size (from row_per_page) that every request reads; callers
	 * set the page before calling refresh.
	 */
	private PageList pageList;
	private List<FreeRideData> list;// 从服务端获取来的顺风车出行数据

	private boolean isRefreshing = false;// 是否下拉刷新
	private boolean isLoadingMore = false;// 是否加载更多
	/**
	 * Incremented when each GetFreeRideDataTask is built and compared in handleMessage against the
	 * number the task put in arg1.
	 */
	private int loads;// 已开始的加载次数，只采用最后一次加载的结果
	private Button returnbtn;
	TextView tvTitle;
	private LinearLayout leftLayout;
	private LinearLayout backLayout;
	Thread thread;
	private Driver driver;
	private ProgressDialog dialog = null;
	
	private PageList page;
	Button leftBtn;
	private Button moreBtn;
	private ProgressBar morePb;
	private View moreView;
	MyApp myApp;
	private Handler handler;
	private LinearLayout nonContentLayout;
	private ProgressDialog mProgressDialog;

	public Handler getHandler() {
		return handler;
	}

	private GifView loadingGif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_ride_layout);
		String pageSizeStr = getResources().getString(R.string.row_per_page);
		page = new PageList(Integer.parseInt(pageSizeStr));
		handler = new Handler(this);
		myApp = (MyApp) getApplication();
		findView();
		setListeners();
		// The list is only ever changed in place with clear and addAll, and processData then calls
		// notifyDataSetChanged so the adapter redraws.
		if (list == null) {
			list = new ArrayList<FreeRideData>();
		}
		adapterFreeRida = new AdapterFreeRida(this, list, mListView);
		mListView.setAdapter(adapterFreeRida);
	}

	/**
	 * Requests the page currently stored in pageList, so callers set the page first. With no
	 * network, only a toast appears and no result message follows.
	 */
	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在获取数据…");
			new GetFreeRideDataTask().execute();
		}
	}

	/**
	 * 初始化控件
	 */
	public void findView() {
		returnbtn = (Button) findViewById(R.id.return_btn);
		loadingGif = (GifView) findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("顺风车");
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
		listView = (PullDownListView) findViewById(R.id.listView);
		listView.setRefreshListioner(this);
		// The adapter, item clicks and footer view all go on this inner ListView, not on the
		// pull-down wrapper.
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);
		// ////加载更多////
		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);

		String pageSizeStr = getResources().getString(R.string.row_per_page);
		pageList = new PageList(Integer.parseInt(pageSizeStr));
	}

	/**
	 * Runs after every load result. It hides the list when empty and ends only the refresh or
	 * load-more animation that is in progress. Both flags are then cleared so the next pull or
	 * scroll is accepted.
	 */
	public void processData() {
		if (list != null && list.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
					myApp.displayToast("筹备中，诚招投资商或有资源的您合作！");
				}
			});
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
		}
		if (isRefreshing) {
			listView.onRefreshComplete();
		}
		if (isLoadingMore) {
			listView.onLoadMoreComplete();
		}
		isRefreshing = false;
		isLoadingMore = false;
		adapterFreeRida.notifyDataSetChanged();
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FreeRide.this.finish();
			}
		});
		// Unlike backLayout, this button also opens ActivityFirstInterface after finishing.
		returnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FreeRide.this.finish();
				Intent i = new Intent(FreeRide.this, ActivityFirstInterface.class);
				startActivity(i);
			}
		});
		// /获取更多数据/
		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				morePb.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);
				// Advances the page without setting isLoadingMore, so handleMessage treats this
				// result like an ordinary load.
				pageList.setCurPage(pageList.getCurPage() + 1);
				refresh();
			}
		});

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only load results are checked. For example, if two loads started, loads is 2, and a
		// result tagged 1 is dropped while the wait dialog stays open for the second.
		if ((msg.what == 701 || msg.what == 708 || msg.what == 703) && msg.arg1 != loads) {
			return false;// 之后又开始了加载，丢弃这次的结果
		}
		switch (msg.what) {
		case 701:
			// The items were built in the background, but they are appended here so the adapter's
			// list changes only on the UI thread.
			list.addAll((List<FreeRideData>) msg.obj);
			processData();
			closeWaitDialog();
			break;
		case 708:
			// On a refresh the list was already cleared, so an empty result leaves it empty and
			// processData hides the view.
			if (isLoadingMore) myApp.displayToast("没有更多数据了");
			processData();
			closeWaitDialog();
			break;
		case 703:
			// Undoes the increment from onLoadMore. For example, if page 3 fails, the page goes
			// back to 2 and the next load-more asks for 3 again.
			if (isLoadingMore) pageList.setCurPage(pageList.getCurPage() - 1);
			myApp.displayToast(getString(R.string.load_failed));
			processData();
			closeWaitDialog();
			break;
		/* 收藏司机 */
		case 41101:
			closeWaitDialog();
			list.clear();
			pageList.setCurPage(1);
			refresh();
			break;
		case 41102:
			closeWaitDialog();
			myApp.displayToast("收藏失败");
			break;
		case 41103:

			closeWaitDialog();
			list.clear();
			pageList.setCurPage(1);
			refresh();
			break;
		case 41104:
			closeWaitDialog();
			myApp.displayToast("取消收藏失败");
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 是否显示加载更多
	 */
	public void showMoreBtn() {
		// Removes the footer on the last page or when the total is 0; otherwise it shows the
		// button again and hides the spinner.
		if (pageList.getCurPage() == pageList.getTotalPage() || pageList.getTotalPage() == 0) {
			mListView.removeFooterView(moreView);
			morePb.setVisibility(View.GONE);
		} else {
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示加载进度条
	 */
	protected void showWaitDialog(String text) {
		// Closing first keeps only one dialog in the dialog field. Cancelling this dialog closes
		// the whole activity, not just the load.
		closeWaitDialog();
		loadingGif.setVisibility(View.VISIBLE);
		dialog = ProgressDialog.show(this, null, text);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
				FreeRide.this.finish();
			}
		});
	}

	/**
	 * 结束加载进度条
	 */
	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 联网获取数据
	 */
	private class GetFreeRideDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * The initializer runs where the task is created, on the UI thread in every caller here,
		 * so each task gets the next higher number.
		 */
		private final int load = ++loads;

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... arg0) {

			if (list == null) {
				list = new ArrayList<FreeRideData>();
			}
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/getLineList.faces";
			// 参数（含密码）放在表单里，不在URL中
			Log.e("0.0", "url: ==" + url);
			Log.e("0.0.0", "加载页面:" + pageList.getCurPage());
			HttpPost request = StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword(),
					"curPage", pageList.getCurPage(), "pageSize", pageList.getRowPerPage());
			Message msg = new Message();
			msg.arg1 = load;
			List<FreeRideData> items = new ArrayList<FreeRideData>();// 在UI线程中加入list（适配器的数据）
			msg.obj = items;

			// Starts as the failure code, so an exception or a null response reports failure, and
			// the finally block always sends exactly one message.
			msg.what = 703;
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);

				if (response != null) {
					response = response.trim();
					// "no_data" and an empty JSON array both give 708. An empty string skips
					// parsing and ends as 701 with no items.
					if (response.equals("no_data")) {
						msg.what = 708;
					} else if (!response.equals("")) {
						JSONArray array = new JSONArray(response);
						Log.e("array", "array ==" + array);
						if (array != null && array.length() > 0) {
							for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++) {
								// If an element is not a JSONObject, the cast throws, the catch
								// below leaves the code at 703, and any partly filled items are
								// ignored.
								JSONObject obj = (JSONObject) array.opt(i);
								FreeRideData freeRideData = new FreeRideData(obj);
								items.add(freeRideData);

							}
						} else {
							msg.what = 708;
						}
					}

					if (msg.what != 708) msg.what = 701;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
			// The result goes through handler, so onPostExecute has nothing to do.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 处理返回结果，成功则刷新第一页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 911 is the request code used by cancelOrder; a RESULT_OK reply reloads from page 1.
		if (requestCode == 911) {
			if (resultCode == RESULT_OK) {
				gotoFirstPage();
			}
		} else if (requestCode == 1015 && resultCode == RESULT_OK) {
			gotoFirstPage();
		}
	}

	/**
	 * 每次回到界面时刷新第一页
	 * */
	@Override
	public void onResume() {
	
		// This also performs the first load, since onCreate only builds an empty adapter.
		gotoFirstPage();
		super.onResume();
	}

	/**
	 * 跳转首页
	 */
	private void gotoFirstPage() {
		list.clear();
		pageList.setCurPage(1);
		isRefreshing = true;
		refresh();
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Pull-to-refresh is refused while a load-more is pending, and the pull animation is ended
		// at once so it does not hang.
		if (isLoadingMore) {
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		} else {
			gotoFirstPage();
		}
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// The same guard in the other direction, so only one load mode runs at a time.
		if (isRefreshing) {
			myApp.displayToast("正在刷新，请稍候加载更多数据…");
			listView.onLoadMoreComplete();
		} else {
			pageList.setCurPage(pageList.getCurPage() + 1);
			isLoadingMore = true;
			refresh();
		}

	}

	/* 打开未上车原因界面 */
	public void cancelOrder(String orderId) {
		Intent i = new Intent(FreeRide.this, NoGetOnReasonActivity.class);
		i.putExtra("orderId", orderId);
		startActivityForResult(i, 911);
	}

	/* 发送信息进度条 */
	protected void showProgressDialog() {

		// Shares the dialog field with showWaitDialog, so closeWaitDialog in the store result
		// cases dismisses it. Cancelling here only hides it.
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	public void storeDrivers(String driverId) {
		/*
		 * 先判断是否有网络连接，没有则提示，如果有则收藏所指定的司机
		 */
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			// Store and unstore share one thread field, and a still-running earlier task is
			// interrupted before the new one starts.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new StoreDriversTask(this, driverId, "FreeRide"));
			thread.start();
		}
	}

	/**
	 * 根据司机id来取消收藏司机
	 */
	public void abolirDriverStore(String driverId) {
		/*
		 * 先判断是否有网络连接，没有则提示，如果有则取消收藏所指定的司机
		 */
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new AbolirDriverStoreTask(this, driverId, "FreeRide"));
			thread.start();
		}
	}
}
