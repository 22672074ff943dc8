package com.ralveren.taxi.passenger.util;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.im.Msg;
import com.ralveren.taxi.passenger.im.TimeRender;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.jivesoftware.smack.packet.Message;

/**
 * A voice chat message: the body is "--*" and the voice file's path under api_http_url (or a full URL). Downloads
 * it to files/voice/ and stores it as a voice message (type "2") like ServiceIm does for text.
 */
public class TaskDownloadVoice implements Runnable {
	private final Context context;
	private final Time time;
	private final Message message;
	private final String fromPhone, userType;
	private final int userId;

	public TaskDownloadVoice(Context context, Time time, Message message, String fromPhone, String userType,
			int userId) {
		this.context = context;
		this.time = time;
		this.message = message;
		this.fromPhone = fromPhone;
		this.userType = userType;
		this.userId = userId;
	}

	@Override
	public void run() {
		MyApp myApp = (MyApp) context.getApplicationContext();
		String path = message.getBody().substring(3);
		File dir = new File(context.getFilesDir(), "voice");
		File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(StreamUtil.read(new URL(path.startsWith("http") ? path
					: context.getString(R.string.api_http_url) + path).openStream()));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		long millis = time.toMillis(false);
		String talking = myApp.userNameCurrentTalkingTo;
		boolean open = talking != null && !talking.equals("") && message.getFrom().contains(talking);
		if (open)
			myApp.listMsg.add(new Msg(userId, fromPhone, file.getPath(), TimeRender.getDate(time), "IN", true, false,
					millis + ""));
		myApp.saveMessage("2", fromPhone, userType, "1", file.getPath(), open ? "2" : "1", millis);
		context.sendBroadcast(new Intent(open ? "com.ralveren.taxi.passenger.action.receiver_new_message"
				: "com.ralveren.taxi.passenger.action.update_chat_list"));
		myApp.NotificationAlert();
	}
}
