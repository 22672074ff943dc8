/*
 * Shows the fare-confirmation screen for one taxi order and hands payment to the wallet pay-way
 * screen. onCreate takes the order id from the launching intent and starts GetDataTask, which
 * posts the order details to the server on a background thread. The task replaces taxiOrder and
 * sends a result code to the shared Handler. handleMessage then runs on the main thread, closes
 * any progress dialog and, on success, calls setData to fill the views or jump straight to
 * OrderFinishActivity. Payment, phone calls, the get-on confirmation and broadcast updates all
 * read the same taxiOrder field, so they see whatever the latest fetch or broadcast stored there.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.custom_views.CircularImage;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.GetOnOrderTask;
import com.ralveren.taxi.passenger.util.AsyncImageLoader;
import com.ralveren.taxi.passenger.util.CallbackImpl;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.MyUtil;
import com.ralveren.taxi.passenger.util.StreamUtil;
import com.ralveren.taxi.passenger.util.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFee extends BaseActivity implements Constant, Handler.Callback {

    /*是否从订单详情界面走过来的*/

    private boolean fromOrderDetail = false;

    /**
     * Shared image loader from AsyncImageLoader.getInstance(), used by loadImage to fetch the
     * driver's profile photo.
     */
    private AsyncImageLoader loader;
    /*司机信息信息布局*/
    private LinearLayout callDriverLayout;
    /*付款按钮*/
    private Button btn_pay;
    /*司机打电话按钮*/
    private LinearLayout callDriverImage;

    private LinearLayout backLayout;

    private MyApp myApp;

    /**
     * Created in onCreate on the main thread with this activity as its Callback, so messages from
     * GetDataTask's background thread are handled in handleMessage on the UI thread.
     */
    private Handler handler;
    /**
     * Static formatter with only the seconds pattern, used by getTimeFormatCn to print the seconds
     * of spans under one minute.
     */
    private static SimpleDateFormat sdfC = new SimpleDateFormat("ss");


    /**
     * Worker thread running GetOnOrderTask; submitGetOn interrupts a still-running one before
     * starting a new one.
     */
    Thread thread;
    /**
     * 等待的提示框
     */
    ProgressDialog dialog = null;

    /*目的地Txt*/
    private TextView  endtextview, carCodeTv, driverNameTv, goodCountTv,
            starttextview,usetimeview;
    public CircularImage myIconImgeView;
    /*payPrice Txt*/
    private TextView priceTxt;
    /**
     * Current order; set from the intent, replaced by GetDataTask and the broadcast receiver, and
     * read by every click handler and dialog.
     */
    private TaxiOrder taxiOrder;
    private Driver driver;
    /*订单号*/
    private String orderId;
    private TextView tvTitle;
    // 广播接收者，接收状态更新
    private BroadcastReceiver receiver;
    /*车颜色*/
    private TextView carColor;
    /*车型*/
    private TextView carBrand;

    /*设置司机字段*/
    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    @Override
    public void setTaxiOrder(TaxiOrder taxiOrder) {
        this.taxiOrder = taxiOrder;
    }

    /**
     * Exposes the UI-thread handler so code holding this activity can post the result codes that
     * handleMessage understands.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载展示页面
        setContentView(R.layout.order_fee);
        myApp = ((MyApp) getApplication());
        handler = new Handler(this);

        // A serialized order in the intent takes precedence, and its id is used for the refresh;
        // otherwise only a bare "orderId" string extra is read. The views are filled only after
        // the server fetch returns, not from this intent order directly.
        Intent intent = getIntent();
        if (intent != null) {
            Serializable serialObj = intent.getSerializableExtra("taxiOrder");
            if (serialObj != null) {
                this.taxiOrder = (TaxiOrder) serialObj;
                this.orderId = taxiOrder.getOrderId();
            } else {
                this.orderId = intent.getStringExtra("orderId");
            }
        }
        loader = AsyncImageLoader.getInstance();
        findViews();
        setListeners();

        refresh();
    }

    /*刷新*/
    private void refresh() {
        // With no order id there is nothing to request, so the screen keeps its layout defaults
        // and nothing is fetched.
        if (!TextUtils.isEmpty(orderId))
            new GetDataTask().execute();
    }

    /*刷新完数据的时候*/
    private void setData() {
        if (taxiOrder != null) {
            // A non-empty pay time means the order is already paid, so the screen is replaced by
            // OrderFinishActivity and nothing below runs.
            if (!TextUtils.isEmpty(taxiOrder.getPayTime())) {
                Intent i = new Intent(OrderFee.this,
                        OrderFinishActivity.class);
                i.putExtra("orderId", taxiOrder.getOrderId());
                startActivity(i);
                finish();
                return;
            }
            if (taxiOrder.getDriver() != null && !TextUtils.isEmpty(taxiOrder.getDriver().getProfilePhoto())){
                loadPic(taxiOrder.getDriver().getProfilePhoto());
            }
            // Pay type "C" also opens OrderFinishActivity and finishes. Unlike the pay-time branch
            // there is no return, so the views below are still filled before the activity closes.
            if(taxiOrder.getPayType()!=null&&taxiOrder.getPayType().equals("C")){
                Intent i = new Intent(OrderFee.this,
                        OrderFinishActivity.class);
                i.putExtra("orderId", taxiOrder.getOrderId());
                startActivity(i);
                finish();
            }

            double distance = 0;
            if (!TextUtils.isEmpty(taxiOrder.getDistance())) {
                // The distance string is divided by 1000 before Utils.formatPoint with 1, e.g.
                // "12345" becomes 12.345 before formatting.
                distance =Utils.formatPoint( Double.valueOf(taxiOrder.getDistance()) / 1000,1);
            }
            // getLongTime is scaled by 1000 into milliseconds, and the minute count passed
            // alongside picks the format branch in getTimeFormatCn; e.g. 125.0 gives 125000 ms and
            // about 2.08 minutes.
            long timeContinue = (long) (Double.valueOf(taxiOrder.getLongTime()) * 1000.00);// 时间(单位是毫秒)
            double fenContinue = timeContinue / (60.0 * 1000.0); // 分钟
            String time = getTimeFormatCn(timeContinue, fenContinue);
            // 公里 usetimeview
            usetimeview.setText("\u91cc\u7a0b " + distance + " \u516c\u91cc,\u7528\u65f6 " + time);

            starttextview.setText(taxiOrder.getStartAddr());
            endtextview.setText(taxiOrder.getEndAddr());
            // The driver field is overwritten here from the fetched order, so setDriver values do
            // not survive a refresh.
            driver = taxiOrder.getDriver();// 司机信息
            if (driver != null) {
                carCodeTv.setText(MyUtil.shieldCarNumber(driver.getCarCode()));
                driverNameTv.setText(MyUtil.shieldName(driver.getDriverName()));
                goodCountTv.setText("\u597d\u8bc4\u6570 " + driver.getGoodCount());
            }
            priceTxt.setText(taxiOrder.getPrice() + "\u5143");

            if (taxiOrder.getDriver() != null) {
                carColor.setText(taxiOrder.getDriver().getCarColor());
                carBrand.setText(taxiOrder.getDriver().getCarBrand());
            }

        }
    }

    /*初始化LinerLayout*/
    private void findViews() {
        callDriverLayout = (LinearLayout) findViewById(R.id.callDriverLayout);
        usetimeview = (TextView) findViewById(R.id.usetimeview);
        starttextview = (TextView) findViewById(R.id.starttextview);
        carCodeTv = (TextView) findViewById(R.id.carCodeTv);
        endtextview=(TextView)findViewById(R.id.endtextview);

        callDriverImage =(LinearLayout) findViewById(R.id.callDriverImage);

        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("\u786e\u8ba4\u652f\u4ed8");

        carColor = (TextView) findViewById(R.id.car_color);
        carBrand = (TextView) findViewById(R.id.car_brand);
        carCodeTv = (TextView) findViewById(R.id.carCodeTv);
        driverNameTv = (TextView) findViewById(R.id.driverNameTv);
        goodCountTv = (TextView) findViewById(R.id.goodCountTv);

        myIconImgeView = (CircularImage) findViewById(R.id.myIconImgeView);
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        priceTxt = (TextView) findViewById(R.id.priceTxt);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setText("\u786e\u8ba4\u4ed8\u6b3e");
    }

    /**
     * Empty body; it takes Baidu suggestion results and does nothing with them.
     */
    public void setListView(List<SuggestionResult.SuggestionInfo> list) {
    }



    private void setListeners() {
        // 返回按钮
        backLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 司机打电话
        callDriverLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps until an order with a driver has been loaded, because the phone
                // number comes from that driver.
                if (taxiOrder == null || taxiOrder.getDriver() == null) return;
              callDriver(taxiOrder.getDriver().getTel());
            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the first successful fetch, and without an order in the intent, there is
                // no order, so the tap does nothing.
                if (taxiOrder == null) return;
                Intent i = new Intent(OrderFee.this, WallectPayWayActivity.class);
                double realPayPrice = taxiOrder.getPrice();
                // A zero price stops here with a toast instead of opening the payment screen.
                if (realPayPrice == 0) {
                    myApp.displayToast("\u652f\u4ed8\u91d1\u989d\u4e3a0\u3002");
                    return;
                }
                System.out.println("realPayPrice tip:" + realPayPrice);
                // The price is sent as a string, and request code 910 is the one onActivityResult
                // treats as a finished payment.
                i.putExtra("payPrice", realPayPrice + "");
                i.putExtra("payModel", "taxi_price");
                i.putExtra("orderId", taxiOrder.getOrderId());
                i.putExtra("taxiOrder", taxiOrder);
                startActivityForResult(i, 910);
            }
        });
    }

    /**
     * 拨打司机电话
     */
    public void callDriver(String tel) {
        // Asks for confirmation before dialing, because ACTION_CALL places the call directly
        // rather than opening the dialer, which on Android needs the CALL_PHONE permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\u62e8\u6253\u53f8\u673a\u7535\u8bdd" + tel + " \uff1f");
        builder.setTitle("\u63d0\u793a");
        // Copied into a final local so the anonymous dialog listener can use it.
        final String tempTel = tel;
        builder.setPositiveButton("\u786e\u5b9a",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + tempTel));
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton("\u53d6\u6d88",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * 显示确认上车的dialog
     */
    private void comfireGetOn() {
        // 显示确认或者取消dialog
        final AlertDialog dlg = new AlertDialog.Builder(OrderFee.this).create();
        // The dialog is shown before its window content is replaced, so findViewById below
        // searches the custom dialog_comfirm_msg layout.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_comfirm_msg);

        TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
        messageTv.setText("");

        LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
        LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);

        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        // 确认上车
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, and submitGetOn then shows its own progress dialog.
                dlg.cancel();
                submitGetOn();
            }
        });
    }


    /**
     * Shows the progress dialog and runs GetOnOrderTask on a fresh thread with this activity and
     * the current order. Any earlier thread still alive is interrupted first, so at most one
     * started here is expected to be running.
     */
    public void submitGetOn() {
        // 显示获取数据等待条
        showProgressDialog();
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }

        thread = new Thread(new GetOnOrderTask(this, taxiOrder));
        thread.start();
    }

    /**
     * 显示等待进度框
     */
    protected void showProgressDialog() {
        // Each call creates a new dialog and overwrites the field; closeProgressDialog only
        // dismisses the one most recently stored.
        dialog = ProgressDialog.show(OrderFee.this, null, "");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Safe to call repeatedly: the field is nulled after dismissing, so a second call finds
     * nothing to close.
     */
    protected void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message closes the progress dialog first, whichever code it carries, so both fetch
        // results and other posted codes end the wait indicator.
        closeProgressDialog();
        switch (msg.what) {
            case 701:// 订单详情获取成功
                setData();
                break;
            case 4001:// 司机取消订单
                // When fromOrderDetail is set, only RESULT_OK is returned to the caller. Otherwise
                // DriverCancelOrderActivity is opened with the current order. The activity
                // finishes in both cases.
                if (fromOrderDetail) {
                    setResult(RESULT_OK);
                } else {
                    finish();
                    Intent intent = new Intent(this, DriverCancelOrderActivity.class);
                    intent.putExtra("order", taxiOrder);
                    startActivity(intent);
                }
                finish();
                break;
            // Fetch failure, forbidden and server error responses share the same toast, while
            // 20010, a login error, gets a different one; other codes only close the dialog.
            case 703:// 订单详情获取失败
            case 4003:
                myApp.displayToast("\u8bf7\u60a8\u68c0\u67e5\u7f51\u7edc\uff0c\u91cd\u65b0\u786e\u8ba4\u4ed8\u6b3e\uff01");
                break;
            case 20010:
                myApp.displayToast("\u8bf7\u60a8\u68c0\u67e5\u7f51\u7edc\uff0c\u91cd\u65b0\u767b\u5f55\u652f\u4ed8\uff01");
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well after this callback.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TAXI_PASSENGER", "onActivityResult");

        // Request codes 911 and 3 only close this screen on success. 18, the driver-cancel screen
        // started by the receiver, clears the app's unfinished-order id. 910, the payment screen,
        // also returns payResult "success" to this activity's caller and finishes.
        if (requestCode == 911) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 18) {
            if (resultCode == RESULT_OK) {
                myApp.setNoFinishOrderId(null);
            }
        } else if (requestCode == 910) {
            if (resultCode == RESULT_OK) {
                myApp.setNoFinishOrderId(null);
                Intent payResult = new Intent();
                payResult.putExtra("payResult", "success");
                setResult(RESULT_OK, payResult);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAXI_PASSENGER", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 初始化广播接收者
    private void initReceiver() {
        // Both actions carry the order JSON in the "response_for_new_order" extra and rebuild a
        // TaxiOrder from it. A JSON error is only printed, and the screen stays as it was.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("receive_driver_cancel_order")) {
                    String result = intent
                            .getStringExtra("response_for_new_order");
                    try {
                        System.out.println("\u02fe\ufffd\ufffd\u04f5\ufffd\ufffd\ufffd\ufffdresult====:"
                                        + result);
                        TaxiOrder order = new TaxiOrder(new JSONObject(result));
                        // A driver cancel clears the app's current order and replaces this screen
                        // with DriverCancelOrderActivity, started with request code 18.
                        myApp.setCurTaxiOrder(null);
                        setTaxiOrder(order);
                        finish();
                        Intent i = new Intent(OrderFee.this,
                                DriverCancelOrderActivity.class);
                        i.putExtra("order", order);
                        startActivityForResult(i, 18);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("receive_car_price")) {// 车费确定
                    String result = intent
                            .getStringExtra("response_for_new_order");
                    try {
                        System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u00b7\ufffd\ufffd\u057f\ufffdresult====:"
                                        + result);
                        TaxiOrder order = new TaxiOrder(new JSONObject(result));
                        setTaxiOrder(order);
                        // Pay type "C" goes to the message dialog and clears the last order id.
                        // Any other type updates the price text and button so the passenger can
                        // pay.
                        if(order.getPayType()!=null&&order.getPayType().equals("C")){
                            showMsg("msg",order);
                            myApp.setLastOrderId(null);
                        }else{
                            myApp.displayToast("");
                            // 支付金额为金额明细中的应付总金额、付款按钮展示
                            priceTxt.setText(taxiOrder.getPayPrice() + "\u5143");
                            btn_pay.setText("\u786e\u8ba4\u4ed8\u6b3e");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    // 注册广播接收者
    private void registerReceiver() {
        // Registers the receiver built by initReceiver, so initReceiver must run first or a null
        // receiver is registered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_driver_cancel_order");// 取消订单
        filter.addAction("receive_car_price");// 抵达并计费 车费确定
        registerReceiver(receiver, filter);
    }

    /**
     * 提示
     */
    public void showMsg(String msg, final TaxiOrder order) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // Shown before setContentView so the dialog_msg layout is installed in the dialog's live
        // window.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_msg);

        TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
        messageTv.setText(msg);
        Button closeBtn = (Button) window.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
                dlg.dismiss();
                finish();
                Intent intent = new Intent(OrderFee.this,EvaluationAddActivity.class);
                // The evaluation screen gets the taxiOrder field, not the order parameter; when
                // called from the receiver, the two are the same object because setTaxiOrder runs
                // first.
                intent.putExtra("orderDetail", taxiOrder);
                startActivityForResult(intent, 40111);
            }
        });
    }

    /*格式化时间*/
    public static String getTimeFormatCn(long timeContinue, double fenContinue) {
        String timeText;
        // Picks the format by minute count. 3725000 ms (about 62.08 minutes) gives 1 hour and 62 %
        // 60 = 2 minutes. 125000 ms gives 2 minutes and 5 seconds. Under one minute, sdfC prints
        // the seconds field of the millisecond value as a date, so 45000 gives 45.
        if (fenContinue >= 60) {
            timeText = timeContinue / 3600000 + "\u5c0f\u65f6" + timeContinue / 60000 % 60 + "\u5206";
        } else if (fenContinue < 60 && fenContinue >= 1) {
            timeText = timeContinue / 60000 + "\u5206" + timeContinue / 1000 % 60 + "\u79d2";
        } else {
            timeText = Integer.parseInt(sdfC.format(timeContinue)) + "\u79d2";
        }
        return timeText;
    }
    /*获取图片*/
    public void loadPic(String path){
        // The photo path is appended to the same base API URL that GetDataTask uses for its
        // requests.
        String url = this.getResources().getString(R.string.api_http_url);
        String imageUrl = url + path;
        Log.e("imageUrl", "imageUrl ===" + imageUrl);
        loadImage(myIconImgeView, imageUrl, R.drawable.tx);
    }
    private void loadImage(ImageView imageView, String url, int id) {
        try {
            // The default image is set first so the view never shows a stale photo while loading.
            // A non-null drawable returned at once replaces it. Otherwise the placeholder stays,
            // and the CallbackImpl wrapping this view has been handed to the loader with the URL.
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
    /**
     * 获取订单详情
     *
     */
    private class GetDataTask extends
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(
                Void... params) {
            // Posts the passenger's phone number, password and the order id to orderDetail.faces.
            // The reply is either a fixed keyword or the order as JSON.
            HttpClient httpclient = new DefaultHttpClient();
            Passenger passenger = myApp.getCurPassenger();
            String url = getResources().getString(R.string.api_http_url);
            url += "/taxi_passenger/orderDetail.faces";
            Log.e("-----------------", "orderId:" + orderId);
            HttpPost request = StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword(),
                    "orderId", orderId);
            String response;
            // 返回失败消息
            Message msg = new Message();
            // The default is the failure code, so any exception, including a JSON parse error,
            // reports 703.
            msg.what = 703;
            try {
                response = httpclient.execute(request,
                        new BasicResponseHandler());
                Log.d("TAXI_PASSENGER","response text------------:" + response);
                response = response.trim();
                // The reply is trimmed before comparison. "forbidden" and "error" map to 4003,
                // "login_error" maps to 20010, and anything else must parse as an order JSON to
                // reach 701.
                if (response.equals("forbidden")) {
                    msg.what = 4003;
                } else if (response.equals("login_error")) {
                    msg.what = 20010;
                } else if (response.equals("error")) {
                    msg.what = 4003;
                } else {
                    JSONObject obj = new JSONObject(response);
                    // taxiOrder is assigned on this background thread, before the message is sent,
                    // so setData sees the new order when 701 arrives.
                    taxiOrder = new TaxiOrder(obj);
                    msg.what = 701;
                }
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                // Sent in finally so the UI thread always gets exactly one result and can close
                // its progress dialog, whichever way the request ended.
                handler.sendMessage(msg);
            }

            // The return value is unused; results reach the activity only through the handler
            // message.
            return null;
        }
    }

}
