/*
 * Feeds a ListView with account history rows built from a list of AccountDetail entries. getCount
 * gives the list size, and getView inflates view_account_item only for a new row. It keeps that
 * row's child views in a ViewHolder stored as the view's tag, then fills remark, time, operation,
 * balance and amount from the entry at that position. The amount's text and colour depend on
 * whether outlay or income is set.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.AccountDetail;
import com.ralveren.taxi.passenger.util.Constant;

import java.util.List;

public class AdapterAccountDetail extends BaseAdapter implements
		Constant {
	private LayoutInflater layout;// 布局生成器
	private List<AccountDetail> list;
	private Context context;
	private ListView listView;

	public AdapterAccountDetail(Context context, List<AccountDetail> list,
			ListView mListView) {

		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.listView = mListView;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns null for every position; getView reads entries straight from list instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Cached child views of one inflated row, so findViewById runs only when a row is first
	 * created and not on each rebind.
	 */
	static class ViewHolder {
		public TextView remarkTV;
		public TextView timeTxt;
		public TextView amountTxt;
		public LinearLayout callCollectDriverLayout;
		public TextView operateTv;
		public LinearLayout cancelCollectLayout;
		public LinearLayout reserveDriverLayout;
		public ImageView callImage;
		public TextView balanceTv;
		public Button cancelBtn;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.view_account_item, null);
			holder.remarkTV = (TextView) convertView
					.findViewById(R.id.remarkTV);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.amountTxt = (TextView) convertView
					.findViewById(R.id.amountTxt);

			holder.operateTv = (TextView) convertView
					.findViewById(R.id.operateTv);
			holder.callCollectDriverLayout = (LinearLayout) convertView
					.findViewById(R.id.callCollectDriverLayout);
			holder.cancelCollectLayout = (LinearLayout) convertView
					.findViewById(R.id.cancelCollectLayout);
			holder.reserveDriverLayout = (LinearLayout) convertView
					.findViewById(R.id.reserveDriverLayout);
			holder.balanceTv = (TextView) convertView
					.findViewById(R.id.balanceTv);
			// Storing the holder as the tag is what lets the else branch recover it when the
			// ListView hands back a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccountDetail accountDetail = list.get(position);
		holder.remarkTV.setText(accountDetail.getRemark());
		holder.timeTxt.setText(accountDetail.getCreateTime());
		holder.operateTv.setText(accountDetail.getOperate());
		// The balance is shown with a fixed suffix appended after the value.
		holder.balanceTv.setText(accountDetail.getOverage() + "\u052a");
		// 支出
		if (accountDetail.getOutlay() != null) {
			holder.amountTxt.setText("" + accountDetail.getOutlay());
			holder.amountTxt.setTextColor(context.getResources().getColor(
					R.color.orange_font_color));
		} else if (accountDetail.getIncome() != null) {
			// 收入
			holder.amountTxt.setText("" + accountDetail.getIncome());
			holder.amountTxt.setTextColor(context.getResources().getColor(
					R.color.green_font_color));
		}

		return convertView;
	}
}
