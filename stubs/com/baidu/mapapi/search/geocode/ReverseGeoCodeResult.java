// Stand-in for the Baidu search SDK's ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	/**
	 * Only province and city; Baidu's also has district, street and streetNumber.
	 */
	public static class AddressComponent {
		public String province;
		public String city;
	}

	String address;
	LatLng location;
	AddressComponent detail;
	List<PoiInfo> poiList;

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
