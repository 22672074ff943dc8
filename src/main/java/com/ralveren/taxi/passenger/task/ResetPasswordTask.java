/*
 * Resets a passenger's password as part of the forgotten-password flow. It sends a query with the
 * phone number, new password and companyid to api_https_url through HttpsUtil, then turns the JSON
 * "Result" code into a Message for ForgetPasswordNextActivity's handler.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ForgetPasswordNextActivity;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码任务类(通过忘记密码流程)
 * @see com.ralveren.taxi.passenger.activity.ForgetPasswordNextActivity
 */
public class ResetPasswordTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	ForgetPasswordNextActivity activity;
	private String phoneNum;
	private String pwd;
	private String companyid;
    /**
     * 重置密码任务类
     * @param context
     * @param phoneNum 手机号码
     * @param pwd 密码
     */
	public ResetPasswordTask(Context context, String phoneNum, String pwd) {
		this.mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (ForgetPasswordNextActivity) context;
		this.phoneNum = phoneNum;
		this.pwd = pwd;
		// companyid is read once from resources when the task is built, not on each run.
		companyid = activity.getResources().getString(R.string.companyid);
		Log.d("TAXI_PASSENGER", "Thread ResetPasswordTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			String https = mContext.getResources().getString(
					R.string.api_https_url);
			String query = "__from=android";
			query += "&module=User";
			query += "&action=ResetPassword";
			query += "&PhoneNo=" + phoneNum;
			query += "&newpwd=" + pwd;
			query += "&companyid=" + companyid;
			
			// 日志中隐藏新密码
			System.out.println("query:" + query.replace("&newpwd=" + pwd, "&newpwd=***"));
			
			// indexOf is called on the reply directly, so a null return here would throw before
			// any message is sent.
			String response = HttpsUtil.sendHttpsReturnString(https, query);
			Message msg = new Message();
			msg.what = 10000;
			
			// This substring check comes first, so a reply containing "error" anywhere yields
			// 10000 even if it also carries a Result.
			if (response.indexOf("error") > -1) {
				msg.what = 10000;
			} else if( response.indexOf("Result")>-1){
				
				try {
					String result = new JSONObject(response).getString("Result");
					// "US0010" maps to 30010. Other codes containing "US0" are mapped through
					// USresultEnum, and anything else leaves 10000.
					if (!CommMethod.isEmpty(result)) {
						if(result.equals("US0010")){
							msg.what = 30010;	
						} else if(result.indexOf("US0")>-1){
							msg.what = Constant.USresultEnum.getCodeIntByCode(result);
						}
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			activity.getHandler().sendMessage(msg);
		}
	}

}
