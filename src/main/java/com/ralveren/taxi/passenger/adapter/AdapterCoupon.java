/*
 * Shows a CouponListActivity's coupons in a ListView and marks which one is currently selected.
 * getView inflates view_coupon for new rows, keeps the child views in a ViewHolder tag, writes the
 * price as a whole number, and picks label text and colours from the coupon's status string. When
 * selectCoupon is set, each row shows a select or no_select image by comparing coupon IDs. When
 * selectCoupon is null the image is hidden on every row.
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
import com.ralveren.taxi.passenger.activity.CouponListActivity;
import com.ralveren.taxi.passenger.entity.Coupon;
import com.ralveren.taxi.passenger.util.AsyncImageLoader;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterCoupon extends BaseAdapter implements Constant {
	private LayoutInflater layout;// 布局生成器
	private List<Coupon> list;
	private Context context;
	private ListView listView;
	private CouponListActivity activity;
	private MyApp myApp;
	/**
	 * Public and read on every getView call, so a change takes effect on the next redraw; null
	 * hides the selection image.
	 */
	public Coupon selectCoupon;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	/**
	 * 代金券adapter 构造函数
	 * 
	 * @param context
	 * @param list
	 * @param mListView
	 * @param coupon 当前选中的代金券
	 */
	public AdapterCoupon(Context context, List<Coupon> list,
			ListView mListView, Coupon coupon) {

		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// The cast requires the context to be a CouponListActivity. The application object must be
		// a MyApp, whose resources supply the colours and drawables used below.
		activity = (CouponListActivity) context;
		myApp = (MyApp) context.getApplicationContext();
		selectCoupon = coupon;
		listView = mListView;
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
		public TextView CouponPriceTv; // 代金券金额
		public Button cancelBtn;
		public TextView titleTv;// 代金券title显示文本框
		public TextView validityDateTv;// 有效期显示文本框
		public TextView commentTv;// 代金券描述显示文本框
		public LinearLayout statusShowLayout;// 代金券使用状态显示区域
		public TextView usedTv;// 使用状态
		public TextView priceUnitTv;// 金额单位
		public ImageView imageView; // 选中 未选中
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.view_coupon, null);
			holder.CouponPriceTv = (TextView) convertView
					.findViewById(R.id.couponsPriceTv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);

			holder.validityDateTv = (TextView) convertView
					.findViewById(R.id.validityDateTv);
			holder.commentTv = (TextView) convertView
					.findViewById(R.id.commentTv);

			holder.statusShowLayout = (LinearLayout) convertView
					.findViewById(R.id.statusShowLayout);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.selectImage);

			holder.priceUnitTv = (TextView) convertView
					.findViewById(R.id.priceUnitTv);
			holder.usedTv = (TextView) convertView.findViewById(R.id.usedTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupon coupon = list.get(position);
		// intValue truncates the fraction, so a money value of 9.5 is shown as 9.
		holder.CouponPriceTv.setText(String.valueOf(coupon.getMoney().intValue()));

		// parseInt throws NumberFormatException for a status that is not an integer string, null
		// included. Every parsed value goes through the same branch, where the status is then
		// compared as a string.
		switch (Integer.parseInt(coupon.getStatus())) {
		default:
			holder.validityDateTv.setText("有效期" + coupon.getValidDateStr());
			holder.titleTv.setTextColor(myApp.getResources().getColor(
					R.color.main_word_font_color));
			holder.commentTv.setText(coupon.getDescription());
			holder.commentTv.setTextColor(myApp.getResources().getColor(
					R.color.gray_white));
			// The row's own background and price colours first; status "0" then sets its own, so a
			// reused row keeps none of another coupon's.
			holder.statusShowLayout.setBackgroundColor(myApp.getResources().getColor(R.color.gray));
			holder.priceUnitTv.setTextColor(myApp.getResources().getColor(R.color.text));
			holder.CouponPriceTv.setTextColor(myApp.getResources().getColor(R.color.text));
			// Status 0 shows the unused label and repaints the status area, unit and price in the
			// main word colour. Statuses 2 and 3 get their own labels, and any other status, such
			// as 1, shows the used label on the gray defaults set above.
			if (coupon.getStatus().equals("0")) {
				holder.statusShowLayout.setBackgroundColor(myApp.getResources()
						.getColor(R.color.main_word_font_color));
				holder.usedTv.setText("未使用");
				holder.statusShowLayout.setBackgroundColor(myApp.getResources()
						.getColor(R.color.main_word_font_color));
				holder.priceUnitTv.setTextColor(myApp.getResources().getColor(
						R.color.main_word_font_color));
				holder.CouponPriceTv.setTextColor(myApp.getResources()
						.getColor(R.color.main_word_font_color));
			} else if (coupon.getStatus().equals("2")) {
				holder.usedTv.setText("已过期");
			} else if (coupon.getStatus().equals("3")) {
				holder.usedTv.setText("已作废");
			} else {
				holder.usedTv.setText("已使用");
			}
			break;
		}
		// IDs are compared with equals, so the match is by value: two coupon objects with the same
		// ID both show select.
		if (selectCoupon != null) {
			ImageView imageView = holder.imageView;
			if (selectCoupon.getId().equals(coupon.getId())) {
				imageView.setImageDrawable(myApp.getResources().getDrawable(
						R.drawable.select));
			} else {
				imageView.setImageDrawable(myApp.getResources().getDrawable(
						R.drawable.no_select));
			}
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}

		return convertView;

	}

}
