/*
 * A ride-share route parsed from JSON, with every field kept as a string, startTime and price
 * included, so no date or number parsing happens here. Each absent key yields null instead of
 * throwing, so callers must check for null before they display or parse a value.
 */
package com.ralveren.taxi.passenger.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顺风车线路
 */
public class FreeRideData {
	private String id;
	private String driverId;
	private String driverName;
	private String startAddr;
	private String endAddr;
	private String startTime;
	private String price;

	public FreeRideData(JSONObject json) throws JSONException {
		id = json.optString("id", null);
		driverId = json.optString("driverId", null);
		driverName = json.optString("driverName", null);
		startAddr = json.optString("startAddr", null);
		endAddr = json.optString("endAddr", null);
		startTime = json.optString("startTime", null);
		price = json.optString("price", null);
	}

	public String getId() {
		return id;
	}

	public String getDriverId() {
		return driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getStartAddr() {
		return startAddr;
	}

	public String getEndAddr() {
		return endAddr;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getPrice() {
		return price;
	}
}
