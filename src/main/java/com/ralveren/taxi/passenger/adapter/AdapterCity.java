/*
 * Lists offline-map cities for DownloadCityActivity and drives each row's download control from
 * the offline map's update info. For each position getView looks up the MKOLUpdateElement for the
 * record's city ID. It then switches the row among a finished look, a status icon with ratio text
 * and progress bar, or a start control when no update info exists. Taps on the status area call
 * the activity's start or stop with that city ID, and the icon is swapped at once only when MyApp
 * reports a network.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.DownloadCityActivity;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterCity extends BaseAdapter implements
		Constant {
	private LayoutInflater layout;
	private List<MKOLSearchRecord> list;
	private Context context;
	private DownloadCityActivity activty;
	private MKOfflineMap mOffline;
	private MyApp myApp;

	/**
	 * 离线地图城市列表
	 * 
	 * @param context
	 * @param list
	 * @param mOffline
	 */
	public AdapterCity(Context context, List<MKOLSearchRecord> list,
			MKOfflineMap mOffline) {

		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// The cast throws ClassCastException unless the adapter is built from a
		// DownloadCityActivity, which supplies the current download city ID and the start and stop
		// calls.
		activty = (DownloadCityActivity) context;
		this.mOffline = mOffline;
		// The application object must be a MyApp; it supplies the network check used by the click
		// listeners.
		myApp = (MyApp) context.getApplicationContext();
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
		TextView finishText;
		LinearLayout statusLayout;
		public ImageView statusImage;
		TextView ratioText;
		ProgressBar downloadProgressBar;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.view_city, null);
			holder.cityNameText = (TextView) convertView
					.findViewById(R.id.cityNameText);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.sizeText);
			holder.finishText = (TextView) convertView
					.findViewById(R.id.finishText);
			holder.ratioText = (TextView) convertView
					.findViewById(R.id.ratioText);
			holder.statusImage = (ImageView) convertView
					.findViewById(R.id.statusImage);
			holder.statusLayout = (LinearLayout) convertView
					.findViewById(R.id.statusLayout);
			holder.downloadProgressBar = (ProgressBar) convertView
					.findViewById(R.id.downloadProgressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MKOLSearchRecord recode = list.get(position);
		holder.cityNameText.setText(recode.cityName);
		holder.sizeText.setText(formatDataSize(recode.size));
		MKOLUpdateElement mkolUpldate;
		/**
		 * 取该城市的离线下载信息
		 */
		int curDownloadCityId = activty.getCurDownloadCityId();
		// The first branch is taken only when the current download city ID is positive and equals
		// this record's ID, so either way the update info fetched is for recode.cityID.
		if (curDownloadCityId > 0 && curDownloadCityId == recode.cityID) {
			mkolUpldate = mOffline.getUpdateInfo(curDownloadCityId);
		} else {
			mkolUpldate = mOffline.getUpdateInfo(recode.cityID);
		}
		// Held in a final local so the anonymous listeners below can swap this row's icon when
		// tapped.
		final ImageView statusImage = holder.statusImage;
		// A null result means the offline map has no update record for this city; that case is
		// handled by the final else.
		if (mkolUpldate != null) {

			/**
			 * 已下载完成
			 */
			if (mkolUpldate.status == 4
					|| mkolUpldate.ratio == 100) {
				// Status 4 or a ratio of 100 counts as finished: only the finish text is shown,
				// and the control, ratio text and progress bar are hidden.
				holder.finishText.setVisibility(View.VISIBLE);
				holder.statusLayout.setVisibility(View.GONE);
				holder.ratioText.setVisibility(View.GONE);
				holder.downloadProgressBar.setVisibility(View.GONE);
			} else {
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.finishText.setVisibility(View.GONE);
				// The status value picks the icon and what a tap on statusLayout does: status 1
				// shows pause and a tap calls stop, while statuses 2 and 3 show down_play and a
				// tap calls start.
				if (mkolUpldate.status == 1) {
					holder.statusImage.setImageResource(R.drawable.pause);
					/**
					 * 暂停下载
					 */
					final int cityId = recode.cityID;
					holder.statusLayout.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							/**
							 * 有网络时切换图标
							 */
							if (myApp.isNetworkAvailable()) {
								// The icon is flipped only when a network is present, but stop is
								// called either way.
								statusImage
										.setImageResource(R.drawable.down_play);
							}
							activty.stop(cityId);
						}
					});

				} else if (mkolUpldate.status == 2) {
					holder.statusImage.setImageResource(R.drawable.down_play);
					/**
					 * 继续下载
					 */
					final int cityId = recode.cityID;
					holder.statusLayout.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							if (myApp.isNetworkAvailable()) {
								statusImage.setImageResource(R.drawable.pause);
							}

							activty.start(cityId);
						}
					});
				} else if (mkolUpldate.status == 3) {
					holder.statusImage.setImageResource(R.drawable.down_play);
					/**
					 * 点击开始下载
					 */
					final int cityId = recode.cityID;
					holder.statusLayout.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							if (myApp.isNetworkAvailable()) {
								statusImage.setImageResource(R.drawable.pause);
							}

							activty.start(cityId);

						}
					});
				} else if (mkolUpldate.status == 6
						|| mkolUpldate.status == 8
						|| mkolUpldate.status == 7) {
					// Statuses 6, 7 and 8, and any status not matched above, remove the city's
					// offline data from the map.
					mOffline.remove(recode.cityID);
				} else {
					mOffline.remove(recode.cityID);

				}
				// 设置进度条
				if (mkolUpldate.ratio > 0) {
					if (mkolUpldate.status == 1) {
						holder.ratioText.setText("正在下载 " + mkolUpldate.ratio
								+ "%");
						holder.ratioText.setTextColor(convertView
								.getResources().getColor(
										R.color.green_font_color));
					} else {
						holder.ratioText.setText("暂停下载  " + mkolUpldate.ratio
								+ "%");
						holder.ratioText.setTextColor(convertView
								.getResources().getColor(
										R.color.orange_font_color));
					}
					holder.ratioText.setVisibility(View.VISIBLE);
					holder.downloadProgressBar.setProgress(mkolUpldate.ratio);
					holder.downloadProgressBar.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// With no update info the row shows the next icon as a start control, and the ratio,
			// bar and finish text are hidden.
			holder.statusLayout.setVisibility(View.VISIBLE);
			holder.finishText.setVisibility(View.GONE);
			holder.ratioText.setVisibility(View.GONE);
			holder.downloadProgressBar.setVisibility(View.GONE);
			holder.statusImage.setImageResource(R.drawable.next);
			/**
			 * 没有下载信息,点击开始下载
			 */
			final int cityId = recode.cityID;
			holder.statusLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (myApp.isNetworkAvailable()) {
						statusImage.setImageResource(R.drawable.pause);
					}

					activty.start(cityId);
				}
			});
		}
		return convertView;
	}

	/**
	 * Sizes below 1024*1024 are shown in whole K using integer division, larger ones in M with one
	 * decimal: 512000 gives 500K and 3145728 gives 3.0M.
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
