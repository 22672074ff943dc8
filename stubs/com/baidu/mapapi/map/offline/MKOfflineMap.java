// Stand-in for the Baidu map SDK's MKOfflineMap: a city list (the place list's city plus a few) whose downloads
// start, pause and remove; one city downloads at a time (10% every half second on the main thread), the others
// wait, and every change of state is told to the listener.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	private static final int DOWNLOADING = 1, WAITING = 2, PAUSED = 3, FINISHED = 4;
	private static final int STEP_MS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, MKOLUpdateElement> updates = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private final Map<Integer, MKOLSearchRecord> cities = new LinkedHashMap<Integer, MKOLSearchRecord>();
	private final ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
	private MKOfflineMapListener listener;

	private final Runnable step = new Runnable() {
		public void run() {
			for (MKOLUpdateElement e : updates.values()) {
				if (e.status == DOWNLOADING) {
					e.ratio = Math.min(100, e.ratio + 10);
					if (e.ratio == 100) {
						e.status = FINISHED;
						next();
					}
					changed(e.cityID);
					break;
				}
			}
			schedule();
		}
	};

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		if (list.isEmpty()) {
			list.add(city(131, Places.CITY, 81200000));
			list.add(city(289, "上海市", 72400000));
			list.add(city(332, "天津市", 45100000));
			list.add(province(1001, "广东省", city(257, "广州市", 60300000), city(340, "深圳市", 52700000)));
			list.add(province(1002, "河北省", city(150, "石家庄市", 30800000), city(307, "保定市", 24600000)));
		}
		return true;
	}

	private MKOLSearchRecord city(int id, String name, int size) {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = id;
		r.cityName = name;
		r.size = size;
		cities.put(id, r);
		return r;
	}

	private MKOLSearchRecord province(int id, String name, MKOLSearchRecord... children) {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = id;
		r.cityName = name;
		r.childCities = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord c : children) {
			r.childCities.add(c);
			r.size += c.size;
		}
		return r;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return list;
	}

	/** null when the city was never started (or was removed) */
	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return updates.get(cityID);
	}

	public boolean start(int cityID) {
		if (!cities.containsKey(cityID)) {
			return false;
		}
		MKOLUpdateElement e = updates.get(cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = cityID;
			updates.put(cityID, e);
		} else if (e.status == DOWNLOADING || e.status == FINISHED) {
			return false;
		}
		e.status = WAITING;
		changed(cityID);
		next();
		return true;
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = updates.get(cityID);
		if (e == null || e.status == FINISHED) {
			return false;
		}
		e.status = PAUSED;
		changed(cityID);
		next();
		return true;
	}

	/**
	 * Drops only the state entry here; the Baidu SDK also deletes the city's downloaded map data.
	 */
	public boolean remove(int cityID) {
		if (updates.remove(cityID) == null) {
			return false;
		}
		changed(cityID);
		next();
		return true;
	}

	/** lets the first waiting city download when none is downloading */
	private void next() {
		MKOLUpdateElement waiting = null;
		for (MKOLUpdateElement e : updates.values()) {
			if (e.status == DOWNLOADING) {
				return;
			}
			if (waiting == null && e.status == WAITING) {
				waiting = e;
			}
		}
		if (waiting != null) {
			waiting.status = DOWNLOADING;
			changed(waiting.cityID);
			schedule();
		}
	}

	private void schedule() {
		handler.removeCallbacks(step);
		for (MKOLUpdateElement e : updates.values()) {
			if (e.status == DOWNLOADING) {
				handler.postDelayed(step, STEP_MS);
				return;
			}
		}
	}

	private void changed(int cityID) {
		if (listener != null) {
			// Only TYPE_DOWNLOAD_UPDATE is ever sent here; the Baidu SDK also reports new offline
			// packages and version updates.
			listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
		}
	}
}
