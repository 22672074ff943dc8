/*
 * A coupon parsed from JSON, where absent string keys become null. status stays the raw string, so
 * checks against the codes in its comment must use equals.
 */
package com.ralveren.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class Coupon implements Serializable {
	private String id;
	private Double money;
	private String status;// 0 未使用, 2 已过期, 3 已作废, 其他 已使用
	private String validDateStr;
	private String description;

	public Coupon(JSONObject json) throws JSONException {
		id = json.optString("id", null);
		// optDouble falls back to 0 for a missing or non-numeric value, and the result is boxed,
		// so getMoney is never null after this constructor.
		money = json.optDouble("money", 0);
		status = json.optString("status", null);
		validDateStr = json.optString("validDateStr", null);
		description = json.optString("description", null);
	}

	public String getId() {
		return id;
	}

	public Double getMoney() {
		return money;
	}

	public String getStatus() {
		return status;
	}

	public String getValidDateStr() {
		return validDateStr;
	}

	public String getDescription() {
		return description;
	}
}
