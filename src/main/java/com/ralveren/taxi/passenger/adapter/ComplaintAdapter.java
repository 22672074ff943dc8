/*
 * Lists complaint entries, each row showing the entry's datetime, passenger and system strings on
 * three text lines. Each line is hidden when its string is null or empty. Rows reuse a
 * ListItemView stored in the view tag, so every field's text and visibility are set again on each
 * bind.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.ComplaintEntibity;

import java.util.List;

public class ComplaintAdapter extends BaseAdapter {

	public ComplaintAdapter(Context context, List<ComplaintEntibity> complaints) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = complaints;
	}
	private Context context;
	private LayoutInflater listContainer;
	private List<ComplaintEntibity> listItems;
	@Override
	public int getCount() {
		return listItems.size(); // 返回列表的长度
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
	public View getView(int position, View converView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (converView == null) {
			listItemView = new ListItemView();
	
			converView = listContainer.inflate(R.layout.comolaintadapter, null);
			listItemView.datetime = (TextView) converView
					.findViewById(R.id.textView1);
			listItemView.passenger = (TextView) converView
					.findViewById(R.id.textView2);
			listItemView.system = (TextView) converView
					.findViewById(R.id.textView3);
			converView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) converView.getTag();
		}
		ComplaintEntibity complain = listItems.get(position);
		// Text is set first and visibility is decided afterwards for each field. Setting
		// visibility in both branches keeps a recycled row from carrying over an earlier hidden
		// line.
		listItemView.datetime.setText(complain.getDatetime());
		listItemView.passenger.setText(complain.getPassenger());
		listItemView.system.setText(complain.getSystem());
		
		if(complain.getDatetime()!=null&&!complain.getDatetime().equals("")){
			listItemView.datetime.setVisibility(View.VISIBLE);
		}else{
			listItemView.datetime.setVisibility(View.GONE);
		}
		if(complain.getPassenger()!=null&&!complain.getPassenger().equals("")){
			listItemView.passenger.setVisibility(View.VISIBLE);
		}else{
			listItemView.passenger.setVisibility(View.GONE);
		}
		if(complain.getSystem()!=null&&!complain.getSystem().equals("")){
			listItemView.system.setVisibility(View.VISIBLE);
		}else{
			listItemView.system.setVisibility(View.GONE);
		}
		return converView;
	}
	/**
	 * The three text views found once at inflation.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView datetime;
		public TextView passenger;
		public TextView system;
	}
}
