/*
 * Lists offline-map search results for DownloadCityActivity, one row per MKOLSearchRecord showing
 * its name and formatted size. Rows for records with child cities show a down arrow. The others
 * start a download through the activity when the status icon is tapped.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.DownloadCityActivity;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

public class AdapterDownloadCity extends BaseAdapter implements
		Constant {
	private LayoutInflater layout;
	private List<MKOLSearchRecord> list;
	private Context context;
	private DownloadCityActivity activty;
	private MyApp myApp;
	private ListView listView;

	public AdapterDownloadCity(Context context,
			List<MKOLSearchRecord> list, ListView listView) {

		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// The context must be a DownloadCityActivity, because tapping a row without child cities
		// calls its start method.
		activty = (DownloadCityActivity) context;
		myApp = (MyApp) context.getApplicationContext();
		this.listView = listView;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		TextView cityNameText;
		TextView sizeText;
		public ImageView statusImage;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.view_download_city, null);
			holder.cityNameText = (TextView) convertView
					.findViewById(R.id.cityNameText);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.sizeText);
			holder.statusImage = (ImageView) convertView
					.findViewById(R.id.statusImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MKOLSearchRecord recode = list.get(position);
		holder.cityNameText.setText(recode.cityName);
		holder.sizeText.setText(formatDataSize(recode.size));
		ArrayList<MKOLSearchRecord> chileCitys = recode.childCities;
		// A record with child cities gets only the arrow_down icon, and a tap does nothing.
		// Records without child cities start their download when the icon is tapped.
		if (chileCitys != null && chileCitys.size() > 0) {
			holder.statusImage.setImageResource(R.drawable.arrow_down);
			// Clearing the listener is needed because rows are recycled: without it, a parent row
			// could keep the start listener left by a row without child cities.
			holder.statusImage.setOnClickListener(null);
		} else {
			// Copied into a final local so the listener captures this row's city ID at bind time.
			final int cityId = recode.cityID;
			holder.statusImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					activty.start(cityId);
				}
			});
		}
		return convertView;
	}

	/**
	 * Same scale as the city list: 1048575 bytes gives 1023K and 1048576 gives 1.0M.
	 */
	public String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}
}
