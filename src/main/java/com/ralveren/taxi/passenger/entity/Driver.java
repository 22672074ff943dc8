/*
 * Driver data parsed from JSON; it is serializable so it can travel inside a serialized TaxiOrder.
 * Absent string keys become null except goodCount, and missing coordinates become 0.0. distance
 * and currentServiceLevel are not read from JSON, so they stay 0 and null until a caller sets
 * them. The position can be replaced through the setters as new locations arrive.
 */
package com.ralveren.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机(随订单一起序列化)
 */
public class Driver implements Serializable {
	private String driverId;
	private String driverName;
	private String tel;
	private String carCode;// 车牌号
	private String carColor;
	private String carBrand;
	private String profilePhoto;// 头像相对路径
	private String goodCount;// 好评数
	private double lati;
	private double longi;
	private int distance;// 与乘客的距离(米), 本地计算
	private String currentServiceLevel;

	public Driver(JSONObject json) throws JSONException {
		driverId = json.optString("driverId", null);
		driverName = json.optString("driverName", null);
		tel = json.optString("tel", null);
		carCode = json.optString("carCode", null);
		carColor = json.optString("carColor", null);
		carBrand = json.optString("carBrand", null);
		profilePhoto = json.optString("profilePhoto", null);
		// Defaulting to "0" lets the count be shown or parsed without a null check.
		goodCount = json.optString("goodCount", "0");
		// A 0,0 position means the key was absent or not numeric.
		lati = json.optDouble("lati", 0);
		longi = json.optDouble("longi", 0);
	}

	public String getDriverId() {
		return driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getTel() {
		return tel;
	}

	public String getCarCode() {
		return carCode;
	}

	public String getCarColor() {
		return carColor;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public String getProfilePhoto() {
		return profilePhoto;
	}

	public String getGoodCount() {
		return goodCount;
	}

	public double getLati() {
		return lati;
	}

	public void setLati(double lati) {
		this.lati = lati;
	}

	public double getLongi() {
		return longi;
	}

	public void setLongi(double longi) {
		this.longi = longi;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getCurrentServiceLevel() {
		return currentServiceLevel;
	}

	public void setCurrentServiceLevel(String level) {
		currentServiceLevel = level;
	}
}
