/*
 * Keeps one XMPP chat connection open for the passenger app and turns incoming chat messages into
 * order events, stored chat messages and notifications. On creation it builds a connection from
 * resource settings on a background thread, logs in as the current passenger, sends presence and
 * registers a chat listener. Each message is parsed for order properties, acknowledged to the HTTP
 * API, then either broadcast or routed to HomeActivity; text and voice content is stored and
 * announced. TaxiConnectionListener schedules a new connect-and-login three seconds after any
 * close except a stream conflict, until onDestroy clears isReConnection. The static connection and
 * the fields msgId and saveMsgId are shared by the service, the listener and the acknowledgement
 * task.
 */
package com.ralveren.taxi.passenger.im;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.HomeActivity;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.LogUtil;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.MyUtil;
import com.ralveren.taxi.passenger.util.TaskDownloadVoice;
import com.ralveren.taxi.passenger.util.TaskGetChattingUserInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The service to build connection with openfire
 *
 */
public class ServiceIm extends Service implements Constant, Handler.Callback {

	/**
	 * Static so other code can reach the live connection; every connection() call replaces it with
	 * a new XMPPTCPConnection, so references taken earlier still point at the previous instance.
	 */
	public static XMPPConnection openFireConnection;
	private static final String LOGTAG = LogUtil.makeLogTag(ServiceIm.class);
	
	private MyApp myApp;
	private Handler handler;
	

	private String packageName; // application package name
	private ActivityManager activityManager; // activity manager

	private boolean isStop = false;
	/**
	 * Set true only after a login completes in loginOpenfire; set false when login throws and at
	 * the start of every reConnection.
	 */
	public boolean isLoginOpenfire = false; // whether login openfire
	/**
	 * Gates the timer in connectionClosed: onDestroy sets it false before disconnecting so its own
	 * close schedules nothing, and reConnection sets it back to true.
	 */
	public boolean isReConnection = true; // reconnection
	ChatManagerListener chatManagerListener;
	private ChatManager cm;
	/**
	 * msg_id of the latest incoming message; UpdateMsgReceiveTask reads this field to build its
	 * acknowledgement URL, so it is assigned before the task is executed.
	 */
	private String msgId;
	/**
	 * Id that myApp held before the current message overwrote it; comparing it with msgId lets a
	 * repeated message skip order handling.
	 */
	private String saveMsgId;
	
	private Thread reconnection;
	
	TaxiConnectionListener connectionListener = new TaxiConnectionListener();
	

	/**
	 * Codes for messages sent to the handler; handleMessage acts on OK only.
	 */
	private static class LoginInstantMessenger {
		public static final int OK = 221;
		public static final int ERROR = 222;
	}

	static {
		// Class.forName loads and statically initializes the class; if it is absent the service
		// still starts.
		try {
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (ClassNotFoundException ex) {
			// ignore
		}
	}
	

	@Override
	public void onCreate() {
		Log.i(LOGTAG, "----ServiceIm \ufffd\ufffd\ufffd\ufffd-----");
		myApp = (MyApp) getApplication();
		// The service is the Handler callback, and because onCreate runs on the main thread,
		// messages sent to this handler reach handleMessage there.
		handler = new Handler(this);
		
		// connection() only starts a thread, so onCreate returns without waiting for the network.
		connection();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("TAXI_PASSENGER", "-----------------ServiceIm  onStartCommand()");
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and so connects again.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			// disconnect from openfire
			isReConnection = false;
			if (connectionListener.reconnectTimer != null)
				connectionListener.reconnectTimer.cancel(); // a reconnect still pending from an earlier close
			// isReConnection is already false here, so the close this triggers goes to the
			// non-reconnecting branch of connectionClosed; any exception is only printed.
			openFireConnection.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}

		isStop = true;
		
		super.onDestroy();
	}

	/**
	 * Turns connection closes into delayed reconnect attempts; all other callbacks are empty, so
	 * Smack's own reconnection events cause no extra action.
	 */
	public class TaxiConnectionListener implements ConnectionListener {
		
		/**
		 * Holds only the most recently scheduled timer; onDestroy can cancel just that one.
		 */
		private Timer reconnectTimer;
	    /**
	     * Milliseconds between a close and the call to reConnection.
	     */
	    private int reconnectDelay =3000;
	    
		@Override
		public void connectionClosed() {
			Log.i("TaxiConnectionListener", "连接关闭");
			// A normal close reconnects only while the service has not been destroyed.
			if(isReConnection){
				reconnectTimer = new Timer();
				reconnectTimer.schedule(new timetask(), reconnectDelay);
			}else{
				Log.i("TaxiConnectionListener", "正常连接关闭");
			}
		    
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.i("TaxiConnectionListener", "连接关闭异常");
			// A stream conflict, which an XMPP server sends when another login with the same
			// address replaces this session, is the only error that does not reconnect, so this
			// service does not take the session back; other errors reconnect regardless of
			// isReConnection.
			boolean conflict = e.getMessage().equals("stream:error (conflict)");
			if(!conflict){
				reconnectTimer = new Timer();
				reconnectTimer.schedule(new timetask(), reconnectDelay);
			}
		}

		@Override
		public void reconnectingIn(int arg0) {
		}

		@Override
		public void reconnectionFailed(Exception arg0) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void authenticated(XMPPConnection arg0) {
		}

		@Override
		public void connected(XMPPConnection arg0) {
		}
		
		/**
		 * Runs on the Timer's thread; reConnection then starts a separate connection thread.
		 */
		class timetask extends TimerTask {
	        @Override
	        public void run() {
	              reConnection();
	        }
	    }
	}
	
	public void startReconnectionThread() {
	}
	

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	protected void loginInstantMessenger() {
		Log.i(LOGTAG, "---loginInstantMessenger()-------");
	}

	@Override
	public boolean handleMessage(Message message) {
		// Only LoginInstantMessenger.OK is handled; returning false lets the Handler's own
		// handleMessage run as well.
		switch (message.what) {
		case LoginInstantMessenger.OK:
			System.out.println("----- LoginInstantMessenger.OK ----------");
			setReceiveMessageListener();
			break;
		}
		return false;
	}
	
	private String getRunningActivityName() {
		String contextString = toString();
		Log.e("contextString", "contextString ===" + contextString);
		// Takes the text between the last '.' and the first '@' of Object.toString(), e.g.
		// "com.ralveren.taxi.passenger.im.ServiceIm@1a2b" gives "ServiceIm".
		return contextString.substring(contextString.lastIndexOf(".") + 1, contextString.indexOf("@"));
	}
	
	/**
	 * Every call builds a new configuration and connection, replacing the static field, and
	 * attaches connectionListener before connecting so closes of the new connection reach the
	 * reconnect logic.
	 */
	public void connection() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				
				// Host and port come from string resources; the port text must be a decimal
				// integer.
				ConnectionConfiguration connConfigOpen = new ConnectionConfiguration(
							myApp.getResources().getString(R.string.openfire_url),
							Integer.parseInt(myApp.getResources().getString(R.string.openfire_port)));
				connConfigOpen.setReconnectionAllowed(true);
				// With security mode required, connecting fails unless the server offers TLS.
				connConfigOpen.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
				connConfigOpen.setDebuggerEnabled(true);
				// Registers SASL PLAIN with priority 0 for the whole process, not just this
				// connection.
				SASLAuthentication.supportSASLMechanism("PLAIN", 0);
				
				
				openFireConnection = new XMPPTCPConnection(connConfigOpen);
				openFireConnection.addConnectionListener(connectionListener);
				try {
					// A freshly built connection is normally not connected, so the first branch is
					// the usual path; both branches log in.
					if(!openFireConnection.isConnected()){
						openFireConnection.connect();
						loginOpenfire();
					}else{
						loginOpenfire();
					}
					
					// Reached whenever connect did not throw, because loginOpenfire catches its
					// own failures.
					log("XMPP openFireConnection successfully");
				
				} catch (XMPPException e) {
					log("XMPP openFireConnection failed11");
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Logs in only when myApp reports a logged-in passenger with non-null phone and password;
	 * otherwise nothing changes. On success it sends presence, creates the ChatManager and
	 * registers the chat listener, in that order.
	 */
	public void loginOpenfire(){
		
		try {
			log("myApp.isLogin(): "+ myApp.isLogin());
			if (myApp.isLogin()) {
				String username = myApp.getCurPassenger().getPhoneNum();
				String password = myApp.getCurPassenger().getPassword();
				log("开始连接openfire Logged in as " + username+ "p");
				if(username != null && password != null)
				{
					username = username + "p"; // passenger accounts on openfire carry the 'p' suffix
					openFireConnection.login(username, password);
					openFireConnection.addConnectionListener(connectionListener);
					// Available presence tells the server this session can receive chat messages.
					Presence presence = new Presence(Presence.Type.available);
					openFireConnection.sendPacket(presence);
					// cm must be assigned before setChatListener, which calls addChatListener on
					// it.
					cm = ChatManager.getInstanceFor(openFireConnection);
					log("Logged in as " + openFireConnection.getUser());
					isLoginOpenfire = true;
					
					setChatListener();
				
				}
				
			}
		}catch (XMPPException e1) {
			// A failed login leaves the connection open but unauthenticated; only a later close
			// triggers another attempt.
			isLoginOpenfire = false;
			e1.printStackTrace();
		}catch (Exception e) {
			isLoginOpenfire = false;			

			e.printStackTrace();
		}
	}
	
	private void log(String msg)
	{
		// Tags with the runtime class's simple name and logs at error level.
		Log.e(getClass().getSimpleName(), msg);
	}
	

	public void reConnection() {
		// Called from the reconnect timer; re-enables isReConnection so later closes also
		// reconnect, and clears the login flag until the new login completes.
		isReConnection = true;
		isLoginOpenfire = false;
		try {
			connection();
		} catch (Exception e) {
			reConnection();
		}
	}
	
	protected void setReceiveMessageListener() {
	}

	/**
	 * send broadcast to start the broadcast receiver in the chat activity
	 */
	public void sendNewMessageBroadcast() {
		// Broadcast for the open conversation screen, sent after a message for the current chat
		// partner is added to myApp.listMsg.
		Intent i = new Intent("com.ralveren.taxi.passenger.action.receiver_new_message");
		sendBroadcast(i);
	}
	
	/**
	 * send broadcast to update chat list
	 */
	public void sendBroadcast2updateChatList() {
		// Broadcast asking the chat list to refresh after a message from someone other than the
		// current partner is saved.
		Intent i = new Intent("com.ralveren.taxi.passenger.action.update_chat_list");
		sendBroadcast(i);
	}
	
	private void setOutgoingDrawable() {
	}
	
	/**
	 * 聊天消息监听器
	 */
	public void setChatListener(){
			 // Fires for every chat, created locally or by a remote sender, and gives each one a
			 // message listener that does all incoming-message handling.
			 cm.addChatListener(new ChatManagerListener() {
			      @Override
			      public void chatCreated(final Chat chat, final boolean createdLocally) {
			          chat.addMessageListener(new MessageListener() {
			        	  @Override
			        	  public void processMessage(final Chat chat1, final org.jivesoftware.smack.packet.Message message) {
			        			String openfireName = getResources().getString(R.string.openfire_name);
								// Senders whose address is the server name, or whose part before
								// '@' is not 12 characters, are rewritten as the system chat
								// account, e.g. "12345678901p@host/x" keeps its sender, while
								// "admin@host" becomes the system phone plus "p@" plus the server
								// name plus "/Smack".
								if(message.getFrom().equals(openfireName)||message.getFrom().substring(0, message.getFrom().indexOf("@")).length() != 12){
									message.setFrom(myApp.getSystemChatInfoPhone()+"p@"+openfireName+"/Smack");
								}
			        			  
			        			
			        			Time time = new Time();
			                    time.setToNow();
			                    System.out.println("------------文本信息--------------");
		            			System.out.println("message.getFrom():"+message.getFrom());
		            			System.out.println("message.getBody():"+message.getBody());
		            			// The first 11 characters are the phone number and the 12th is the
		            			// user-type letter, e.g. "12345678901p@..." gives "12345678901"
		            			// and "p".
		            			String strFrom = message.getFrom().substring(0, 11);
		            			String userType = MyUtil.getUserType(message.getFrom().substring(11, 12));
		            			// 0 means no matching contact is stored locally.
		            			int userId = getUserIdFromLocal(strFrom, userType);
		            			  {
		            				  // Each extension is serialized and parsed, but map is
		            				  // replaced on each pass, so only the last extension's
		            				  // properties are used; with no extensions map stays empty.
		            				  Collection<PacketExtension>  collection = message.getExtensions();
		            				  Iterator<PacketExtension> iterator = collection.iterator();
		            				  XmlStringBuilder xml=null;
		            				  Map map = new HashMap();
			            				while(iterator.hasNext()){
			            				PacketExtension packetExtension = iterator.next();
			            				xml = (XmlStringBuilder) packetExtension.toXML();
			            				map = parse(xml.toString());
			            				}
			            				
		            				// Keys come from the name/value pairs returned by parse; a
		            				// missing key yields null.
		            				Object acceptOrderValue = map.get("accept_order");
		            				Log.e("acceptOrderValue", "acceptOrderValue =="+acceptOrderValue);
		            				Object cancelOrderValue = map.get("driver_cancel_order");
		            				Object confirmOrderValue = map.get("driver_confirm_get_on");
		            				Object waitingOrderValue = map.get("driver_go_to_get_passenger");
		            				Log.e("waitingOrderValue", "waitingOrderValue =="+waitingOrderValue);
		            				Object payOrderValue = map.get("pay_order");
		            			    Object msgIdValue = map.get("msg_id");
		            			   
		            			    Log.e("当前msgIdValue", "msgIdValue  ======= "+msgIdValue);
		            			    
		            			    // The previous id is read before setMsgID overwrites it with
		            			    // this message's id.
		            			    saveMsgId = myApp.getMsgID();
		            			    Log.e("上一次saveMsgId", "saveMsgId  ======= "+saveMsgId);
		            				msgId = msgIdValue == null ? null : msgIdValue.toString();
		            				if(msgIdValue!=null)
		            				{
		            					myApp.setMsgID(msgIdValue.toString());
		            					
		            				}
								
		            				
		            				// Acknowledges every incoming message to the server, including
		            				// repeats that skip order handling below.
		            				new UpdateMsgReceiveTask().execute();
		            				
		            				// Order handling runs when no earlier id is stored, this
		            				// message has no id, or the ids differ; e.g. stored "42" and
		            				// incoming "42" skips it, stored "42" and incoming "43" runs
		            				// it. The text and voice handling further down is not gated by
		            				// this check.
		            				if(TextUtils.isEmpty(saveMsgId)||msgId==null||!msgId.equals(saveMsgId))
		            				{
		            				// Only the first present key in the order accept, cancel, pay,
		            				// go-to-get, confirm is acted on; the unknown-sender lookup
		            				// runs only when none is present.
		            				if(acceptOrderValue != null){ 
		            					if(myApp.getSoundOnOff()){
			            					log("播报司机抢单了");
			            					myApp.playDingDongMusic();
			            					myApp.playDingDong();
			            					
			            				}
		            					
		            					// In the background the value is stored on myApp and
		            					// HomeActivity is started; FLAG_ACTIVITY_NEW_TASK is
		            					// needed to start an activity from a non-activity context.
		            					// In the foreground the value goes out as a broadcast
		            					// extra named response_for_new_order.
		            					if(myApp.isBackground()){
		            						myApp.setReceiveDriverResponse(acceptOrderValue.toString());
		            						Intent dialogIntent = new Intent(MyApp.getAppContext(), HomeActivity.class);
		            						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            						MyApp.getAppContext().startActivity(dialogIntent);
		            						
		            				}else{
		            					Intent i = new Intent("reveive_driver_resopnse_success");
		            					i.putExtra("response_for_new_order", acceptOrderValue.toString()); 
		            					myApp.sendBroadcast(i);
		            				}
		            					
		            				}else if(cancelOrderValue != null){
		            					if(myApp.isBackground()){
		            						myApp.setDriverCancel(cancelOrderValue.toString());
		            						Intent dialogIntent = new Intent(MyApp.getAppContext(), HomeActivity.class);
		            						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            						MyApp.getAppContext().startActivity(dialogIntent);
		            						
		            				}else{
		            					Intent i = new Intent("receive_driver_cancel_order");
		            					i.putExtra("response_for_new_order", cancelOrderValue.toString());
		            					myApp.sendBroadcast(i);
		            				} 
		            				}else if(payOrderValue != null){
		            					if(myApp.isBackground()){
		            						myApp.setPayOrder(payOrderValue.toString());
		            						Intent dialogIntent = new Intent(MyApp.getAppContext(), HomeActivity.class);
		            						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            						MyApp.getAppContext().startActivity(dialogIntent);
		            						
		            				}else{
		            					Intent i = new Intent("receive_car_price");
		            					i.putExtra("response_for_new_order", payOrderValue.toString());
		            					myApp.sendBroadcast(i);
		            				} 
		            				}else if(waitingOrderValue != null){
		            					if(myApp.isBackground()){
		            						// The only branch that also posts a notification
		            						// before bringing HomeActivity forward.
		            						myApp.sendNotification("司机已来接您", "司机已来接您", HomeActivity.class.getName(), this.getClass().getSimpleName(), 3);
		            						myApp.setWaitingOrder(waitingOrderValue.toString());
		            						
		            						Intent dialogIntent = new Intent(MyApp.getAppContext(), HomeActivity.class);
		            						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            						MyApp.getAppContext().startActivity(dialogIntent);
		            				}else{
		            					Intent i = new Intent("driver_go_to_get_passenger");
		            					i.putExtra("response_for_new_order", waitingOrderValue.toString());
		            					myApp.sendBroadcast(i);
		            				} 
		            				}else if(confirmOrderValue != null){
		            					if(myApp.isBackground()){
		            						myApp.setConfirmOrder(confirmOrderValue.toString());
		            						Intent dialogIntent = new Intent(MyApp.getAppContext(), HomeActivity.class);
		            						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            						MyApp.getAppContext().startActivity(dialogIntent);
		            						
		            				}else{
		            					Log.e("执行", "执行");
		            					Intent i = new Intent("receive_driver_confirm_get_on");
		            					i.putExtra("response_for_new_order", confirmOrderValue.toString());
		            					myApp.sendBroadcast(i);
		            				} 
		            				}else if(userId == 0){
				            			       // 如果对方是系统聊天，不访问服务器获取用户信息
		            							if(message.getFrom().equals(myApp.getSystemChatInfoPhone()+"p@"+openfireName+"/Smack")){
		            								// The system account is not looked up on the server;
		            								// a contact row for it is written to the local
		            								// contact_user table instead.
		            								SQLiteDatabase dbDatabase = null;
		            								DatabaseHelper helper = null;
		            								try {
		            									helper = new DatabaseHelper(ServiceIm.this, "wanxie_database" ,1 );
		            									dbDatabase = helper.getReadableDatabase();
		            									ContentValues values = new ContentValues();
		            									values.put(TABLE_USER_COL.USER_ID,myApp.getSystemChatInfoId());
		            									values.put(TABLE_USER_COL.NICKNAME, "\ufffd\ufffd\u0476\ufffd\u0377\ufffd");
		            									values.put(TABLE_USER_COL.USER_GENDER, "1");
		            									values.put(TABLE_USER_COL.USER_TYPE, "1");
		            									values.put(TABLE_USER_COL.USER_PHONE_NUM, myApp.getSystemChatInfoPhone());
		            									values.put(TABLE_USER_COL.USER_IMAGE_TYPE,"jpg");
		            									dbDatabase.insert("contact_user", null, values);

		            								} catch (Exception e) {
		            									e.printStackTrace();
		            								} finally {
		            									if (dbDatabase != null)	dbDatabase.close();
		            									if (helper != null) helper.close();
		            								}

		            							} else {
		            								// Any other unknown sender's profile is fetched on a
		            								// separate thread, so this message still uses userId
		            								// 0.
		            								new Thread(new TaskGetChattingUserInfo(ServiceIm.this, strFrom, userType)).start();
		            							}
		            						  
				            		  
		            			  }
		            			  
		            				
		            			  // Bodies beginning with "--*" go to TaskDownloadVoice with the
		            			  // receive time and sender; all other bodies are treated as text.
		            			  if(message.getBody().startsWith("--*"))
		            				{
		            					new Thread(new TaskDownloadVoice(ServiceIm.this,time,message,strFrom,userType,userId)).start();
		            				}
		            				else
		            				{
		            					// The sender matches the open conversation when its
		            					// address contains userNameCurrentTalkingTo; then the
		            					// message is added to the in-memory list as incoming,
		            					// saved with status "2" and the chat screen is notified.
		            					if (null != myApp.userNameCurrentTalkingTo
		            							&& !myApp.userNameCurrentTalkingTo.equals("")
		            									&& message.getFrom().contains(myApp.userNameCurrentTalkingTo))
		            								{
		            									myApp.listMsg.add(new Msg(0, strFrom, message.getBody(),
		            											TimeRender.getDate(time), "IN", false, false, time.toMillis(false)+""));
		            									
		            									myApp.saveMessage("1", strFrom, userType, "1", message.getBody(),
		            											"2", time.toMillis(false));
		            									sendNewMessageBroadcast();
		            									myApp.NotificationAlert();
		            								} else {
		            									// Messages from anyone else are saved with status
		            									// "1" and announced by a sound alert if
		            									// ActivityFormClient is current, or by a
		            									// notification otherwise.
		            									myApp.saveMessage("1", strFrom, userType, "1", message.getBody(),
		            											"1", time.toMillis(false));
		            									sendBroadcast2updateChatList();
		            									if(myApp.currentActivity.equals(ActivityFormClient.class.getName()))
		            									{
		            										myApp.NotificationAlert();
		            									}
		            									else
		            									{
		            										
		            										myApp.sendNotification(getResources().getString(R.string.app_name)+"", message.getBody(), ActivityFormClient.class.getName(), ServiceIm.class.getName(), 1);
		            									
		            									}
		            									
		            								}
		            				}
		            			}
		            			  }
			          }
			      });
			  }
		});
		
	
	}
	
	
	/**
	 * 解析文本信息的标签
	 * @param inputStr
	 * @return map of property name to value
	 */
	public Map parse(String inputStr)
	{
		log("parse=="+inputStr);
		// Returns a map of every property element's name text to its value text, e.g. a property
		// with name msg_id and value 42 gives {msg_id=42}; a repeated name keeps the last value,
		// and any failure returns the entries gathered so far.
		Map map = new HashMap();
		try {					
			
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try {
				// Rejects documents containing a DOCTYPE declaration, so message content cannot
				// declare entities or refer to a DTD; parsers without this feature proceed without
				// the setting.
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the parser does not support this feature
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			InputStream in_nocode = new ByteArrayInputStream(inputStr.getBytes());
			
			Document doc = dBuilder.parse(in_nocode);
			
			doc.getDocumentElement().normalize();
			System.out.println("Root element :"
					+ doc.getDocumentElement().getNodeName());

			NodeList nList = doc.getElementsByTagName("property");
			
			for (int temp = 0; temp < nList.getLength(); temp++) {
				
				Node nNode = nList.item(temp);
				
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					
					Element eElement = (Element) nNode;
					
					// A property lacking a name or value child makes item(0) null, and the
					// resulting exception ends the loop through the outer catch.
					String name = eElement.getElementsByTagName("name").item(0).getTextContent();
					String value = eElement.getElementsByTagName("value").item(0).getTextContent();
					
					System.out.println("name : " + name );
					System.out.println("value : " + value);
					
					map.put(name, value);
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	
	/**
	 * 获取用户id，通过用户信息数据库
	 * @param strFrom
	 * @param userType
	 */
	private int getUserIdFromLocal(String strFrom, String userType) {
		// Returns 0 when no row matches or the query fails; with several matching rows the last
		// one read wins.
		int userId = 0;
		SQLiteDatabase dbDatabase = null;
		DatabaseHelper helper = null;
		Cursor cursor = null;
		try {
			// A helper and database are opened and closed on each call, i.e. once per incoming
			// message.
			helper = new DatabaseHelper(this, "wanxie_database" ,1 );
			dbDatabase = helper.getReadableDatabase();
			cursor = dbDatabase.query("contact_user", 
					new String[]{TABLE_USER_COL.USER_ID}, 
					TABLE_USER_COL.USER_PHONE_NUM+"=? and " +TABLE_USER_COL.USER_TYPE +" = ?",
					new String[]{strFrom,userType}, null, null, null);
			while (cursor.moveToNext()) {
				userId = cursor.getInt(cursor.getColumnIndex(TABLE_USER_COL.USER_ID));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			if (dbDatabase != null) dbDatabase.close();
			if (helper != null) helper.close();
		}
		return userId;
	}
	
	/**
	 * @return whether the application is in the foreground
	 */
	public boolean isAppOnForeground() {
		// True only when the process named packageName has foreground importance; a null process
		// list counts as background.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
/**
 * Reports a message as received with a GET to updateMsgReceiveSuccess.jsp on the configured API
 * host, passing the service's msgId field as read when doInBackground runs; the result is always
 * null.
 */
private class UpdateMsgReceiveTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... arg0) {
	
			HttpClient httpclient = new DefaultHttpClient();
			String url = myApp.getBaseContext().getResources().getString(R.string.api_http_url);
			url += "/service/updateMsgReceiveSuccess.jsp?msgId="+msgId;
			Log.e("url", "url =="+url);
			HttpGet request = new HttpGet(url);
			
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws for status codes of 300 and above, and that
				// exception is only printed, so a failed acknowledgement is never retried.
				String response = httpclient.execute(request, responseHandler);
				response = response.trim();
				JSONObject json = new JSONObject(response);
				if(response.equals("forbidden")){
				} else	if(response.equals("login_error")){

				} else if(response.equals("error")){
					
				} else {
					
				} 
			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	 
	}
}
