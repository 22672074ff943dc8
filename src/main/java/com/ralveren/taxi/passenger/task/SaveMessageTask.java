/*
 * Saves a message between two phone numbers on the server by posting the sender, receiver and
 * content to saveMessage.faces through StreamUtil. It accepts any Context and reports nothing back
 * to the caller; the reply only goes to the log.
 */
package com.ralveren.taxi.passenger.task;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存消息任务类
 */
public class SaveMessageTask implements Runnable, Constant {
	
	Context mContext;
	String sendTel;
	String receiveTel;
	String content;
	
    /**
     * 保存消息任务类
     * @param context
     * @param sendTel 发送消息的手机号码
     * @param receiveTel 接受消息的手机号码
     * @param content 消息内容
     */
	public SaveMessageTask(Context context, String sendTel, String receiveTel, String content) {
		this.mContext = context;
		this.sendTel = sendTel;
		this.receiveTel = receiveTel;
		this.content = content;
		Log.d("TAXI_PASSENGER", "Thread SaveMessageTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/saveMessage.faces";
			
			Message msg = new Message();
			msg.what = 4003;
			// A HashMap does not keep insertion order, so the posted fields may appear in any
			// order.
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("sendTel", sendTel); // 发送消息的手机号码
			params.put("receiveTel", receiveTel); // 接收消息的手机号码
			params.put("content", content); // 发送的消息内容

			Log.d("TAXI_PASSENGER", "url:" + url);

			// The returned text is only logged, and no branch depends on it.
			String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
			Log.d("TAXI_PASSENGER", "response text:" + response);
		}
	}
}
