// Stand-in for the Baidu search SDK's GeoCoder: answers from the place list (Places) through the listener on
// the main thread. geocode finds the place whose name holds the given name; reverseGeoCode gives the address of
// the nearest place within 5 km and the places within 3 km, nearest first. Else RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult r = new GeoCodeResult();
		r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		// Only Beijing, and a substring of a listed name or address, can match, where Baidu's
		// GeoCoder asks its online geocoding service for any city.
		if (option.address != null && option.address.length() > 0 && Places.inCity(option.city)) {
			for (int i = 0; i < Places.count(); i++) {
				if (Places.name(i).contains(option.address) || Places.address(i).contains(option.address)) {
					r.error = SearchResult.ERRORNO.NO_ERROR;
					r.address = Places.address(i);
					r.location = Places.location(i);
					break;
				}
			}
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(r);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
		r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		// The result is only the nearest listed place within 5 km; Baidu's answers from its online
		// service.
		List<Integer> near = option.location == null ? new ArrayList<Integer>() : Places.near(option.location, 5000);
		if (!near.isEmpty()) {
			int i = near.get(0);
			r.error = SearchResult.ERRORNO.NO_ERROR;
			r.location = option.location;
			r.address = Places.address(i);
			r.detail = new ReverseGeoCodeResult.AddressComponent();
			r.detail.province = Places.PROVINCE;
			r.detail.city = Places.CITY;
			r.poiList = new ArrayList<PoiInfo>();
			for (int j : Places.near(option.location, 3000)) {
				PoiInfo p = new PoiInfo();
				p.name = Places.name(j);
				p.location = Places.location(j);
				r.poiList.add(p);
			}
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(r);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
