// Stand-in for the Baidu search SDK's RoutePlanSearch: drivingSearch gives one route whose distance is the
// straight-line distance between the nodes and whose duration follows at 30 km/h, through the listener on the
// main thread; a missing node gives RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
	private static final double METRES_PER_SECOND = 30000 / 3600.0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult r = new DrivingRouteResult();
		r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		if (option.from != null && option.to != null && option.from.location != null && option.to.location != null) {
			DrivingRouteLine line = new DrivingRouteLine();
			// Straight-line metres at a fixed 30 km/h, so 3000 m gives 360 s, where Baidu's
			// RoutePlanSearch returns road routes from its online service.
			line.distance = (int) Math.round(Places.distance(option.from.location, option.to.location));
			line.duration = (int) Math.round(line.distance / METRES_PER_SECOND);
			line.title = option.from.location + " - " + option.to.location;
			r.routeLines = new ArrayList<DrivingRouteLine>();
			r.routeLines.add(line);
			r.error = SearchResult.ERRORNO.NO_ERROR;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(r);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
