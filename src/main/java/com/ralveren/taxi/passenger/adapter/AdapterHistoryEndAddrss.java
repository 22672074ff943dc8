/*
 * Feeds a list view from a caller-supplied list of AddressInfo, one row per entry showing only the
 * address name, while the city line of the shared suggestion row is blanked. The list is kept by
 * reference and never copied, so after the caller changes it they must call notifyDataSetChanged.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.AddressInfo;
import com.ralveren.taxi.passenger.util.Constant;

import java.util.List;

/**
 * 历史目的地列表: one saved address name per row.
 */
public class AdapterHistoryEndAddrss extends BaseAdapter implements Constant {

	private LayoutInflater layout;
	private List<AddressInfo> list;

	public AdapterHistoryEndAddrss(Context context, List<AddressInfo> list) {
		this.layout = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as is, and both texts are rewritten on every call so a
		// reused row never shows another entry's name or a leftover city.
		if (convertView == null) {
			convertView = layout.inflate(R.layout.suggestion_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.addressName)).setText(list.get(position).getName());
		((TextView) convertView.findViewById(R.id.cityName)).setText("");
		return convertView;
	}
}
