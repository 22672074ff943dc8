// Stand-in for the Baidu location SDK's BDLocation: a fix with the address of the nearest known place.
package com.baidu.location;

import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

public class BDLocation {
	private double latitude;
	private double longitude;
	/**
	 * Always 30 metres here; the Baidu SDK reports each fix's own accuracy radius.
	 */
	private float radius = 30;
	private String addrStr;
	private String province;
	private String city;
	private String cityCode;

	/** a fix at the point, the address fields from the nearest place within 5 km */
	BDLocation(LatLng p, boolean address) {
		latitude = p.latitude;
		longitude = p.longitude;
		List<Integer> near = Places.near(p, 5000);
		if (address && !near.isEmpty()) {
			addrStr = Places.address(near.get(0));
			province = Places.PROVINCE;
			city = Places.CITY;
			cityCode = Places.CITY_CODE;
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
