/*
 * Requests that a verification code be sent to a phone number. It uses HTTP GET with the module,
 * action, phone number and code type appended to api_http_url, then maps the JSON "Result" to a
 * Message code. The model string decides the receiver: "regist" for ActivityRegister,
 * "forgetPassword" for ForgetPasswordActivity, "verficationLogin" for ActivityLogin. The context
 * must be the matching activity.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityLogin;
import com.ralveren.taxi.passenger.activity.ActivityRegister;
import com.ralveren.taxi.passenger.activity.ForgetPasswordActivity;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码任务类
 * @see com.ralveren.taxi.passenger.activity.ActivityLogin
 * @see com.ralveren.taxi.passenger.activity.ForgetPasswordActivity
 * @see com.ralveren.taxi.passenger.activity.ActivityRegister
 */
public class SendAuthCodeTask implements Runnable, Constant {

    Context mContext;
    MyApp myApp;
    Activity activity;
    private String phoneNum;
    /**
     * Compared by exact string in run(): other values mean no message is sent, and null throws
     * there.
     */
    private String model;
    /**
     * This value is sent as the "type" query parameter.
     */
    private int type;
    /**
     * 发送验证码任务类构造器
     * @param context
     * @param phoneNum 发送验证码的手机号码
     * @param model 发送验证码的来源   regist/forgetPassword/verficationLogin
     * @param type 验证码类型
     */
    public SendAuthCodeTask(Context context, String phoneNum, String model, int type) {
        this.mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        activity = (Activity) context;
        this.phoneNum = phoneNum;
        this.model = model;
        this.type = type;
        Log.d("TAXI_PASSENGER", "Thread SendAuthCodeTask started...");
    }

    @Override
    public void run() {
        if (!Thread.currentThread().isInterrupted()) {          
            HttpClient httpclient = new DefaultHttpClient();
            String url = mContext.getResources().getString(R.string.api_http_url);
            url += "&module=Public";
            url += "&action=SendAuthCode";
            url += "&PhoneNo=" + phoneNum;
            url += "&type=" + type;
            System.out.println("url:" + url);
            // No default code is set, so "what" stays 0 on exceptions, on unparsable JSON, or when
            // the reply has no "Result".
            Message msg = new Message();
            try {
                HttpGet request = new HttpGet(url);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpclient.execute(request, responseHandler);
                Log.d("TAXI_PASSENGER", "response text:" + response);
                response = response.trim();
                // Only a reply that is exactly "error" after trimming gives 10000; any other text
                // is parsed as JSON.
                if (response.equals("error")) {
                    msg.what = 10000;
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.has("Result")) {
                            String result = jsonObj.getString("Result");
                            // "SM0002" gives 10002. Every other code is mapped through
                            // SMresultEnum.getCodeIntByCode in Constant.
                            if (result.equals("SM0002")) {  // 成功
                                msg.what = 10002;
                            } else {
                                msg.what = Constant.SMresultEnum.getCodeIntByCode(result);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The message is sent here even after a failure, as long as model names one of the
            // three screens.
            if (model.equals("regist")) {
                ((ActivityRegister) activity).getHandler().sendMessage(msg);
            } else if (model.equals("forgetPassword")) {
                ((ForgetPasswordActivity) activity).getHandler().sendMessage(msg);
            } else if (model.equals("verficationLogin")) {
                ((ActivityLogin) activity).getHandler().sendMessage(msg);
            }
        }
    }
    
   
}
