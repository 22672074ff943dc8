/*
 * Shows the details of a Version passed in the intent under "version" and, when the user confirms,
 * downloads its file on a background thread into the external storage root. The worker thread and
 * the UI thread share fileSize, downLoadFileSize and cancelDownload. The worker reports each stage
 * only through sendMsg, which posts to the handler created in onCreate, so handleMessage and
 * refreshProgress run on the main thread. The flow is: onCreate, findViews (reads the version),
 * setListeners, a tap on updateLayout, startDownloadNewEdition, downloadFile, then handleMessage,
 * which finally hands off to myApp.startInstall.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.Version;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NewVersionActivity extends Activity implements Constant, Handler.Callback{

	private ProgressBar downloadProgressBar;
	private MyApp myApp;
	private Handler handler;
	private TextView versionText, sizeText, updateMsgText, percentText;
	private LinearLayout notUpdateLayout, updateLayout, btnLayout, downloadingLayout;
	private Version version;
	
	private Button cancelBtn; //取消下载
	/**
	 * Set from the response's Content-Length in downloadFile and used as the divisor for the
	 * percentage in handleMessage; the download only proceeds when this is above zero.
	 */
	private int fileSize; //文件总大小
	/**
	 * Reset to 0 just before the read loop and increased by each chunk written, so it counts bytes
	 * actually saved to the file.
	 */
	private int downLoadFileSize;  //下载的文件大小
	/**
	 * Set by the cancel button on the UI thread and checked by the download loop before every
	 * read; once it is seen, the partial file is deleted and no done message is sent.
	 */
	private boolean cancelDownload = false;  //是否取消下载
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_version);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}
	
	private void findViews() {
		versionText = (TextView) findViewById(R.id.versionText);
		sizeText = (TextView) findViewById(R.id.sizeText);
		updateMsgText = (TextView) findViewById(R.id.updateMsgText);
		
		notUpdateLayout = (LinearLayout) findViewById(R.id.notUpdateLayout);
		updateLayout = (LinearLayout) findViewById(R.id.updateLayout);
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		downloadingLayout = (LinearLayout) findViewById(R.id.downloadingLayout);
		
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		downloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
		percentText = (TextView) findViewById(R.id.percentText);
		
		// When the extra is missing, the three text views keep whatever the layout gives them.
		version = (Version) getIntent().getSerializableExtra("version");
		
		if(version != null){
			versionText.setText(version.getVersionNo());
			updateMsgText.setText(version.getIntroductions());
			sizeText.setText(version.getFileSize());
		}
	}
	
	private void setListeners(){
		notUpdateLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//暂不更新
				finish();
			}
		});
		updateLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//开始下载
				btnLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				startDownloadNewEdition();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is set before finish() so that the loop still running on the worker
				// thread stops at its next check and removes the partial file.
				cancelDownload = true;
				finish();
			}
		});
	}
	
	
	/**
	 * Message codes carried in Message.what; their values only need to be distinct so that
	 * handleMessage can tell them apart.
	 */
	private static final int READY_TO_DOWNLOAD = 1230;  //准备下载
	private static final int DOWNLOADING = 1231;  //正在下载
	private static final int DOWLOAD_DONE = 1232;  //下载完毕
	private static final int DOWNLOAD_ERROR = -1231;  //文件错误，下载失败
	private static final int TIME_OUT = -1232;  //连接地址或读取数据超时
	
	/**
	 * 给handler 发消息
	 * @param flag
	 */
	private void sendMsg(int flag){
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	protected void startDownloadNewEdition() {
		
		// With no download address nothing starts, and the progress area shown by the click stays
		// on screen.
		if(version.getDownloadHttp() != null){
			// Network and file I/O run here, off the main thread; results come back only through
			// sendMsg.
			new Thread(new Runnable(){
				public void run() {
					
					String url = version.getDownloadHttp();
					Log.e("url","  url  ===  " + url);
					System.out.println("111111" + url);
					
					downloadFile(url);
				}
			}).start();
		}
	}
	
	private String filename;
	
	
	/**
	 * 下载文件到外部存储根目录
	 * @param url 下载地址
	 */
    public void downloadFile(String url) {  
        InputStream is = null;
        FileOutputStream fos = null;
        try {
        	// 从下载的地址读取出文件名称
            filename = url.substring(url.lastIndexOf("/") + 1);
            System.out.println("filename:" + filename);
            URL myURL = new URL(url);  
            URLConnection conn = myURL.openConnection();  
            conn.connect();  
            is = conn.getInputStream();  
            // URLConnection reports -1 when the length is unknown, which takes the error branch
            // below, as does a length of 0.
            this.fileSize = conn.getContentLength();//根据响应获取文件大小 
            Log.i("value", "length = " + fileSize);
            if (this.fileSize <= 0){  //获得文件大小
        		Log.d("TAXI_PASSENGER", "");
                sendMsg(DOWNLOAD_ERROR); 
            }else{
	            if (is == null) {  //获得输入流
	    			Log.d("TAXI_PASSENGER", "stream is null");
	                sendMsg(DOWNLOAD_ERROR);
	            }else{
	            	String baseDir = Environment.getExternalStorageDirectory()  
							.getAbsolutePath(); 
	            	
	            	// The full path is stored in myApp before writing begins, so the install step
	            	// later reads the same location.
	            	filename = baseDir + File.separator + filename;
	            	System.out.println("111file name:" + filename);
	            	myApp.setLocalhostFilePath(filename);  //本地文件路径
	                File file = new File(filename);
	                	
		            fos = new FileOutputStream(file);  
		            byte[] buf = new byte[1024];
		            downLoadFileSize = 0;
		            // Each pass reads up to 1024 bytes, writes them and posts DOWNLOADING; a
		            // 2048-byte file therefore gives two progress messages and then hits -1.
		            sendMsg(READY_TO_DOWNLOAD);
		            while (true) {  
		                if(cancelDownload){System.out.println("");file.delete();break;}
		                int numread = is.read(buf);  
		                if (numread == -1)  {  
		                    break;  
		                }  
		                fos.write(buf, 0, numread);
		                downLoadFileSize += numread;
		                sendMsg(DOWNLOADING);
		            }  
		            fos.close();
		            // DOWLOAD_DONE is posted only when the loop ended at end of stream rather than
		            // on cancellation.
		            if(!cancelDownload){
		            	sendMsg(DOWLOAD_DONE);
		            }
		            //关闭文件输入流
		            is.close();  
	            }
            }
        } catch (IOException e) {
        	sendMsg(DOWNLOAD_ERROR);
            e.printStackTrace();  
        } finally {
            //出错时也关闭文件输出流和输入流
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }  
        return;  
    }  
	

	public boolean handleMessage(Message msg) {
		
		switch(msg.what){
			case READY_TO_DOWNLOAD:
				myApp.displayToast("开始下载！");
				break;
			case DOWNLOADING:
				// The product is taken as a long so large files don't overflow: 15,000,000 of
				// 30,000,000 bytes gives 1,500,000,000 / 30,000,000 = 50.
				int result = (int) (downLoadFileSize*100L/fileSize);
				System.out.println(result);
				refreshProgress(result);
				break;
			case DOWLOAD_DONE:
				refreshProgress(100);
				// After reaching 100%, myApp checks the saved file and either starts the install
				// or shows a failure dialog.
				if(myApp.isNewEditionDownloadedSuc()){
					myApp.startInstall();
				}else{
					myApp.displayAlertDialog("下载失败！");
				}
				break;
			case DOWNLOAD_ERROR:
				//文件错误，下载失败
				myApp.displayAlertDialog("文件错误，下载失败！");
				break;
		}
		return false;
	}
	
	//刷新进度
	public void refreshProgress(int progress){
		downloadProgressBar.setProgress(progress);
		percentText.setText(progress+"%");
	}

	//格式化文件大小，如果大于1M就换算成M，小于1M就换算成K
	public String formatDataSize(int size) {   
		 String ret = "";   
		 if (size < (1 * 1024 * 1024)) { 
			 ret = String.format("%dK", size/1024);   
		 } else {   
			 ret = String.format("%.1fM", (double)size / (1024 * 1024));   
		 }   
		 return ret;   
	 }
	
}
