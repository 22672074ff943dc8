package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.InputStream;

/**
 * Picks a picture with the camera or from the album and broadcasts the action of extra "ReceiverCode":
 * a camera shot travels as the "data" Bitmap extra, an album picture through myApp.setSelectAlbumPhotoBitmap.
 */
public class ActivityPictureChoice extends Activity implements View.OnClickListener {
	private static final int CAMERA = 1, ALBUM = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_choice);
		findViewById(R.id.cameraBtn).setOnClickListener(this);
		findViewById(R.id.albumBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.cameraBtn)
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
			else if (v.getId() == R.id.albumBtn)
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), ALBUM);
			else
				finish();
		} catch (android.content.ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null)
			return;
		Intent i = new Intent(getIntent().getStringExtra("ReceiverCode")).setPackage(getPackageName());
		if (requestCode == CAMERA) {
			i.putExtra("data", (Bitmap) data.getParcelableExtra("data"));
		} else {
			Bitmap bm = null;
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				bm = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			((MyApp) getApplication()).setSelectAlbumPhotoBitmap(bm);
		}
		sendBroadcast(i);
		finish();
	}
}
