// Stand-in for the Baidu map SDK's BitmapDescriptorFactory (loads nothing: the map draws no markers).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
