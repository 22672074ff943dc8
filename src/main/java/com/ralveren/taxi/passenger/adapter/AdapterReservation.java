/*
 * Binds a list of reservations, each a string map, to the rows of a ListView, with a ViewHolder
 * kept in each inflated row's tag so that recycled rows skip the view lookups. For each row,
 * getView picks a passenger photo or a gender default, fills the text fields, and shows or hides
 * the out-of-date, driver-received and new-request markers from the map's values. Photos come
 * through the shared AsyncImageLoader. loadImage tags the ImageView with the photo URL so that the
 * later callback can find, through the ListView, whichever row still shows that URL.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.AsyncImageLoader;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.MyUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 显示预约列表
 */
public class AdapterReservation extends BaseAdapter implements Constant {

	private LayoutInflater layout;
	private List<HashMap<String, String>> list;
	/**
	 * Searched by tag when an image load finishes, so it must be the ListView this adapter feeds.
	 */
	private ListView listView;
	private Context context;
	private MyApp myApp;
	/**
	 * Taken once in the constructor, so rows are judged out of date against the time the adapter
	 * was built, not the time they are drawn.
	 */
	private Long currentTime;

	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	public AdapterReservation(Context context,
			List<HashMap<String, String>> list, ListView listView) {
		super();
		this.layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.listView = listView;
		this.myApp = (MyApp) context.getApplicationContext();
		currentTime = System.currentTimeMillis();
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
		// The map's "index" value must be a decimal long; a missing or non-numeric value makes
		// parseLong throw.
		return Long.parseLong(list.get(position).get("index"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row carries its holder
		// in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.reservation_block_view, null);

			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.genderImage = (ImageView) convertView
					.findViewById(R.id.icon_gender);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.label = (TextView) convertView.findViewById(R.id.label);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.destination = (TextView) convertView
					.findViewById(R.id.destination);
			holder.chkDriverReceived = (CheckBox) convertView
					.findViewById(R.id.chk_driver_received);
			holder.tvDriverReceivedTitle = (TextView) convertView
					.findViewById(R.id.driver_received_title);

			holder.tvNewRequestNum = (TextView) convertView
					.findViewById(R.id.tv_new_request_num);
			holder.tvOutOfDate = (TextView) convertView
					.findViewById(R.id.tv_out_of_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Cleared first so a recycled row does not keep the last passenger's photo while the new
		// one loads, nor its URL tag, which a pending load of that photo would still find.
		holder.image.setImageDrawable(null);
		holder.image.setTag(null);

		final String imageType = list.get(position).get("image_type");
		final boolean isMale = MyUtil.isMale(list.get(position).get("type"));

		// A null or empty image type means no photo is loaded, and only the gender default is
		// shown.
		if (imageType != null && !imageType.equals("")) {
			// The URL is the configured photo directory, then the passenger id, then "." and the
			// image type; for example, id 42 with type "jpg" gives the directory followed by
			// "42.jpg".
			final String url = myApp.getResources().getString(
					R.string.passenger_photo_dir_url)
					+ list.get(position).get("passenger_id")
					+ "." + imageType;

			// The gender default serves as the placeholder while the photo loads and as the
			// fallback if the load yields nothing.
			if (isMale) {
				loadImage(holder.image, url, R.drawable.male);
			} else {
				loadImage(holder.image, url, R.drawable.female);
			}

		} else {
			if (isMale) {
				holder.image.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.male));
			} else {
				holder.image.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.female));
			}

		}

		holder.name.setText(list.get(position).get("name"));

		if (MyUtil.isMale(list.get(position).get("type"))) {
			holder.genderImage.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_boy));
		} else {
			holder.genderImage.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_girl));
		}

		holder.type.setText(MyUtil.reverseTypeToTxtFromCode(list.get(position)
				.get("type")));
		holder.distance.setText(list.get(position).get("distance") + "\ufffd\ufffd");
		holder.label.setText(list.get(position).get("label"));
		holder.time.setText(myApp.formatTime2(list.get(position).get("time")));

		// A row is out of date only when it is the current passenger's own reservation and its
		// "time" value, read as epoch milliseconds, is before currentTime; both "time" and
		// "passenger_id" must parse as numbers.
		if (currentTime > Long.parseLong(list.get(position).get("time"))
				&& myApp.getPassengerId() == Integer.parseInt(list
						.get(position).get("passenger_id"))) {
			holder.tvOutOfDate.setVisibility(View.VISIBLE);
		} else {
			holder.tvOutOfDate.setVisibility(View.GONE);
		}

		holder.destination.setText(list.get(position).get("destination"));

		final String driverIdStr = list.get(position).get("driver_id");
		// A driver id of "0" means no driver has taken the reservation. The value must not be
		// null, since trim is called on it, and the checkbox is set in both branches so a recycled
		// row does not keep its old state.
		if (driverIdStr.trim().equals("0")) {
			holder.chkDriverReceived.setChecked(false);

			holder.chkDriverReceived.setVisibility(View.GONE);
			holder.tvDriverReceivedTitle.setVisibility(View.GONE);

		} else {
			holder.chkDriverReceived.setChecked(true);

			holder.chkDriverReceived.setVisibility(View.VISIBLE);
			holder.tvDriverReceivedTitle.setVisibility(View.VISIBLE);

		}

		// Any value other than the exact string "0" shows the new-request marker, and the value
		// must not be null.
		if (!list.get(position).get("new_request_num").equals("0")) {
			holder.tvNewRequestNum.setVisibility(View.VISIBLE);
		} else {
			holder.tvNewRequestNum.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Shows the drawable returned by the loader at once when there is one, otherwise the default
	 * id, and leaves any later result to the callback. The callback finds the view only while its
	 * tag still equals url, so a row rebound to another URL or scrolled away is skipped. A null
	 * drawable in the callback falls back to the default id. Any exception is printed and
	 * swallowed.
	 */
	private void loadImage(ImageView image, final String url, final int id) {
		try {
			image.setTag(url);
			Drawable cacheImage = loader.loadDrawable(url,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(url);
							if (imageViewByTag != null) {
								if (imageDrawable != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								} else {
									imageViewByTag.setImageResource(id);
								}

							}
						}
					});
			if (cacheImage != null) {

				image.setImageDrawable(cacheImage);
			} else {
				image.setImageResource(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Views found once when a row is inflated and then kept in the row's tag.
	 */
	static class ViewHolder {
		public ImageView image;
		public TextView name;
		public ImageView genderImage;
		public TextView type;
		public TextView distance;
		public TextView label;
		public TextView destination;
		public TextView time;
		public CheckBox chkDriverReceived;
		public TextView tvDriverReceivedTitle;
		public TextView tvNewRequestNum;
		public TextView tvOutOfDate;
	}
}
