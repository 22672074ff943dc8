/*
 * A car type read from JSON, where a missing id or name key gives null instead of throwing.
 */
package com.ralveren.taxi.passenger.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型
 */
public class CarTypeData {
	private String id;
	private String name;

	public CarTypeData(JSONObject json) throws JSONException {
		id = json.optString("id", null);
		name = json.optString("name", null);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
