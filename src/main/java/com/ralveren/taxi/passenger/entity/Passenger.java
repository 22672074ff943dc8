/*
 * The passenger record, serializable. The JSON constructor maps each key to a string field, giving
 * null when the key is absent. The no-arg constructor leaves every field null so the setters can
 * fill it. The chat screen uses getPhoneNum as the sender number when it saves a message to the
 * server.
 */
package com.ralveren.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乘客
 */
public class Passenger implements Serializable {
	private String id;
	private String phoneNum;
	private String password;
	private String name;
	private String sex;// "1" 男, "2" 女
	private String iconPath;// 头像相对路径
	private String credits;
	private String address;

	public Passenger() {
	}

	public Passenger(JSONObject json) throws JSONException {
		id = json.optString("id", null);
		phoneNum = json.optString("phoneNum", null);
		// password is read from JSON like the other fields but has no setter, so only this
		// constructor ever fills it.
		password = json.optString("password", null);
		name = json.optString("name", null);
		sex = json.optString("sex", null);
		iconPath = json.optString("iconPath", null);
		credits = json.optString("credits", null);
		address = json.optString("address", null);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPassword() {
		return password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getCredits() {
		return credits;
	}

	public String getAddress() {
		return address;
	}
}
