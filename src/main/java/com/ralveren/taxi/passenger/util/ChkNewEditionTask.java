/*
 * Checks for a newer app version on a worker thread. It logs in through JTJClient and compares the
 * version name cut from the reply with the installed one. When they differ it asks for an update
 * address and stores it on MyApp. The context must be HomeActivity or HelpActivity, whose handler
 * then gets what 16 if the address contains "apk", 28 if the versions match, and 15 in every other
 * case. The constructor clears MyApp's remote file MD5 and records the installed version code and
 * name.
 */
package com.ralveren.taxi.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.activity.HomeActivity;
import com.ralveren.taxi.passenger.activity.HelpActivity;

/**
 * 检测是否有推送新版本(推送地址) 
 * @ClassName: ChkNewEditionTask
 */
public class ChkNewEditionTask implements Runnable,Constant {
	
	Context mContext;
	MyApp myApp;
	//当前版本号
	 int currentVersionNo;
	
	//当前版本名称
	 String currentVersionName;
	
	public ChkNewEditionTask(Context context) {

		mContext = context;
		// This cast throws unless the context is an Activity.
		myApp = (MyApp) ((Activity) mContext).getApplication();
		myApp.setRemoteFileMD5String(null);
		PackageManager pm;
		try {
			pm = myApp.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(myApp.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// If the package lookup fails, both fields keep their defaults, so login receives a
			// null version name.
			currentVersionNo = packageInfo.versionCode;
			currentVersionName=packageInfo.versionName;
			
			Log.d("TAXI_PASSENGER", "122232######currentVersionNo====" + currentVersionNo+"|"+
					"versionName==="+packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d("TAXI_PASSENGER", "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\u6c7e\ufffd\u0173\ufffd\ufffd?");
		}

		Log.d("TAXI_PASSENGER", "Thread ChkNewEditionTask started...");
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted())
			return;

		Message msg = new Message();
		msg.what = 15;
		try{
		Log.d("TAXI_PASSENGER", "---chkNewEditionTask----");
		JTJClient client = new JTJClient();
		
		String token = client.login(null, currentVersionName,
				myApp.getAccount()[1], myApp.getAccount()[2]);
			// Returning here still runs the finally block, so the handler receives what 15.
			if ((token == null)
					|| (token.indexOf(MakeCMD.getCMD(MakeCMD.LOGIN)) <= -1)) {
				return;
			}
			// 需要判断是否有新版本更新-------------------------
			
			String versionName = token.substring(
					token.indexOf("AA") + 5, token.length() - 2);
			
			
			// This local shadows the field and reads the installed version name again. If that
			// lookup fails it stays null, the comparison below is false, and the message becomes
			// 28.
			String currentVersionName = null;
			PackageManager manager;
			PackageInfo info = null;
			// 获取AndroidManifest.xml中的versionName
			try {
				manager = myApp.getPackageManager();
				info = manager.getPackageInfo(myApp.getPackageName(), PackageManager.GET_SIGNATURES);
				currentVersionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			System.out.println("currentVersionName:" + currentVersionName
					+ " " + "versionName:" + versionName);
			// versionName runs from five characters past the first "AA" to two before the end. For
			// example, a 20-character reply with "AA" at index 3 gives characters 8 through 17.
			if ((currentVersionName != null)&&(!currentVersionName.equals(versionName))) {
				// 获取新版本的地址
				String updateAddressMsg = client.getVersionUpdateAddress(null,
						currentVersionName+"", myApp.getAccount()[1],
						myApp.getAccount()[2]);
				if ((updateAddressMsg != null)
						&& (updateAddressMsg.indexOf(MakeCMD
								.getCMD(MakeCMD.REMOTE_UPDATE)) > -1)) {
					Log.d("TAXI_PASSENGER", "-------updateAddressMsg--------"
							+ updateAddressMsg);
					// This drops the first eleven characters and the last one. A reply shorter
					// than twelve characters throws, the outer catch absorbs it, and the message
					// stays 15.
					String updateAddress = updateAddressMsg.substring(
							11, updateAddressMsg.length() - 1);
					Log.d("TAXI_PASSENGER", "-------updateAddress--------" + updateAddress);
					// 更新地址存在app中
					myApp.setRemoteUpdateVersionAddress(updateAddress);
					// 判断是否需要更新---包含：apk
					if (updateAddress.indexOf("apk")>-1)
						msg.what = 16;
				}
			}else{//不需要更新
				msg.what = 28;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A ClassCastException from the HomeActivity cast sends the message to HelpActivity
			// instead. Any other context type throws out of run.
			try{
				((HomeActivity)mContext).getHandler().sendMessage(msg);
			}catch (ClassCastException ex){
				((HelpActivity)mContext).getHandler().sendMessage(msg);
			}
		}
	}
}
