/*
 * Shows Baidu map search suggestions in a list, one row each, with the suggestion's key as the
 * address line and its city and district joined as the second line. Rows are recycled through a
 * ViewHolder kept in the view tag. getItem returns null and every item id is 0, so callers go by
 * position.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.EditAddressActivity;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterSuggestionAddress extends BaseAdapter implements Constant {

	private LayoutInflater layout;
	private EditAddressActivity activty;
	private List<SuggestionResult.SuggestionInfo> list;
	private Context context;
	private MyApp myApp;

	public AdapterSuggestionAddress(Context context,
			List<SuggestionResult.SuggestionInfo> list) {
		super();
		this.layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.myApp = (MyApp) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.suggestion_list_item, null);

			holder.cityName = (TextView) convertView.findViewById(R.id.cityName);
			holder.addressName = (TextView) convertView
					.findViewById(R.id.addressName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SuggestionResult.SuggestionInfo suggestionInfo = list.get(position);
		// A null entry skips both setText calls, so a recycled row keeps what it showed before.
		// The district follows the city with no separator, and string concatenation turns a null
		// city or district into "null".
		if (suggestionInfo != null) {
			Log.e("12", "city==" + suggestionInfo.city);
			Log.e("14", "key==" + suggestionInfo.key);
			Log.e("15", "district==" + suggestionInfo.district);

			holder.addressName.setText(suggestionInfo.key);
			holder.cityName.setText(suggestionInfo.city + suggestionInfo.district);
		}

		return convertView;
	}

	/**
	 * Holds the two text views found when a row is inflated.
	 */
	static class ViewHolder {

		TextView cityName;
		TextView addressName;

	}
}
