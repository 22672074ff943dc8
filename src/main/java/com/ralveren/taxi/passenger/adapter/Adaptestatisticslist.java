/*
 * Lists distance and money statistics, one row per year or month, with a progress bar scaled from
 * the money value. Each row's views are cached in a ListItemView held in the row's tag. The year
 * and km strings are shown as they are, and money is formatted by CommMethod when it is positive.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.Statistics;
import com.ralveren.taxi.passenger.util.CommMethod;

import java.util.List;

public class Adaptestatisticslist extends BaseAdapter {

	public Adaptestatisticslist(Context context, List<Statistics> listmonth,
			ListView listView) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listmonth;
		this.listView = listView;
	}

	private Context context;
	private LayoutInflater listContainer;
	private List<Statistics> listItems;
	private ListView listView;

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

			converView = listContainer.inflate(R.layout.statistic, null);
			listItemView.year = (TextView) converView
					.findViewById(R.id.textView1);
			listItemView.km = (TextView) converView
					.findViewById(R.id.textView2);
			listItemView.money = (TextView) converView
					.findViewById(R.id.textView3);
			listItemView.progressBar = (ProgressBar) converView
					.findViewById(R.id.progressBar1);

			listItemView.imageView = (ImageView) converView
					.findViewById(R.id.imageView1);
			listItemView.layoutList = converView
					.findViewById(R.id.layoutlist);
			converView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) converView.getTag();
		}
		Statistics statistics = listItems.get(position);
		// The year must be an integer string. Values above 12 count as years and values of 12 or
		// below as months, and this choice sets the progress bar's scale.
		int yearOrMonth = Integer.parseInt(statistics.getYear());
		listItemView.year.setText(statistics.getYear() + "\ufffd\ufffd");
		listItemView.km.setText(statistics.getKm() + "km");
		// Money must parse as a double; zero or a negative value shows "0" instead of the
		// formatted amount.
		double moneyDouble = Double.parseDouble(statistics.getMoney());
		listItemView.money.setText("\ufffd\ufffd"
				+ (moneyDouble > 0 ? CommMethod
						.convertMoney1StringCN(moneyDouble) : "0") + "\u052a");
		// The cast binds first, so money is truncated to an int before the multiply. For example,
		// 187.6 in month 3 gives 187*100/250 = 74, and 1875.0 in year 2016 gives 187500/1000 =
		// 187, which setProgress clamps to the bar's max.
		int result = (int)moneyDouble*100/(yearOrMonth > 12 ? 1000 : 250);
		listItemView.progressBar.setProgress(result);
		return converView;
	}

	/**
	 * Views found once at inflation and reused through the row's tag.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView year;

		public TextView km;

		public View layoutList;

		public TextView money;

		public ProgressBar progressBar;

		public ImageView imageView;
	}
}
