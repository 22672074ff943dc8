// Stand-in for the Baidu map SDK's Projection: Web Mercator between points and pixels of the map view,
// the map centre at the middle of the view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final double cx, cy, world;
	private final int w, h;

	Projection(MapStatus status, int width, int height) {
		world = 256 * Math.pow(2, status.zoom);
		cx = x(status.target.longitude);
		cy = y(status.target.latitude);
		w = width;
		h = height;
	}

	private double x(double lng) {
		return (lng + 180) / 360 * world;
	}

	private double y(double lat) {
		double r = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * world;
	}

	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round(x(p.longitude) - cx + w / 2.0), (int) Math.round(y(p.latitude) - cy + h / 2.0));
	}

	public LatLng fromScreenLocation(Point p) {
		double x = p.x - w / 2.0 + cx, y = p.y - h / 2.0 + cy;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
		return new LatLng(lat, x / world * 360 - 180);
	}
}
