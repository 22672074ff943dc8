/*
 * Builds ride-record rows for a ListView from a list of Carrecord entries. getView inflates
 * ownerinformation for each new row and keeps its child views in a ListItemView stored as the tag.
 * On every call it copies name, plate number, both dates, both addresses and the order text into
 * that holder. The order text is compared against two fixed strings to pick the cancel area's
 * background colour and hide the kilometre fields. Both the icon and the order text get listeners
 * that show a toast.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.Carrecord;

import java.util.List;

public class AdapterCarrecord extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private List<Carrecord> listItems;
	private ListView listView;

	/**
	 * Holder for one row's child views, filled once when the row is inflated and reused for every
	 * later position that row shows.
	 */
	public final class ListItemView {
		public TextView name;
		public TextView platenumber;
		public TextView date1;
		public TextView address;
		public TextView endpoint;
		public TextView date2;
		public TextView order;
		public ImageView iconImage;
		public LinearLayout canceLayout;
		public TextView kilometre1;
		public TextView kilometre2;
		public LinearLayout layoutown;

	}

	public AdapterCarrecord(Context context, List<Carrecord> listItems,
			ListView listView) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.listView = listView;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View converView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (converView == null) {
			listItemView = new ListItemView();
			// Inflated with no parent, so the root layout parameters from the XML are not resolved
			// against the list here.
			converView = listContainer.inflate(R.layout.ownerinformation, null);// 加载布局

			listItemView.name = (TextView) converView.findViewById(R.id.textView1);
			listItemView.platenumber = (TextView) converView
					.findViewById(R.id.textView2);
			listItemView.date1 = (TextView) converView
					.findViewById(R.id.textView3);
			listItemView.address = (TextView) converView
					.findViewById(R.id.textView4);
			listItemView.endpoint = (TextView) converView
					.findViewById(R.id.textView5);
			listItemView.date2 = (TextView) converView
					.findViewById(R.id.textView6);
			listItemView.order = (TextView) converView
					.findViewById(R.id.textView7);
			listItemView.iconImage = (ImageView) converView
					.findViewById(R.id.imageView5);
			listItemView.canceLayout = (LinearLayout) converView
					.findViewById(R.id.cancelLayout);

			listItemView.kilometre1 = (TextView) converView
					.findViewById(R.id.kilometre1);
			listItemView.kilometre2 = (TextView) converView
					.findViewById(R.id.kilometre2);
			listItemView.layoutown = (LinearLayout) converView
					.findViewById(R.id.layoutown);

			// The tag carries the holder, so a recycled converView skips the findViewById lookups
			// in the else branch.
			converView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) converView.getTag();
		}
		// 设置文字

		listItemView.name.setText(listItems.get(position).getName() + "\u02a6\ufffd\ufffd");
		listItemView.platenumber.setText(listItems.get(position)
				.getPlatenumber());
		listItemView.date1.setText(listItems.get(position).getDate1());
		listItemView.address.setText(listItems.get(position).getAddress());
		listItemView.endpoint.setText(listItems.get(position).getEndpoint());
		listItemView.date2.setText(listItems.get(position).getDate2());
		listItemView.order.setText(listItems.get(position).getOrder());

		// equals is called on getOrder, so a null order throws here. A match on the first fixed
		// string hides both kilometre fields and paints the cancel area green; a match on the
		// second paints it gray and hides them too. Any other order text leaves visibility and
		// background untouched.
		if (listItems.get(position).getOrder().equals("\u0221\ufffd\ufffd\u0524\u053c")) {

			listItemView.kilometre1.setVisibility(View.GONE);
			listItemView.kilometre2.setVisibility(View.GONE);
			System.out.println("---------------------ssss-----------");
			listItemView.canceLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.green_font_color));
		} else if (listItems.get(position).getOrder().equals("\ufffd\u0479\ufffd\ufffd\ufffd")) {
			listItemView.canceLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.gray));
			listItemView.kilometre1.setVisibility(View.GONE);
			listItemView.kilometre2.setVisibility(View.GONE);
		}

		// 图片点击提示
		listItemView.iconImage.setOnClickListener(new View.OnClickListener() {

			// A new listener is attached on every getView call and replaces the one the recycled
			// row had; the toast text is the same for every row.
			public void onClick(View arg0) {
				Toast.makeText(context, "\ufffd\ufffd\ufffd\u0535\ufffd\ufffd\ufffd\ufffd\u0165 ", 2000).show();
			}
		});
		// 订单状态点击提示
		listItemView.order.setOnClickListener(new View.OnClickListener() {

			// Shows a fixed toast whichever row's order text was tapped.
			public void onClick(View arg0) {
				Toast.makeText(context, "\u0524\u053c\ufffd\ufffd\ufffd\ufffd", 2000).show();
			}
		});

		return converView;
	}
}
