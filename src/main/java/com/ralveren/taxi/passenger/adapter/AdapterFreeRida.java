/*
 * List adapter for free-ride routes. Each row shows the route, the start time and price, and the
 * driver name, plus buttons to add the driver to favourites or remove it. Both buttons call back
 * into the FreeRide activity with the row's driver id, so the constructor casts the context to
 * FreeRide. The list is held by reference, so the caller changes it and then calls
 * notifyDataSetChanged.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.FreeRide;
import com.ralveren.taxi.passenger.entity.FreeRideData;
import com.ralveren.taxi.passenger.util.Constant;

import java.util.List;

/**
 * 顺风车线路: 起点终点, 出发时间, 价格, 司机, 收藏或取消收藏司机. context 须为 FreeRide
 */
public class AdapterFreeRida extends BaseAdapter implements Constant {
	private LayoutInflater layout;
	private List<FreeRideData> list;
	private Context context;
	private FreeRide activity;
	private ListView listView;

	public AdapterFreeRida(Context context, List<FreeRideData> list, ListView listView) {
		this.layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// Throws ClassCastException if the context is not a FreeRide.
		this.activity = (FreeRide) context;
		this.listView = listView;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * Caches the row's views in the row's tag, so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		TextView lineTxt;
		TextView timeTxt;
		TextView driverTxt;
		View storeBtn;
		View abolirBtn;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A new row is inflated only when there is no recycled view to reuse.
			convertView = layout.inflate(R.layout.free_ride_item, parent, false);
			holder.lineTxt = (TextView) convertView.findViewById(R.id.lineTxt);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.driverTxt = (TextView) convertView.findViewById(R.id.driverTxt);
			holder.storeBtn = convertView.findViewById(R.id.storeBtn);
			holder.abolirBtn = convertView.findViewById(R.id.abolirBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FreeRideData data = list.get(position);
		holder.lineTxt.setText(data.getStartAddr() + " → " + data.getEndAddr());
		// Time, three spaces, the currency string, then the price as given.
		holder.timeTxt.setText(data.getStartTime() + "   " + context.getString(R.string.currency) + data.getPrice());
		holder.driverTxt.setText(data.getDriverName());
		// Listeners are set again on every bind, so a recycled row acts on the driver of its
		// current item, not the item it showed before.
		holder.storeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.storeDrivers(data.getDriverId());
			}
		});
		holder.abolirBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.abolirDriverStore(data.getDriverId());
			}
		});
		return convertView;
	}
}
