/*
 * Shows exchangeable items in the platform two-line row: the item name goes on the first line, and
 * the required credits, formatted through the mn_credits string, go on the second. The Context is
 * kept only to format that string. The list is read in place, so changes to it need
 * notifyDataSetChanged.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.MaterialDetail;
import com.ralveren.taxi.passenger.util.Constant;

import java.util.List;

/**
 * 积分兑换的实物列表: 名称和所需积分
 */
public class AdapterMaterial extends BaseAdapter implements Constant {
	private LayoutInflater layout;
	private List<MaterialDetail> list;
	private Context context;

	public AdapterMaterial(Context context, List<MaterialDetail> list) {
		this.layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false gives the row the parent's
			// layout params without adding it to the parent.
			convertView = layout.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// The credit amount reaches getString as a String, so the mn_credits placeholder must
		// accept a string argument, or formatting throws.
		MaterialDetail material = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(material.getMaterialName());
		((TextView) convertView.findViewById(android.R.id.text2))
				.setText(context.getString(R.string.mn_credits, material.getKingtouAmount()));
		return convertView;
	}
}
