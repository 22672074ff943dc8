/*
 * Yearly totals of year, kilometres and money, kept as read-only strings.
 */
package com.ralveren.taxi.passenger.entity;

/**
 * 年度统计
 */
public class Statistics {
	private String year;
	private String km;
	private String money;

	public String getYear() {
		return year;
	}

	public String getKm() {
		return km;
	}

	public String getMoney() {
		return money;
	}
}
