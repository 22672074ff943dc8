// Stand-in for the Baidu search SDK's DrivingRouteLine.
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {
	String title;
	int distance;
	int duration;

	public String getTitle() {
		return title;
	}

	/** metres */
	public int getDistance() {
		return distance;
	}

	/** seconds */
	public int getDuration() {
		return duration;
	}
}
