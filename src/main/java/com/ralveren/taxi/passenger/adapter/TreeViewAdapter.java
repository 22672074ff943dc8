/*
 * Adapts an expandable city list for offline map downloads: each TreeNode supplies one group
 * record and its child records, and both kinds of row are drawn from the same city layout. For
 * every row, the download state comes from MKOfflineMap.getUpdateInfo by city id. That state picks
 * the finished label, the pause or play icon, the progress bar and the ratio text. Clicking the
 * status area calls the hosting activity's start or stop with that city id, and swaps the icon
 * first only when MyApp reports network. The constructor requires the context to be a
 * DownloadCityActivity whose application is a MyApp.
 */
package com.ralveren.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.DownloadCityActivity;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Each element becomes one group; getGroupView and getChildView cast parent and childs entries
	 * to MKOLSearchRecord, so any other type fails with ClassCastException.
	 */
	List<TreeNode> treeNodes = new ArrayList<TreeNode>();
	Context parentContext;
	private DownloadCityActivity activty;// 下载城市列表Activity
	private MKOfflineMap mOffline = null;// 百度离线地图功能
	private MyApp myApp;// 全局对象

	// 树形节点类
	public static class TreeNode {
		public Object parent;
		/**
		 * Sub-cities shown under the parent when the group expands; an empty list makes the group
		 * childless.
		 */
		public List<Object> childs = new ArrayList<Object>();
	}

	public TreeViewAdapter(Context context, MKOfflineMap mOffline) {
		parentContext = context;
		// Casts the context, so passing any other Context type throws ClassCastException here.
		activty = (DownloadCityActivity) context;
		this.mOffline = mOffline;
		this.myApp = (MyApp) activty.getApplication();

	}

	/**
	 * Returns the adapter's live list, so caller edits change what the adapter reports.
	 */
	public List<TreeNode> GetTreeNode() {
		return treeNodes;
	}

	/**
	 * Stores the given list itself, so the caller and adapter share it from here on.
	 */
	public void UpdateTreeNode(List<TreeNode> nodes) {
		treeNodes = nodes;
	}

	/**
	 * Clears in place, so a list handed in through UpdateTreeNode is emptied for its caller too.
	 */
	public void RemoveAll() {
		treeNodes.clear();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is just the child position, so a given position keeps its id whatever record sits
		// there.
		return childPosition;
	}

	/**
	 * 获取下级城市数量
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated each call, so no listener or
		// visibility set for another city carries over.
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(parentContext).inflate(R.layout.view_city, null);
		holder.cityNameText = (TextView) view.findViewById(R.id.cityNameText);
		holder.sizeText = (TextView) view.findViewById(R.id.sizeText);
		holder.ratioText = (TextView) view.findViewById(R.id.ratioText);
		holder.statusImage = (ImageView) view.findViewById(R.id.statusImage);
		holder.finishText = (TextView) view.findViewById(R.id.finishText);
		holder.statusLayout = (LinearLayout) view.findViewById(R.id.statusLayout);
		holder.downloadProgressBar = (ProgressBar) view.findViewById(R.id.downloadProgressBar);
		view.setTag(holder);

		view.setBackgroundResource(R.color.gray_white);

		MKOLSearchRecord record = (MKOLSearchRecord) getChild(groupPosition, childPosition);
		holder.cityNameText.setText(record.cityName);
		holder.finishText.setVisibility(View.GONE);
		setViewUpdate(record, holder);
		holder.sizeText.setText(formatDataSize(record.size));
		holder.sizeText.setVisibility(View.VISIBLE);
		return view;
	}

	/**
	 * 设置城市进度条状态
	 */
	public void setViewUpdate(MKOLSearchRecord record, ViewHolder holder) {
		// Null means the offline map has no download info for this city, which selects the
		// start-download branch below.
		MKOLUpdateElement mkolUpldate = mOffline.getUpdateInfo(record.cityID);

		// Held in a final local so the click listeners below change this row's icon.
		final ImageView statusImage = holder.statusImage;
		if (mkolUpldate != null) {
			// Either condition counts as finished, so a record with status 2 and ratio 100 still
			// shows the finished label and hides the controls.
			if (mkolUpldate.status == 4 || mkolUpldate.ratio == 100) {
				holder.finishText.setVisibility(View.VISIBLE);
				holder.statusLayout.setVisibility(View.GONE);
				holder.ratioText.setVisibility(View.GONE);
				holder.downloadProgressBar.setVisibility(View.GONE);
			} else {
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.finishText.setVisibility(View.GONE);
				// Status 1 shows pause and clicking stops; 2 and 3 show play and clicking starts;
				// any other status leaves the layout's icon and sets no listener.
				if (mkolUpldate.status == 1) {
					holder.statusImage.setImageResource(R.drawable.pause);
					final int cityId = record.cityID;
					holder.statusLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The icon is swapped only with network, but stop is called either
							// way.
							if (myApp.isNetworkAvailable()) {
								statusImage.setImageResource(R.drawable.down_play);
							}
							activty.stop(cityId);
						}
					});
				} else if (mkolUpldate.status == 2) {
					holder.statusImage.setImageResource(R.drawable.down_play);
					final int cityId = record.cityID;
					holder.statusLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (myApp.isNetworkAvailable()) {
								statusImage.setImageResource(R.drawable.pause);
							}
							activty.start(cityId);
						}
					});
				} else if (mkolUpldate.status == 3) {
					holder.statusImage.setImageResource(R.drawable.down_play);
					final int cityId = record.cityID;
					holder.statusLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (myApp.isNetworkAvailable()) {
								statusImage.setImageResource(R.drawable.pause);
							}
							activty.start(cityId);
						}
					});
				}
				// With ratio 0 the ratio text and progress bar keep whatever visibility the
				// inflated layout gives them.
				if (mkolUpldate.ratio > 0) {
					holder.ratioText.setVisibility(View.VISIBLE);
					holder.downloadProgressBar.setProgress(mkolUpldate.ratio);
					holder.downloadProgressBar.setVisibility(View.VISIBLE);
				}
				// Every status other than 1 gets the orange paused wording, e.g. status 3 with
				// ratio 40 shows "暂停下载 40%".
				if (mkolUpldate.status == 1) {
					holder.ratioText.setText("正在下载 " + mkolUpldate.ratio + "%");
					holder.ratioText.setTextColor(parentContext.getResources().getColor(R.color.green_font_color));
				} else {
					holder.ratioText.setText("暂停下载 " + mkolUpldate.ratio + "%");
					holder.ratioText.setTextColor(parentContext.getResources().getColor(R.color.orange_font_color));
				}
			}

		} else {// 没有下载信息
			// With no download info the row offers a first start: click calls start for this city.
			holder.statusImage.setImageResource(R.drawable.next);
			final int cityId = record.cityID;
			holder.statusLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myApp.isNetworkAvailable()) {
						statusImage.setImageResource(R.drawable.pause);
					}
					activty.start(cityId);
				}
			});
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows use the same layout as children but branch on whether the record has child
		// cities.
		ViewHolder holder = new ViewHolder();

		View view = LayoutInflater.from(parentContext).inflate(R.layout.view_city, null);
		holder.cityNameText = (TextView) view.findViewById(R.id.cityNameText);
		holder.sizeText = (TextView) view.findViewById(R.id.sizeText);
		holder.ratioText = (TextView) view.findViewById(R.id.ratioText);
		holder.statusImage = (ImageView) view.findViewById(R.id.statusImage);
		holder.finishText = (TextView) view.findViewById(R.id.finishText);
		holder.statusLayout = (LinearLayout) view.findViewById(R.id.statusLayout);
		holder.downloadProgressBar = (ProgressBar) view.findViewById(R.id.downloadProgressBar);
		view.setTag(holder);

		MKOLSearchRecord record = (MKOLSearchRecord) getGroup(groupPosition);

		holder.cityNameText.setText(record.cityName);
		holder.finishText.setVisibility(View.GONE);
		holder.statusImage.setVisibility(View.VISIBLE);
		final ImageView statusImage = holder.statusImage;

		// A group with child cities acts only as an expandable header: arrow down, or up when
		// expanded, with size, progress and ratio hidden and no click listener.
		if (record.childCities != null && record.childCities.size() > 0) {
			holder.statusImage.setImageResource(R.drawable.arrow_down);
			holder.sizeText.setVisibility(View.GONE);

			if (isExpanded) {
				holder.statusImage.setImageResource(R.drawable.arrow_up);
			}

			holder.downloadProgressBar.setVisibility(View.GONE);
			holder.ratioText.setVisibility(View.GONE);
		} else {
			// A leaf group starts with every status part hidden; the branches below then overwrite
			// the icon and reveal parts by download state.
			holder.statusImage.setImageResource(R.drawable.arrow_down);
			holder.sizeText.setVisibility(View.GONE);
			holder.downloadProgressBar.setVisibility(View.GONE);
			holder.ratioText.setVisibility(View.GONE);

			int curDowloadCityId = activty.getCurDownloadCityId();
			MKOLUpdateElement mkolUpldate = null;
			// Both branches look up the same id, since the first runs only when the current id
			// equals record.cityID.
			if (curDowloadCityId > 0 && curDowloadCityId == record.cityID) {// 若为当前下载记录
				mkolUpldate = mOffline.getUpdateInfo(curDowloadCityId);
			} else {
				mkolUpldate = mOffline.getUpdateInfo(record.cityID);
			}
			if (mkolUpldate != null) {
				if (mkolUpldate.status == 4 || mkolUpldate.ratio == 100) {
					holder.finishText.setVisibility(View.VISIBLE);
					holder.statusLayout.setVisibility(View.GONE);
					holder.ratioText.setVisibility(View.GONE);
					holder.downloadProgressBar.setVisibility(View.GONE);
				} else {
					holder.statusLayout.setVisibility(View.VISIBLE);
					holder.finishText.setVisibility(View.GONE);
					if (mkolUpldate.status == 1) {
						holder.statusImage.setImageResource(R.drawable.pause);
						final int cityId = record.cityID;
						holder.statusLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (myApp.isNetworkAvailable()) {
									statusImage.setImageResource(R.drawable.down_play);
								}
								activty.stop(cityId);
							}
						});
					} else if (mkolUpldate.status == 2) {
						holder.statusImage.setImageResource(R.drawable.down_play);
						final int cityId = record.cityID;
						holder.statusLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (myApp.isNetworkAvailable()) {
									statusImage.setImageResource(R.drawable.pause);
								}
								activty.start(cityId);
							}
						});
					} else if (mkolUpldate.status == 3) {
						holder.statusImage.setImageResource(R.drawable.down_play);
						final int cityId = record.cityID;
						holder.statusLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (myApp.isNetworkAvailable()) {
									statusImage.setImageResource(R.drawable.pause);
								}
								activty.start(cityId);
							}
						});
					}
					if (mkolUpldate.ratio > 0) {
						holder.ratioText.setVisibility(View.VISIBLE);
						holder.downloadProgressBar.setProgress(mkolUpldate.ratio);
						holder.downloadProgressBar.setVisibility(View.VISIBLE);
					}
				}
				// This sits outside the unfinished branch, so it also runs for finished records,
				// though ratioText is hidden then.
				if (mkolUpldate.status == 1) {
					holder.ratioText.setText("正在下载 " + mkolUpldate.ratio + "%");
					holder.ratioText.setTextColor(view.getResources().getColor(R.color.green_font_color));
				} else {
					holder.ratioText.setText("暂停下载 " + mkolUpldate.ratio + "%");
					holder.ratioText.setTextColor(view.getResources().getColor(R.color.orange_font_color));
				}
			} else { // 在可下载列表中，其他情况
				holder.statusImage.setImageResource(R.drawable.next);
				final int cityId = record.cityID;
				holder.statusLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (myApp.isNetworkAvailable()) {
							statusImage.setImageResource(R.drawable.pause);
						}
						activty.start(cityId);
					}
				});
			}
			// Leaf groups always show their size; header groups keep it hidden.
			holder.sizeText.setText(formatDataSize(record.size));
			holder.sizeText.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * 将字节数格式化为K或M
	 */
	public String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}

		return ret;
	}

	/**
	 * Set as each row's tag; the view methods fill it right after inflating and read its fields in
	 * the same call.
	 */
	static class ViewHolder {
		TextView cityNameText;
		TextView sizeText;
		TextView ratioText;
		public ImageView statusImage;
		TextView finishText;
		LinearLayout statusLayout;
		ProgressBar downloadProgressBar;
	}
}
