/*
 * A complaint entry: its time, the passenger's text and the system text, as read-only strings.
 */
package com.ralveren.taxi.passenger.entity;

/**
 * 投诉及回复
 */
public class ComplaintEntibity {
	private String datetime;
	private String passenger;
	private String system;

	public String getDatetime() {
		return datetime;
	}

	public String getPassenger() {
		return passenger;
	}

	public String getSystem() {
		return system;
	}
}
